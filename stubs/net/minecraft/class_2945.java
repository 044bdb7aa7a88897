// Stand-in for Minecraft's DataTracker (class_2945): an entity's tracked values.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_2945 {
    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) { this.values = values; }

    /**
     * Ignores the owner and gives no numeric id, where the game numbers keys per entity class and
     * refuses ids above 254.
     */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) { return new class_2940<>(); }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data)) throw new IllegalArgumentException("Data value not registered with this tracker");
        return (T) values.get(data);
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        method_12789(data);
        values.put(data, value);
    }

    /** Takes every value of the other tracker, as the client takes the server's tracked data. */
    public void copy(class_2945 other) { values.putAll(other.values); }

    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new IdentityHashMap<>();

        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            values.put(data, value);
            return this;
        }

        class_2945 build() { return new class_2945(values); }
    }
}
