// Stand-in for Minecraft's DataComponentTypes (class_9334): the item components the mod sets.
package net.minecraft;

import java.util.Map;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name", class_2561.class);
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name", class_2561.class);
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore", class_9290.class);
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data", class_9280.class);
    public static final class_9331<class_9284> field_49616 = new class_9331<>("minecraft:fireworks", class_9284.class);
    /**
     * Only these five types can be found by id here, where the game registers many more.
     */
    static final Map<String, class_9331<?>> BY_ID = Map.of(field_49631.id, field_49631, field_50239.id, field_50239,
            field_49632.id, field_49632, field_49637.id, field_49637, field_49616.id, field_49616);

    private class_9334() {}
}
