// Stand-in for Minecraft's DefaultAttributeContainer (class_5132): base attribute values, and the
// defaults registered per entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    /** The default attributes of each entity type (DefaultAttributeRegistry). */
    public static final Map<class_1299<?>, class_5132> BY_TYPE = new HashMap<>();
    final Map<class_6880<class_1320>, Double> bases;

    private class_5132(Map<class_6880<class_1320>, Double> bases) { this.bases = bases; }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> bases = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public class_5133 method_26867(class_6880<class_1320> attribute) { return method_26868(attribute, attribute.comp_349().fallback); }

        public class_5132 method_26866() { return new class_5132(Map.copyOf(bases)); }
    }
}
