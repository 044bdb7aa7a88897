// Stand-in for Minecraft's ItemDisplayContext (class_811).
package net.minecraft;

public enum class_811 { field_4315, field_4320, field_4321, field_4322 }
