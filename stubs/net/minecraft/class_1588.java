// Stand-in for Minecraft's HostileEntity (class_1588).
package net.minecraft;

public abstract class class_1588 extends class_1308 {
    /**
     * Unlike the game's hostile mobs, this constructor sets no experience reward.
     */
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) { super(type, world); }

    public static class_5132.class_5133 method_26918() {
        return createLivingAttributes().method_26867(class_5134.field_23717).method_26867(class_5134.field_23721);
    }
}
