// Stand-in for Minecraft's EntityAttributes (class_5134): default, minimum and maximum of each attribute.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of(20, 1, 1024);
    public static final class_6880<class_1320> field_23717 = of(32, 0, 2048);
    public static final class_6880<class_1320> field_23718 = of(0, 0, 1);
    public static final class_6880<class_1320> field_23719 = of(0.7, 0, 1024);
    public static final class_6880<class_1320> field_23721 = of(2, 0, 2048);
    public static final class_6880<class_1320> field_45124 = of(0, 0, 2048);
    public static final class_6880<class_1320> field_47761 = of(0.6, 0, 10);

    private class_5134() {}

    /**
     * A bare holder in no registry, unlike the game's attributes, which are registered entries.
     */
    private static class_6880<class_1320> of(double fallback, double min, double max) { return new class_6880.class_6881<>(new class_1320(fallback, min, max)); }
}
