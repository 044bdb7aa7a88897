// Stand-in for Minecraft's MobEntity (class_1308): a goal selector run each tick, a target, navigation.
package net.minecraft;

public abstract class class_1308 extends class_1309 implements class_8152 {
    public int field_6194;
    public final class_1355 field_6201 = new class_1355();
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private class_1309 target;
    private boolean aiDisabled, persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        if (world instanceof class_3218) method_5959();
    }

    protected void method_5959() {}

    @Override
    protected void tickAi() {
        if (aiDisabled) return;
        // Only goals and navigation run here; the game also ticks the target selector and the
        // move, look and jump controls.
        field_6201.tick(field_6012);
        navigation.tick();
    }

    public class_1408 method_5942() { return navigation; }

    public class_1333 method_5988() { return lookControl; }

    @Override
    public class_1309 method_5968() { return target; }

    public void method_5980(class_1309 target) { this.target = target; }

    public void method_5977(boolean disabled) { aiDisabled = disabled; }

    public boolean method_5987() { return aiDisabled; }

    public void method_5971() { persistent = true; }
}
