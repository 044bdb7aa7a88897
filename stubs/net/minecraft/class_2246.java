// Stand-in for Minecraft's Blocks (class_2246): the block types the mod places, and the stone of the
// stand-in overworld's ground.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10499 = new class_2248("barrier");
    public static final class_2248 field_31037 = new class_2248("light");
    public static final class_2248 field_10085 = new class_2248("iron_block");
    public static final class_2248 field_10375 = new class_2248("tnt");
    public static final class_2248 field_10340 = new class_2248("stone");

    private class_2246() {}

    /** A block by its name; looking it up here makes sure every block above exists. */
    static class_2248 byName(String name) { return class_2248.BY_NAME.get(name); }
}
