// Stand-in for Minecraft's GameRules (class_1928): the rule values set.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class class_1928 {
    public static final class_12279<Boolean> field_19395 = new class_12279<>();
    private final Map<class_12279<?>, Object> values = new HashMap<>();

    public class_1928(class_7699 enabledFeatures) {}

    public <T> void method_76186(class_12279<T> rule, T value, MinecraftServer server) { values.put(rule, value); }
}
