// Stand-in for Minecraft's ExplosiveProjectileEntity (class_1668): speeds up along its course by the
// acceleration power, then loses the drag.
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    public double field_51893 = 0.1;

    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) { super(type, world); }

    protected float method_7466() { return 0.95f; }

    protected float method_55583() { return 0.8f; }

    protected class_2394 method_7467() { return class_2398.field_11251; }

    protected boolean method_7468() { return true; }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 v = method_18798();
        method_18799(v.method_1019(v.method_1029().method_1021(field_51893)).method_1021(method_7466()));
    }
}
