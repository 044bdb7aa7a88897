// Stand-in for Minecraft's Element (class_364): input handlers, none handled by default.
package net.minecraft;

public interface class_364 {
    default boolean method_25404(class_11908 input) { return false; }

    default boolean method_16803(class_11908 input) { return false; }

    default boolean method_25402(class_11909 click, boolean doubled) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
}
