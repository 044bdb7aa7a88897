// Stand-in for Minecraft's Sprite (class_1058): an atlas region, here only a type.
package net.minecraft;

public class class_1058 {}
