// Stand-in for Minecraft's EntityRenderer (class_897): fills render states from entities; its own drawing (name tags) does nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected float field_4673;

    protected class_897(class_5617.class_5618 context) {}

    public abstract S method_55269();

    public void method_62354(T entity, S state, float tickProgress) {
        state.field_53325 = entity.method_23317();
        state.field_53327 = entity.method_23321();
        state.field_53328 = entity.field_6012 + tickProgress;
        state.field_61820 = 0xF000F0; // lighting is not computed: full bright
    }

    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) {}
}
