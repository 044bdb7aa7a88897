// Stand-in for Minecraft's ServerLightingProvider (class_3227).
package net.minecraft;

public class class_3227 extends class_3568 {}
