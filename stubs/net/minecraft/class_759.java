// Stand-in for Minecraft's HeldItemRenderer (class_759): the mixin targets; drawing does nothing.
package net.minecraft;

public class class_759 {
    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress,
            class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) {}

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices, class_11659 queue, int light) {}
}
