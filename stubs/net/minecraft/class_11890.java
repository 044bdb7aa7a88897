// Stand-in for Minecraft's PlayerLikeEntity (class_11890): the player-shaped body.
package net.minecraft;

public abstract class class_11890 extends class_1309 {
    private static final class_4048 STANDING = new class_4048(0.6f, 1.8f, 1.62f, new class_9066(), false),
            CROUCHING = new class_4048(0.6f, 1.5f, 1.27f, new class_9066(), false);

    protected class_11890(class_1299<? extends class_11890> type, class_1937 world) { super(type, world); }

    /**
     * Every pose except crouching gets the standing size here, while Minecraft also shrinks the
     * player for swimming, gliding and sleeping.
     */
    @Override
    public class_4048 method_55694(class_4050 pose) { return pose == class_4050.field_18081 ? CROUCHING : STANDING; }
}
