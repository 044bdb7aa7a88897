// Stand-in for Minecraft's GameRule (class_12279): a rule's key.
package net.minecraft;

public final class class_12279<T> {}
