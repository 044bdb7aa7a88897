// Stand-in for Minecraft's ModelPart (class_630): a model's part tree, here only a type.
package net.minecraft;

public final class class_630 {}
