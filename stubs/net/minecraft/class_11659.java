// Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659) and its custom renderer (class_11660).
package net.minecraft;

public interface class_11659 extends class_11785 {
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matricesEntry, class_4588 vertexConsumer);
    }
}
