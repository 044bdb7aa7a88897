// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod names, registered by id.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8054 = register("gunpowder");
    public static final class_1792 field_8106 = register("chest");
    public static final class_1792 field_8107 = register("arrow");
    public static final class_1792 field_8135 = register("magma_cream");
    public static final class_1792 field_8137 = register("nether_star");
    public static final class_1792 field_8145 = register("flint");
    public static final class_1792 field_8153 = register("feather");
    public static final class_1792 field_8183 = register("blaze_powder");
    public static final class_1792 field_8192 = register("yellow_dye");
    public static final class_1792 field_8239 = register("hopper");
    public static final class_1792 field_8249 = register("piston");
    public static final class_1792 field_8255 = register("shield");
    public static final class_1792 field_8264 = register("red_dye");
    public static final class_1792 field_8273 = register("light_blue_dye");
    public static final class_1792 field_8279 = register("apple");
    public static final class_1792 field_8280 = register("glass");
    public static final class_1792 field_8281 = register("obsidian");
    public static final class_1792 field_8288 = register("totem_of_undying");
    public static final class_1792 field_8357 = register("dispenser");
    public static final class_1792 field_8371 = register("iron_sword");
    public static final class_1792 field_8399 = register("crossbow");
    public static final class_1792 field_8434 = register("prismarine_crystals");
    public static final class_1792 field_8450 = register("firework_star");
    public static final class_1792 field_8475 = register("iron_axe");
    public static final class_1792 field_8479 = register("sugar");
    public static final class_1792 field_8523 = register("iron_chestplate");
    public static final class_1792 field_8601 = register("glowstone_dust");
    public static final class_1792 field_8626 = register("tnt");
    public static final class_1792 field_8634 = register("ender_pearl");
    public static final class_1792 field_8639 = register("firework_rocket");
    public static final class_1792 field_8675 = register("iron_nugget");
    public static final class_1792 field_8691 = register("oak_door");
    public static final class_1792 field_8711 = register("fermented_spider_eye");
    public static final class_1792 field_8725 = register("redstone");
    public static final class_1792 field_8777 = register("slime_ball");
    public static final class_1792 field_8803 = register("egg");
    public static final class_1792 field_8814 = register("fire_charge");
    public static final class_1792 field_8894 = register("blaze_rod");
    public static final class_1792 field_8895 = register("map");
    public static final class_1792 field_16305 = register("stonecutter");
    public static final class_1792 field_22016 = register("soul_lantern");
    public static final class_1792 field_22420 = register("target");
    public static final class_1792 field_27022 = register("copper_ingot");
    public static final class_1792 field_27051 = register("lightning_rod");
    public static final class_1792 field_27070 = register("spyglass");
    public static final class_1792 field_38746 = register("echo_shard");

    private class_1802() {}

    private static class_1792 register(String id) {
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(id));
        // Every id gets a plain Item with no components, so none acts as the game's item for that
        // id does, such as the block items for chest, hopper and tnt or the crossbow, shield and
        // ender pearl, and none has the game's default components such as its stack size.
        return class_2378.method_39197(class_7923.field_41178, key, new class_1792(new class_1792.class_1793().method_63686(key)));
    }
}
