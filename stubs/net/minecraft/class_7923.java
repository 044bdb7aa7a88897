// Stand-in for Minecraft's Registries (class_7923): the registries the mod registers into.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class class_7923 {
    public static final class_7922<class_1299<?>> field_41177 = create();
    public static final class_7922<class_1792> field_41178 = create();
    public static final class_2378<class_3230> field_55881 = create();

    private class_7923() {}

    /**
     * Starts empty and never freezes, unlike the game's registries, which are filled and then
     * frozen.
     */
    private static <T> class_7922<T> create() {
        Map<class_2960, T> entries = new ConcurrentHashMap<>();
        return () -> entries;
    }
}
