// Stand-in for Minecraft's EntityType (class_1299): how to create an entity, and its size.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> PLAYER = vanilla("player", 0.6f, 1.8f, 1.62f);
    public static final class_1299<class_1542> ITEM = vanilla("item", 0.25f, 0.25f, 0.2125f);
    public static final class_1299<class_1671> FIREWORK_ROCKET = vanilla("firework_rocket", 0.25f, 0.25f, 0.2125f);
    private final class_4049<T> factory;
    final class_4048 dimensions;
    private final class_5321<class_1299<?>> key;
    private final int range;

    private class_1299(class_4049<T> factory, class_4048 dimensions, class_5321<class_1299<?>> key, int range) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.key = key;
        this.range = range;
    }

    /**
     * Every type made here has no factory and a tracking range fixed at 5. So method_5883 returns
     * null for items and firework rockets, which the game can create, and the range does not
     * differ per type as it does in the game.
     */
    private static <T extends class_1297> class_1299<T> vanilla(String id, float width, float height, float eyeHeight) {
        return new class_1299<>(null, new class_4048(width, height, eyeHeight, new class_9066(), false),
                class_5321.method_29179(class_7924.field_41266, class_2960.method_60656(id)), 5);
    }

    /** A new entity of this type, or null for a type that cannot be made this way. */
    public T method_5883(class_1937 world, class_3730 reason) { return factory == null ? null : factory.create(this, world); }

    /** How far from a player, in chunks, the entity is tracked to his client. */
    public int method_18387() { return range; }

    public class_2561 method_5897() {
        return class_2561.method_43471("entity." + key.method_29177().method_12836() + "." + key.method_29177().method_12832());
    }

    @Override
    public String toString() { return key.method_29177().toString(); }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    public static final class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f, eyeHeight = Float.NaN;
        private int range = 5;

        private class_1300(class_4049<T> factory) { this.factory = factory; }

        /**
         * The spawn group is ignored here, unlike the game, which keeps it on the type it builds.
         */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) { return new class_1300<>(factory); }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_55687(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        // Summoning, saving, fire, the tracking interval and loot are not modelled here.
        public class_1300<T> method_5901() { return this; }

        public class_1300<T> method_5904() { return this; }

        public class_1300<T> method_19947() { return this; }

        public class_1300<T> method_27299(int range) {
            this.range = range;
            return this;
        }

        public class_1300<T> method_27300(int interval) { return this; }

        public class_1300<T> method_63006() { return this; }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            return new class_1299<>(factory, new class_4048(width, height, Float.isNaN(eyeHeight) ? height * 0.85f : eyeHeight, new class_9066(), false), key, range);
        }
    }
}
