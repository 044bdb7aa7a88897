// Stand-in for Minecraft's Overlay (class_4071): the loading overlay, never shown here.
package net.minecraft;

public abstract class class_4071 {}
