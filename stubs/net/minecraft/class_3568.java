// Stand-in for Minecraft's LightingProvider (class_3568); lighting is not computed.
package net.minecraft;

public class class_3568 {}
