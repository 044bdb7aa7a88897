// Stand-in for Minecraft's ItemEntity (class_1542): an item stack lying in the world.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int pickupDelay, itemAge;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.ITEM, world);
        this.stack = stack;
        method_5814(x, y, z);
    }


    public void method_6982(int ticks) { pickupDelay = ticks; }

    public void method_35190() { itemAge = Short.MIN_VALUE; }

    /** Counts down the pickup delay (32767 never ends), floats out of blocks, and despawns after 6000 ticks. */
    @Override
    public void method_5773() {
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (!method_73183().method_8587(this, method_5829().method_1011(1.0E-7))) method_18800(method_18798().field_1352, 0.1, method_18798().field_1350);
        super.method_5773();
        method_18799(method_18798().method_1021(0.98));
        if (itemAge != Short.MIN_VALUE && ++itemAge >= 6000) method_31472();
    }
}
