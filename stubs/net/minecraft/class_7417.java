// Stand-in for Minecraft's TextContent (class_7417): what a text says before its siblings.
package net.minecraft;

@FunctionalInterface
public interface class_7417 {
    String getString();
}
