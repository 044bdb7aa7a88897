// Stand-in for Minecraft's EntityAttributeInstance (class_1324): a base value and modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_1320 attribute;
    private double base;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    class_1324(class_6880<class_1320> attribute, double base) {
        this.attribute = attribute.comp_349();
        this.base = base;
    }

    public void method_6192(double base) { this.base = base; }

    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

    /** Base plus the added values, then each base multiplier on that sum, clamped to the attribute's range. */
    public double method_6194() {
        double added = base;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6328) added += m.value();
        double value = added;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6330) value += added * m.value();
        return Math.max(attribute.min, Math.min(attribute.max, value));
    }
}
