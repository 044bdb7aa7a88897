// Stand-in for Minecraft's SkinTextures (class_8685): the player's skin texture asset.
package net.minecraft;

public record class_8685(class_12081 comp_1626) {}
