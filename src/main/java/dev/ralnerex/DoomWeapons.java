/*
 * Defines eight weapon kinds with fixed stats, registers one GunItem per kind under the "ralnerex"
 * namespace, and turns item use into calls on the player's DoomRun. Pressing use with hand
 * field_5808 fires at once and starts continuous use; for most weapons method_7852 then fires
 * again on each tick while the same weapon stays in the main hand. BFG instead plays a sound on
 * press and again when 30 ticks of holding have passed, and it fires only on release in
 * method_7840 after that point. Plasma also reports its release to run.combat.released. Firing
 * depends on the player having a run, and on press also on the run being ready and outside its
 * protected phase.
 */
package dev.ralnerex;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class DoomWeapons {
    public enum Weapon {
        /**
         * Arguments follow constructor order: id, name, ammo, cost, cooldown, pellets, range,
         * spread; SHOTGUN, for example, has cost 1, cooldown 20, 3 pellets, range 48.0 and spread
         * 0.12.
         */
        FIST("fist", "피스톤 주먹", 0, 0, 8, 1, 2.8, 0.0),
        PISTOL("pistol", "레버 발사기", 0, 1, 8, 1, 64.0, 0.012),
        SHOTGUN("shotgun", "다중 발사 쇠뇌", 1, 1, 20, 3, 48.0, 0.12),
        CHAINGUN("chaingun", "치킨 체인건", 0, 1, 3, 1, 64.0, 0.025),
        ROCKET("rocket_launcher", "TNT 투척", 2, 1, 16, 1, 64.0, 0.0),
        PLASMA("plasma_rifle", "가디언 코어", 3, 1, 3, 1, 64.0, 0.0),
        BFG("bfg", "BFC · 빅 피킹 크로스보우", 3, 40, 35, 1, 64.0, 0.0),
        CHAINSAW("chainsaw", "휴대용 돌 절단기", 0, 0, 3, 1, 3.0, 0.0);

        public final String id, name;
        public final int ammo, cost, cooldown, pellets;
        public final double range, spread;
        Weapon(String id, String name, int ammo, int cost, int cooldown, int pellets, double range, double spread) {
            this.id = id; this.name = name; this.ammo = ammo; this.cost = cost; this.cooldown = cooldown;
            this.pellets = pellets; this.range = range; this.spread = spread;
        }
    }

    /**
     * Stays empty until register() runs, so any lookup made before then returns null.
     */
    public static final Map<Weapon, class_1792> ITEMS = new EnumMap<>(Weapon.class);

    public static void register() {
        for (Weapon w : Weapon.values()) {
            // The registry id is "ralnerex:" followed by the weapon id, e.g.
            // "ralnerex:rocket_launcher" for ROCKET; the same key is passed to the settings
            // through method_63686 and then used to register the item.
            class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("ralnerex", w.id));
            ITEMS.put(w, class_2378.method_39197(class_7923.field_41178, key, new GunItem(new class_1792.class_1793().method_63686(key).method_7889(1), w)));
        }
    }

    /**
     * Returns null for a stack whose item is not a GunItem, so callers comparing the result with
     * == weapon treat any other item as a mismatch.
     */
    public static Weapon from(class_1799 stack) {
        return stack.method_7909() instanceof GunItem gun ? gun.weapon : null;
    }

    public static final class GunItem extends class_1792 {
        /**
         * Counted in ticks of use, as method_7881 minus the remaining count.
         */
        public static final int BFC_CHARGE_TICKS = 30;
        public final Weapon weapon;

        GunItem(class_1792.class_1793 settings, Weapon weapon) { super(settings); this.weapon = weapon; }

        @Override
        public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
            // Only hand field_5808 is handled; any other hand returns field_5811 and never starts
            // use.
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            // Only a class_3222 player consults the session; any other player goes straight to
            // starting use.
            if (player instanceof class_3222 sp) {
                DoomRun run = RalneRex.SESSIONS.forPlayer(sp);
                // Without a ready, unprotected run the method returns field_5814 and use never
                // starts, so no per-tick firing follows.
                if (run == null || !run.ready() || run.protectedPhase()) return class_1269.field_5814;
                // Non-BFG weapons fire immediately on press; BFG only plays its charge sound here
                // and leaves firing to release.
                if (weapon != Weapon.BFG) run.fire(weapon);
                else world.method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(), class_3417.field_14765.comp_349(), class_3419.field_15248, 0.8f, 0.7f);
            }
            // Continuous use must be started here, since the per-tick and release logic below
            // depend on it.
            player.method_6019(hand);
            return class_1269.field_21466;
        }

        /**
         * Elapsed hold time is 72000 minus remaining; with remaining 71970 the elapsed time is 30,
         * which reaches BFC_CHARGE_TICKS.
         */
        @Override public int method_7881(class_1799 stack, class_1309 user) { return 72000; }
        @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }

        @Override
        public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remaining) {
            // A BFG released before 30 ticks does nothing; after that it fires only if a BFG is
            // still in the main hand.
            if (weapon == Weapon.BFG && user instanceof class_3222 sp
                    && method_7881(stack, user) - remaining >= BFC_CHARGE_TICKS) {
                DoomRun run = RalneRex.SESSIONS.forPlayer(sp);
                if (run != null && DoomWeapons.from(sp.method_6047()) == weapon) run.fire(weapon);
            }
            // Plasma notifies release even when no shot was fired, ending whatever hold-dependent
            // state combat keeps.
            if (weapon == Weapon.PLASMA && user instanceof class_3222 sp) {
                DoomRun run = RalneRex.SESSIONS.forPlayer(sp);
                if (run != null) run.combat.released(weapon);
            }
            return true;
        }

        @Override
        public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remaining) {
            if (weapon == Weapon.BFG) {
                // Equality, not >=, so the ready sound plays exactly once, on the tick the charge
                // completes.
                if (user instanceof class_3222 sp && method_7881(stack, user) - remaining == BFC_CHARGE_TICKS) {
                    world.method_43128(null, sp.method_23317(), sp.method_23318(), sp.method_23321(), class_3417.field_14626.comp_349(), class_3419.field_15248, 0.9f, 0.6f);
                }
                return;
            }
            // Other weapons keep firing every tick while held in the main hand.
            if (user instanceof class_3222 sp) {
                DoomRun run = RalneRex.SESSIONS.forPlayer(sp);
                // Comparing with the main-hand item stops firing once the player has switched to a
                // different item.
                if (run != null && DoomWeapons.from(sp.method_6047()) == weapon) run.fire(weapon);
            }
        }
    }
}
