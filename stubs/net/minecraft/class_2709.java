// Stand-in for Minecraft's PositionFlag (class_2709): which teleport coordinates are relative; the mod
// passes none, and none is offered.
package net.minecraft;

public enum class_2709 {}
