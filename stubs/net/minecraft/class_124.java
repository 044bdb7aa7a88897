// Stand-in for Minecraft's Formatting (class_124): text colours.
package net.minecraft;

public enum class_124 {
    field_1065, field_1075, field_1080
}
