// Stand-in for Minecraft's PlayerPositionLookS2CPacket (class_2708): the server moved the player to this
// position; his client takes it and answers with it.
package net.minecraft;

public record class_2708(double x, double y, double z, float yaw, float pitch) implements class_2596<Object> {}
