// Stand-in for Minecraft's DamageSources (class_8109).
package net.minecraft;

/**
 * Unlike the game's sources, none of these carries a damage type.
 */
public class class_8109 {
    public class_1282 method_48800(class_1297 projectile, class_1309 attacker) { return new class_1282(projectile, attacker); }

    public class_1282 method_48802(class_1657 player) { return new class_1282(player, player); }

    public class_1282 method_48812(class_1309 mob) { return new class_1282(mob, mob); }

    public class_1282 method_48819(class_1297 source, class_1297 attacker) { return new class_1282(source, attacker); }

    public class_1282 method_48831() { return new class_1282(null, null); }
}
