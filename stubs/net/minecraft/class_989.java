// Stand-in for Minecraft's HeldItemFeatureRenderer (class_989): the mixin target; drawing does nothing.
package net.minecraft;

public class class_989 extends class_3887<class_10426, class_583<class_10426>> {
    public class_989(class_3883<class_10426, class_583<class_10426>> context) { super(context); }

    protected void method_4192(class_10426 state, class_10444 itemState, class_1799 stack, class_1306 arm,
            class_4587 matrices, class_11659 queue, int light) {}
}
