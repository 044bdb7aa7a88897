// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): drawing a face does nothing.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    public static void method_44443(class_332 context, class_8685 skin, int x, int y, int size, int color) {}
}
