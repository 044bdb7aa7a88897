// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): a face is drawn from the skin's texture.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    public static void method_44443(class_332 context, class_8685 skin, int x, int y, int size, int color) {
        context.method_25291(class_10799.field_56883, skin.comp_1626().comp_3627(), x, y, 8, 8, size, size, 64, 64, color);
    }
}
