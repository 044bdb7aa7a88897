// Stand-in for Minecraft's HeldItemFeatureRenderer (class_989): the item in the arm, drawn through its item state.
package net.minecraft;

public class class_989 extends class_3887<class_10426, class_583<class_10426>> {
    public class_989(class_3883<class_10426, class_583<class_10426>> context) { super(context); }

    /** The feature's pass: the main (right) arm's item. */
    public void render(class_4587 matrices, class_11659 queue, int light, class_10426 state) {
        method_4192(state, state.rightHandItem, state.rightHandStack, class_1306.RIGHT, matrices, queue, light);
    }

    protected void method_4192(class_10426 state, class_10444 itemState, class_1799 stack, class_1306 arm,
            class_4587 matrices, class_11659 queue, int light) {
        if (itemState.method_65606()) return;
        matrices.method_22903();
        ((class_3881) method_17165()).method_2803(state, arm, matrices);
        itemState.method_65604(matrices, queue, light, class_4608.field_21444, 0);
        matrices.method_22909();
    }
}
