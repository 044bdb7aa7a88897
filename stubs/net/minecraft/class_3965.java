// Stand-in for Minecraft's BlockHitResult (class_3965): a hit on a block face, or a miss.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 side;
    private final boolean missed;

    /**
     * The block position and insideBlock are dropped in this stub, unlike Minecraft, which keeps
     * both.
     */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) { this(pos, side, false); }

    private class_3965(class_243 pos, class_2350 side, boolean missed) {
        super(pos);
        this.side = side;
        this.missed = missed;
    }

    public static class_3965 method_17778(class_243 pos, class_2350 side, class_2338 blockPos) { return new class_3965(pos, side, true); }

    public class_2350 method_17780() { return side; }

    @Override
    public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.BLOCK; }
}
