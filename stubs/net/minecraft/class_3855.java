// Stand-in for Minecraft's AbstractFireballEntity (class_3855).
package net.minecraft;

public abstract class class_3855 extends class_1668 implements class_3856 {
    private class_1799 stack = class_1799.field_8037;

    protected class_3855(class_1299<? extends class_3855> type, class_1937 world) { super(type, world); }

    public void method_16936(class_1799 stack) { this.stack = stack; }

    @Override
    public class_1799 method_7495() { return stack.method_7960() ? new class_1799(class_1802.field_8814) : stack; }
}
