// Stand-in for Minecraft's SoundEvents (class_3417): the sounds the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_6880<class_3414> field_14626 = new class_6880.class_6883<>(new class_3414());
    public static final class_6880<class_3414> field_14765 = new class_6880.class_6883<>(new class_3414());
    public static final class_6880.class_6883<class_3414> field_15152 = new class_6880.class_6883<>(new class_3414());
    /**
     * Each of the game's sound events is registered under its own identifier; these carry none and
     * differ only by identity.
     */
    public static final class_3414 field_14627 = new class_3414(), field_14706 = new class_3414(), field_14709 = new class_3414(),
            field_14711 = new class_3414(), field_14879 = new class_3414(), field_14931 = new class_3414(), field_14962 = new class_3414(),
            field_14970 = new class_3414(), field_15045 = new class_3414(), field_15079 = new class_3414(), field_15102 = new class_3414(),
            field_15134 = new class_3414(), field_15187 = new class_3414(), field_15219 = new class_3414(), field_17710 = new class_3414(),
            field_23116 = new class_3414(), field_26980 = new class_3414();

    private class_3417() {}
}
