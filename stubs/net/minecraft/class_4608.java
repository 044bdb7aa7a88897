// Stand-in for Minecraft's OverlayTexture (class_4608): packed hurt/white-flash overlay coordinates.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;

    public static int method_23624(float whiteOverlay, boolean hurt) { return (int) (whiteOverlay * 15) | (hurt ? 3 : 10) << 16; }
}
