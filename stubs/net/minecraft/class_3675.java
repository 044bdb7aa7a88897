// Stand-in for Minecraft's InputUtil (class_3675), holding the input type enum (class_307).
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    public enum class_307 { field_1668 }
}
