// Stand-in for Minecraft's DimensionOptionsRegistryHolder (class_7723): a world's dimensions (no terrain here).
package net.minecraft;

public final class class_7723 {}
