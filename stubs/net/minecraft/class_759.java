// Stand-in for Minecraft's HeldItemRenderer (class_759): the item in a first-person hand, drawn through its item state.
package net.minecraft;

public class class_759 {
    private final class_10442 itemModels = new class_10442();

    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress,
            class_1799 stack, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        // This ignores hand, pitch, swing and equip, which the game uses to move the item.
        if (!stack.method_7960()) method_3233(player, stack, class_811.field_4322, matrices, queue, light);
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, class_4587 matrices, class_11659 queue, int light) {
        class_10444 item = new class_10444();
        itemModels.method_65597(item, stack, mode, entity);
        item.method_65604(matrices, queue, light, class_4608.field_21444, 0);
    }
}
