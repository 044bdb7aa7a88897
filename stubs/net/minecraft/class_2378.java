// Stand-in for Minecraft's Registry (class_2378): values kept by id in registration order.
package net.minecraft;

import java.util.Map;

/**
 * Unlike the game's registries, none is ever frozen here, so a late registration still succeeds.
 */
public interface class_2378<T> {
    /** The registered values by id. */
    Map<class_2960, T> entries();

    static <V, T extends V> T method_10230(class_2378<? super T> registry, class_2960 id, T value) {
        if (registry.entries().putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id);
        return value;
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        return method_10230(registry, key.method_29177(), value);
    }

    default T method_10223(class_2960 id) { return entries().get(id); }

    default class_2960 method_10221(T value) {
        for (Map.Entry<class_2960, T> entry : entries().entrySet()) if (entry.getValue() == value) return entry.getKey();
        return null;
    }
}
