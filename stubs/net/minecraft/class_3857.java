// Stand-in for Minecraft's ThrownItemEntity (class_3857): a thrown item with air drag.
package net.minecraft;

public abstract class class_3857 extends class_1676 implements class_3856 {
    private class_1799 stack = class_1799.field_8037;

    protected class_3857(class_1299<? extends class_3857> type, class_1937 world) { super(type, world); }

    protected abstract class_1792 method_16942();

    public void method_16940(class_1799 stack) { this.stack = stack; }

    @Override
    public class_1799 method_7495() { return stack.method_7960() ? new class_1799(method_16942()) : stack; }

    @Override
    public void method_5773() {
        super.method_5773();
        // Drag is always 0.99 here; the game uses 0.8 in water.
        method_18799(method_18798().method_1021(0.99));
    }
}
