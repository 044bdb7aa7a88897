// Stand-in for Minecraft's Item (class_1792): an item type, with the use hooks the mod overrides.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final class_5321<class_1792> key;

    /**
     * Only the registry key is taken from the settings, where the game's Item also builds its
     * components from them.
     */
    public class_1792(class_1793 settings) { key = settings.key; }

    @Override
    public class_1792 method_8389() { return this; }

    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {}

    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { return false; }

    public int method_7881(class_1799 stack, class_1309 user) { return 0; }

    public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }

    class_2561 name() {
        return class_2561.method_43471("item." + key.method_29177().method_12836() + "." + key.method_29177().method_12832());
    }

    @Override
    public String toString() { return key.method_29177().toString(); }

    public static class class_1793 {
        private class_5321<class_1792> key;

        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        /** Stack sizes are not enforced here. */
        public class_1793 method_7889(int maxCount) { return this; }
    }
}
