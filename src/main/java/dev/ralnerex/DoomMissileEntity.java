package dev.ralnerex;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_239;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3855;
import net.minecraft.class_3959;
import net.minecraft.class_3966;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * A projectile fired by a DOOM monster. On impact it stops where it hit, deals damage, and lingers
 * briefly before it is discarded.
 */
public final class DoomMissileEntity extends class_3855 {
    public enum Kind {
        IMP("imp_fireball", 3f, 10, 0xFF6D21),
        CACODEMON("caco_fireball", 5f, 10, 0xA34CE7),
        BARON("baron_fireball", 8f, 15, 0x67EF42),
        ROCKET("cyber_rocket", 20f, 20, 0xFFBB54);

        public final String id;
        public final float damage;
        public final double speed;  // blocks/tick
        public final int doomSpeed; // DOOM map units/tic
        public final int color;
        Kind(String id, float damage, int doomSpeed, int color) {
            this.id = id; this.damage = damage;
            // Doom units per tic times 35 tics/s, over 20 ticks/s and 32 units per block; the
            // imp's 10 gives 0.546875 blocks/tick.
            this.doomSpeed = doomSpeed; this.speed = doomSpeed * 35.0 / 20.0 / 32.0; this.color = color;
        }
    }

    /**
     * Filled only by register(), so type() returns null before it runs.
     */
    private static final Map<Kind, class_1299<DoomMissileEntity>> TYPES = new EnumMap<>(Kind.class);
    /** Reverse map for kind(). */
    private static final Map<class_1299<?>, Kind> KINDS = new IdentityHashMap<>();

    /** Ticks since impact; -1 while still in flight. */
    private static final class_2940<Integer> IMPACT_AGE = class_2945.method_12791(DoomMissileEntity.class, class_2943.field_13327);
    /**
     * Synced to clients so both sides can see the impact; -1 means the missile is still in flight.
     */
    public boolean impacted() { return field_6011.method_12789(IMPACT_AGE) >= 0; }
    public int impactAge() { return field_6011.method_12789(IMPACT_AGE); }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(IMPACT_AGE, -1);
    }

    /** Registers one entity type per missile kind. */
    public static void register() {
        for (Kind kind : Kind.values()) {
            class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266,
                    class_2960.method_60655("ralnerex", kind.id));
            // Rockets get a wider hitbox, 0.6875 against 0.375, with the same 0.25 height.
            class_1299<DoomMissileEntity> type = class_2378.method_39197(
                    class_7923.field_41177, key,
                    class_1299.class_1300.method_5903(DoomMissileEntity::new, class_1311.field_17715)
                    .method_17687(kind == Kind.ROCKET ? 0.6875F : 0.375F, 0.25F).method_19947().method_27299(12)
                    .method_27300(1).method_5905(key));
            TYPES.put(kind, type);
            KINDS.put(type, kind);
        }
    }

    public static class_1299<DoomMissileEntity> type(Kind kind) {
        return TYPES.get(kind);
    }

    public Kind kind() {
        return KINDS.get(method_5864());
    }

    public DoomMissileEntity(class_1299<? extends DoomMissileEntity> type, class_1937 world) {
        super(type, world);
        // no acceleration: the velocity given at launch is kept
        field_51893 = 0.0;
        method_5875(true);
    }

    /** Spawn a missile at {@code muzzle} moving with {@code velocity}; enemy missiles are tracked by the
     * active run. */
    public static DoomMissileEntity fire(class_3218 level, DoomMonsterEntity src, Kind kind, class_243 muzzle, class_243 velocity) {
        // register() must already have run for this kind.
        DoomMissileEntity e = new DoomMissileEntity(type(kind), level);
        e.method_7432(src);
        e.method_33574(muzzle);
        e.method_18799(velocity);
        e.method_16936(new class_1799(kind == Kind.ROCKET ? class_1802.field_8639 : class_1802.field_8814));
        level.method_8649(e);
        DoomRun run = RalneRex.SESSIONS.forWorld(level);
        // Only missiles from sources tagged ralnerex_enemy are tracked, and only while this
        // world has a run.
        if (run != null && src.method_5752().contains("ralnerex_enemy")) run.trackEnemyMissile(e);
        return e;
    }

    /** No drag in air. */
    @Override protected float method_7466() { return 1.0F; }

    /** No drag in liquids. */
    @Override protected float method_55583() { return 1.0F; }

    @Override protected class_2394 method_7467() { return null; }

    @Override protected boolean method_7468() { return false; }

    /** Passes through its owner and other missiles, and hits nothing once it has impacted. */
    @Override
    protected boolean method_26958(class_1297 target) {
        // Once it has impacted, the missile can hit nothing more.
        return !impacted() && target != method_24921() && !(target instanceof DoomMissileEntity)
                && super.method_26958(target);
    }

    /** Missiles cannot be damaged. */
    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) { return false; }

    /** Ignores explosions of other missiles fired by the same owner. */
    @Override public boolean method_5659(class_1927 explosion) {
        // && binds tighter than ||, so same-owner missile blasts are ignored and anything else
        // defers to super.
        return method_24921() != null && explosion.method_46406() instanceof DoomMissileEntity missile
                && missile.method_24921() == method_24921() || super.method_5659(explosion);
    }

    @Override public void method_5773() {
        if (impacted()) {
            method_18799(class_243.field_1353);
            // Only the server ages and removes the missile; clients just hold it still.
            if (!method_73183().method_8608()) {           // linger, then dissolve
                field_6011.method_12778(IMPACT_AGE, impactAge() + 1);
                // 360 / 35 is about 10.3, so it is discarded on the 11th tick after impact.
                if (impactAge() * 35 >= 2 * 180) method_31472();
            }
            return;
        }
        super.method_5773();
        // A missile still flying after 1200 ticks is removed.
        if (!method_73183().method_8608() && field_6012 > 1200) method_31472();
    }

    @Override protected void method_7488(class_239 hit) {
        // Misses, client worlds, removed missiles and repeat hits are ignored, so damage lands
        // once.
        if (!(method_73183() instanceof class_3218 world)
                || hit.method_17783() == class_239.class_240.field_1333
                || method_31481() || impacted()) return;
        // Position is set first, so the splash and effects center on the contact point.
        method_33574(hit.method_17784());                   // stop at the point of contact
        field_6011.method_12778(IMPACT_AGE, 0);
        method_18799(class_243.field_1353);
        // 1d8 times the kind's damage, scaled by 0.2
        float amount = (field_5974.method_43048(8) + 1) * kind().damage * 0.2F;
        if (kind() == Kind.ROCKET) {
            if (hit instanceof class_3966 entity && entity.method_17782() instanceof class_1309 target) {
                // Cleared so a recent hit's cooldown does not absorb this one.
                target.field_6008 = 0;
                target.method_64397(world, world.method_48963().method_48819(this, method_24921()), amount); }
            for (class_1297 candidate : world.method_8333(this, method_5829().method_1014(4.0),
                    e -> e instanceof class_1309 && e.method_5805())) {
                class_1309 other = (class_1309) candidate;
                // Largest horizontal axis gap minus half the target's width, floored at 0; height
                // is ignored.
                double dist = Math.max(0, Math.max(Math.abs(other.method_23317() - method_23317()),
                        Math.abs(other.method_23321() - method_23321())) - other.method_17681() / 2f);
                // splash needs a clear line from the blast to the target
                if (dist < 4.0 && world.method_17742(new class_3959(method_73189(),
                        other.method_5829().method_1005(), class_3959.class_3960.field_17558,
                        class_3959.class_242.field_1348, this))
                        .method_17783() == class_239.class_240.field_1333) {
                    // the Cyberdemon and the Spider Mastermind take no splash damage
                    if (!(other instanceof DoomMonsterEntity m
                            && (m.kind() == DoomMonsters.Kind.CYBERDEMON
                            || m.kind() == DoomMonsters.Kind.SPIDER_MASTERMIND))) {
                        // The entity hit directly can also take splash on top of its direct
                        // damage.
                        other.field_6008 = 0;
                        // Falls off linearly: 25.6 at distance 0, 12.8 at 2, near 0 at 4.
                        other.method_64397(world, world.method_48963().method_48819(this, method_24921()),
                                (float) (128.0 - dist * 32.0) * 0.2F);
                    }
                }
            }
            world.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_15152.comp_349(), class_3419.field_15251, 1f, 0.8f);
        } else {
            if (hit instanceof class_3966 eh && eh.method_17782() instanceof class_1309 target) {
                // A missing or non-living owner falls back to a generic damage source below.
                class_1309 owner = method_24921() instanceof class_1309 lo ? lo : null;
                // monsters of the shooter's own kind take no damage from its missiles
                if (!(target instanceof DoomMonsterEntity m && owner instanceof DoomMonsterEntity o
                        && m.kind() == o.kind())) {
                    target.field_6008 = 0;
                    target.method_64397(world, owner != null
                        ? world.method_48963().method_48800(this, owner)
                        : world.method_48963().method_48831(), amount);
                }
            }
            // a puff in the missile's own colour
            world.method_65096(new class_2390(kind().color, 1.5f), method_23317(), method_23318(), method_23321(),
                    10, 0.15, 0.15, 0.15, 0.02);
            world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15102,
                    class_3419.field_15251, 0.45f, 1.4f);
        }
    }
}
