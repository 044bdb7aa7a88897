// Stand-in for Minecraft's Selectable (class_6379): a widget narration can select, here only a type.
package net.minecraft;

public interface class_6379 {}
