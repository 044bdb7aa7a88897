// Stand-in for Minecraft's Arm (class_1306).
package net.minecraft;

public enum class_1306 {
    field_6182, RIGHT;

    public class_1306 method_5928() { return this == field_6182 ? RIGHT : field_6182; }
}
