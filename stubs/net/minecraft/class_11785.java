// Stand-in for Minecraft's RenderCommandQueue (class_11785): what a frame's queue takes in (class_310 keeps it).
package net.minecraft;

public interface class_11785 {
    default void method_73481(class_4587 matrices, class_2680 state, int light, int overlay, int outlineColor) {}

    default void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 renderer) {}

    default <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 layer, int light,
            int overlay, int tintedColor, class_1058 sprite, int outlineColor, class_11683.class_11792 crumblingOverlay) {}

    /** An item's model (the game submits its quads). */
    default void submitItem(class_4587 matrices, class_1799 stack) {}
}
