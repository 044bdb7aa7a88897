/*
 * Tracks one run's player combat state and turns weapon use into damage, projectiles, effects and
 * augment procs. fire() checks the gates, spends ammo, sets the next cooldown and builds the
 * damage multipliers, then hands off to emit(), or queues a Delayed shot for later. emit() fans
 * each shot out into hitscan traces, spawned projectiles, firework rockets or close-range waves.
 * Every path deals damage through hit(), which may chain to nearby mobs. onKill() then feeds the
 * kill-driven counters. All timers compare against age, which tick() increments and reset()
 * zeroes, so tick() must run every game tick for cooldowns, decay and queued shots to progress.
 */
package dev.ralnerex;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1671;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_9280;
import net.minecraft.class_9283;
import net.minecraft.class_9284;
import net.minecraft.class_9334;

public final class DoomCombat {
    /**
     * Owning run; it supplies the player, the world, augment ranks, ammo and the gating flags
     * (ready, lobby, protected phase) that nearly every method consults.
     */
    private final DoomRun run;
    private final Random random = new Random();
    private long age;
    private long nextFire;
    /**
     * Starts at -1000 so the age-relative checks in tick() treat the player as long idle at age 0,
     * and fever, heat and the hotbar flag start cleared.
     */
    private long lastFire = -1000;
    private long lastKill = -1000;
    private long nextChain;
    private long nextRadial;
    private long defenseUntil;
    private long overheatUntil;
    private int heat;
    private int momentum;
    private int fever;
    private int execution;
    private int serial;
    private long souls;
    /**
     * UUIDs of mobs killed by a melee hit; hit() adds them and onKill() consumes them to grant
     * Execution stacks.
     */
    private final Set<UUID> meleeKills = new HashSet<>();
    /**
     * Pending shots ordered by their due tick. tick() drains every entry whose `at` has passed,
     * and fire() trims it back to 32 entries by dropping the head.
     */
    private final PriorityQueue<Delayed> delayed = new PriorityQueue<>(Comparator.comparingLong(Delayed::at));
    /**
     * Pull point set by a Singularity wave; tick() drags mobs toward it until pullUntil.
     */
    private class_243 pullCenter;
    private long pullUntil;
    /**
     * One slot per Orbital Saw blade, recreated in tick() whenever the slot is empty or its
     * projectile reports removal via method_31481.
     */
    private final DoomPlayerProjectile[] orbitals = new DoomPlayerProjectile[3];
    private int staticCount;
    private int barrierKills;
    private int frenzyKills;
    private int stillTicks;
    private long frenzyUntil;
    private long frenzyWindow;
    private long nextBurst;
    private class_243 lastPos;
    /**
     * True while a secondary hit is in progress, so onKill() can skip kill procs for kills caused
     * by bursts, barriers or pierces.
     */
    private boolean secondary;
    /**
     * Mobs currently being struck by secondaryHit(); onKill() removes the UUID and treats that
     * kill as secondary. The set is capped at 64 by clearing.
     */
    private final Set<UUID> burstKills = new HashSet<>();

    public DoomCombat(DoomRun run) {
        this.run = run;
    }

    private boolean has(Augment augment) {
        return run.rank(augment) > 0;
    }

    private double p(Augment augment, String key) {
        return augment.p(key);
    }

    public int heat() {
        return heat;
    }

    public int momentum() {
        return momentum;
    }

    public int fever() {
        return fever;
    }

    public int execution() {
        return execution;
    }

    public long souls() {
        return souls;
    }

    /**
     * Full wipe for a new run: timers go back to zero, the kill and fire marks go back to -1000,
     * and all stacks, souls, queued shots and marker sets are cleared. The orbitals array is not
     * touched here.
     */
    public void reset() {
        overheatUntil = defenseUntil = nextRadial = nextChain = nextFire = age = 0;
        lastKill = lastFire = -1000;
        execution = fever = momentum = heat = 0;
        souls = 0;
        delayed.clear();
        meleeKills.clear();
        pullCenter = null;
        stillTicks = frenzyKills = barrierKills = staticCount = 0;
        nextBurst = frenzyWindow = frenzyUntil = 0;
        lastPos = null;
        secondary = false;
        burstKills.clear();
    }

    /**
     * Lighter wipe that drops queued shots and transient buffs while keeping stacks and souls.
     * Setting nextFire to the current age lets the next fire() go through immediately.
     */
    public void clearShots() {
        delayed.clear();
        defenseUntil = 0;
        nextFire = age;
        pullCenter = null;
        frenzyUntil = 0;
        frenzyKills = 0;
        stillTicks = 0;
        lastPos = null;
        secondary = false;
        burstKills.clear();
    }

    public static boolean melee(DoomWeapons.Weapon w) {
        return w == DoomWeapons.Weapon.FIST || w == DoomWeapons.Weapon.CHAINSAW;
    }

    /**
     * Releasing the plasma weapon pushes nextFire to at least age plus the tuned cooldown_ticks
     * (40 by default), without ever shortening a cooldown that is already longer.
     */
    public void released(DoomWeapons.Weapon weapon) {
        if (weapon == DoomWeapons.Weapon.PLASMA) {
            this.nextFire = Math.max(
                this.nextFire,
                this.age + (int)WeaponTuning.value(WeaponTuning.living(weapon), "cooldown_ticks", 40.0)
            );
        }
    }

    /**
     * Linear in stacks; momentum is capped at 5 in onKill(), so the bonus tops out at five times
     * move_speed_per_stack.
     */
    public double speedBonus() {
        return momentum * p(Augment.MOMENTUM, "move_speed_per_stack");
    }

    /**
     * Product of independent factors. Glass Cannon applies its taken-multiplier, a recent wave hit
     * gives 0.75 until defenseUntil, and an active frenzy applies its own multiplier; any inactive
     * factor is 1.
     */
    public float incoming() {
        return (float)((has(Augment.GLASS_CANNON) ? p(Augment.GLASS_CANNON, "damage_taken_mult") : 1.0)
            * (age < defenseUntil ? 0.75 : 1.0)
            * (age < frenzyUntil ? p(Augment.AMMO_FRENZY, "damage_taken_mult") : 1.0));
    }

    /**
     * Soul Engine scales enemies linearly with souls, for example 10 souls with a per-stack value
     * of 0.02 gives 1.2. The p() values are read whether or not the augment is owned.
     */
    public double enemyPower() {
        return 1 + souls * p(Augment.SOUL_ENGINE, "enemy_damage_mult_per_stack");
    }

    public double enemyHealth() {
        return 1 + souls * p(Augment.SOUL_ENGINE, "enemy_health_mult_per_stack");
    }

    /**
     * Builds the outgoing multiplier multiplicatively. Each Power rank adds 0.20 to the base, so
     * rank 3 gives 1.6, and the Glass challenge then doubles that to 3.2. Vampiric Edge only
     * scales ranged shots. The result is clamped to 1,000,000.
     */
    public float damageMultiplier(boolean melee) {
        double value = 1 + 0.20 * run.rank(Augment.POWER);
        if (has(Augment.GLASS_CANNON)) {
            value *= p(Augment.GLASS_CANNON, "damage_dealt_mult");
        }
        if (has(Augment.SOUL_ENGINE)) {
            value *= 1 + souls * p(Augment.SOUL_ENGINE, "damage_mult_per_stack");
        }
        if (has(Augment.VAMPIRIC_EDGE) && !melee) {
            value *= p(Augment.VAMPIRIC_EDGE, "ranged_damage_mult");
        }
        if (has(Augment.CHAIN_LIGHTNING)) {
            value *= p(Augment.CHAIN_LIGHTNING, "primary_damage_mult");
        }
        if (run.challenge() == RunMode.Challenge.GLASS) {
            value *= 2;
        }
        return (float)Math.min(1000000, value);
    }

    public void tick() {
        // Every other timer in this class is an absolute age value, so this increment is what
        // makes cooldowns, windows and delays expire.
        age++;
        // Heat cools by one per tick once more than 2 ticks have passed since the last shot, so
        // continuous fire keeps it from dropping.
        if (heat > 0 && age - lastFire > 2) {
            heat--;
        }
        // Fever stacks are lost entirely after 30 ticks without firing.
        if (age - lastFire >= 30) {
            fever = 0;
        }
        // Momentum decays only after a 60-tick grace period since the last kill, then loses one
        // stack every 20 ticks (at 60, 80, 100, ...). Player modifiers are refreshed each time so
        // the speed bonus follows.
        if (momentum > 0 && age - lastKill >= 60 && (age - lastKill) % 20 == 0) {
            momentum--;
            run.refreshPlayerModifiers();
        }
        // Drains all due shots this tick. The queue is ordered by `at`, so the first entry that is
        // not yet due stops the loop.
        while (!delayed.isEmpty() && delayed.peek().at <= age) {
            Delayed d = delayed.remove();
            boolean frenzyNow = has(Augment.AMMO_FRENZY) && age < frenzyUntil;
            // Echo copies pay ammo again when they go off, with no cost for melee weapons or
            // during an active frenzy. If the spend fails, that echo is silently dropped.
            if (d.echo && !run.spendAmmo(d.weapon, !melee(d.weapon) && !frenzyNow ? 1 : 0, false)) {
                continue;
            }
            class_3222 holder = run.player();
            // A delayed primary rocket re-aims from the holder's current eye position and look
            // direction at launch time, instead of using the ones stored when fire() queued it.
            if (!d.echo && d.weapon == DoomWeapons.Weapon.ROCKET && holder != null) {
                emit(d.weapon, holder.method_33571(), holder.method_5828(1.0F), d.damage, false, d.shockScale);
            } else {
                emit(d.weapon, d.start, d.direction, d.damage, d.echo, d.shockScale);
            }
        }
        class_3222 player = run.player();
        if (player == null) {
            return;
        }
        class_243 pos = player.method_73189();
        // Movement under the 0.0001 threshold counts as standing still. stillTicks is capped at
        // 1000 so it cannot grow without bound.
        if (lastPos != null && pos.method_1025(lastPos) < 0.0001) {
            stillTicks = Math.min(1000, stillTicks + 1);
        } else {
            stillTicks = 0;
        }
        lastPos = pos;
        // Uses equality, so the ready particles and sound play once, on the exact tick stillness
        // reaches charge_ticks, and not on every tick after.
        if (has(Augment.STEADY_AIM) && stillTicks == (int)p(Augment.STEADY_AIM, "charge_ticks")) {
            class_243 e = player.method_33571();
            run.world.method_65096(class_2398.field_11207, e.field_1352, e.field_1351, e.field_1350, 10, 0.4, 0.3, 0.4, 0.02);
            sound(class_3417.field_26980, 0.8F, 1.6F);
        }
        // Frenzy aura particles, drawn every 5th tick while the frenzy lasts.
        if (age < frenzyUntil && age % 5 == 0) {
            run.world.method_65096(class_2398.field_11240, pos.field_1352, pos.field_1351 + 1, pos.field_1350, 4, 0.3, 0.5, 0.3, 0.02);
        }
        // Clear the hotbar "firing" flag once the player has stopped shooting.
        for (int slot = 0; slot < 9; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            class_9280 data = stack.method_58694(class_9334.field_49637);
            if (data == null) {
                continue;
            }
            // The flag written by fire() is reset to false once 3 ticks have passed without a
            // shot, so a steady stream of shots keeps it set.
            if (Boolean.TRUE.equals(data.method_65365(0))
                && age - lastFire >= 3) {
                stack.method_57379(
                    class_9334.field_49637,
                    new class_9280(List.of(), List.of(false), List.of(), List.of())
                );
            }
        }
        // Singularity pull. Mobs inside the 6-block box that are also within 36 (6 squared) of the
        // center and in line of sight get a velocity of 0.4 toward the center, every tick until
        // pullUntil.
        if (pullCenter != null && age < pullUntil) {
            for (DoomMonsterEntity mob : targets(new class_238(pullCenter, pullCenter).method_1014(6))) {
                if (mob.method_5707(pullCenter) < 36 && visible(pullCenter, mob.method_33571())) {
                    class_243 force = pullCenter.method_1020(mob.method_73189()).method_1029().method_1021(0.4);
                    mob.method_18799(force);
                }
            }
        }
        // Orbital Saw runs only while the player is using a held melee weapon. Blades advance 18
        // degrees per tick, so one full orbit takes 20 ticks, and the three blades stay 120
        // degrees apart at radius 3.
        if (has(Augment.ORBITAL_SAW) && player.method_6115() && isMeleeWeapon(DoomWeapons.from(player.method_6047()))) {
            for (int blade = 0; blade < 3; blade++) {
                double angle = Math.toRadians(age * 18 + blade * 120);
                class_243 center = player.method_73189().method_1031(Math.cos(angle) * 3, 0.8, Math.sin(angle) * 3);
                if (orbitals[blade] == null || orbitals[blade].method_31481()) {
                    orbitals[blade] = DoomPlayerProjectile.create(
                        run,
                        DoomPlayerProjectile.Kind.SAW,
                        center,
                        class_243.field_1353,
                        0,
                        0,
                        3,
                        true,
                        0
                    );
                }
                // Moves the projectile to the blade's new orbit point on every tick, including the
                // tick it is created.
                orbitals[blade].refreshOrbit(center);
                // Saw damage is applied every 10 ticks to live mobs within 0.85 of each blade that
                // the player can see. It uses 3 times the melee multiplier and can chain.
                if (age % 10 == 0) {
                    for (DoomMonsterEntity mob : targets(new class_238(center, center).method_1014(0.85))) {
                        if (visible(player.method_33571(), mob.method_5829().method_1005())) {
                            hit(mob, 3F * damageMultiplier(true), true, true);
                        }
                    }
                }
            }
        }
    }

    private static boolean isMeleeWeapon(DoomWeapons.Weapon weapon) {
        return weapon != null && melee(weapon);
    }

    /**
     * Runs once per mob death. Kill procs (Corpse Burst, Kill Barrier, Ammo Frenzy) fire only for
     * primary kills during live play; secondary kills are excluded so bursts cannot set off more
     * bursts. The stack gains after that apply to every kill.
     */
    public void onKill(class_1309 mob, int doomType) {
        boolean secondaryKill = secondary || burstKills.remove(mob.method_5667());
        class_3222 killer = run.player();
        if (!secondaryKill && killer != null && run.ready() && !run.lobby() && !run.protectedPhase()) {
            // Corpse Burst has its own cooldown, so kills that land inside it are simply skipped.
            if (has(Augment.CORPSE_BURST) && age >= nextBurst) {
                nextBurst = age + (long)p(Augment.CORPSE_BURST, "cooldown_ticks");
                corpseBurst(mob);
            }
            // Counts kills up to the configured threshold, then resets to 0 and triggers a
            // barrier. With kills=5, every fifth primary kill triggers one.
            if (has(Augment.KILL_BARRIER) && ++barrierKills >= (int)p(Augment.KILL_BARRIER, "kills")) {
                barrierKills = 0;
                barrier(killer);
            }
            // Frenzy counting pauses while a frenzy is active. A fresh window opens on the first
            // counted kill, and the count resets once age passes the window end. Reaching the kill
            // threshold inside the window starts the frenzy.
            if (has(Augment.AMMO_FRENZY) && age >= frenzyUntil) {
                if (age > frenzyWindow) {
                    frenzyKills = 0;
                }
                if (frenzyKills == 0) {
                    frenzyWindow = age + (long)p(Augment.AMMO_FRENZY, "window_ticks");
                }
                if (++frenzyKills >= (int)p(Augment.AMMO_FRENZY, "kills")) {
                    frenzyKills = 0;
                    frenzyUntil = age + (long)p(Augment.AMMO_FRENZY, "duration_ticks");
                    sound(class_3417.field_14970, 0.8F, 0.8F);
                }
            }
        }
        if (has(Augment.MOMENTUM)) {
            momentum = Math.min(5, momentum + 1);
            lastKill = age;
            run.refreshPlayerModifiers();
        }
        // The remove runs on every kill, so stale melee marks are consumed even without Execution.
        // Execution caps at 40 stacks, which is +10 melee damage at 0.25 each.
        boolean meleeKill = meleeKills.remove(mob.method_5667());
        if (has(Augment.EXECUTION) && meleeKill) {
            execution = Math.min(40, execution + 1);
        }
        // Takes enemyHealth() before and after adding a soul and passes the ratio, so live enemies
        // are rescaled by one step. For example, with 0.02 per soul at 10 souls the ratio is 1.22
        // / 1.2, about 1.0167.
        if (has(Augment.SOUL_ENGINE)) {
            double previous = enemyHealth();
            souls++;
            run.scaleEnemyHealth(enemyHealth() / previous);
        }
        // Refunds ammo for the held weapon if it has an ammo cost. Kills whose doomType is in the
        // listed set return 3, all others return 1.
        if (has(Augment.SALVAGE)) {
            DoomWeapons.Weapon w = DoomWeapons.from(run.player().method_6047());
            if (w != null && w.cost > 0) {
                run.recoverAmmo(w.ammo, Set.of(3003, 3005, 16, 7).contains(doomType) ? 3 : 1);
            }
        }
    }

    /**
     * Entry point for one trigger pull. Gates are checked first, then ammo is spent, then the
     * cooldown is set, then damage is built up through augment multipliers, and finally the shot
     * is emitted now or queued, along with echo, rear and pierce extras.
     */
    public void fire(DoomWeapons.Weapon weapon) {
        class_3222 player = run.player();
        if (player == null || !run.ready() || run.protectedPhase() || run.lobby() || !run.unlocked(weapon)
            || age < nextFire || age < overheatUntil) {
            return;
        }
        if (run.challenge() == RunMode.Challenge.MELEE_ONLY && !melee(weapon)) {
            player.method_7353(class_2561.method_43471("message.ralnerex.melee_only"), true);
            return;
        }
        // Plasma fires only once method_6048 on the player reaches the tuned charge_ticks (24 by
        // default). Below that it returns before any ammo is spent.
        if (weapon == DoomWeapons.Weapon.PLASMA
                && player.method_6048() < WeaponTuning.value(WeaponTuning.living(weapon), "charge_ticks", 24.0)) {
            return;
        }
        boolean frenzy = has(Augment.AMMO_FRENZY) && age < frenzyUntil;
        // During an active frenzy shots cost nothing. A failed spend blocks retries for 8 ticks.
        if (!run.spendAmmo(weapon, frenzy ? 0 : weapon.cost, true)) {
            nextFire = age + 8;
            return;
        }
        // Each Haste rank cuts the cooldown by 15% multiplicatively. Plasma is then forced to 4,
        // rocket and chaingun take their tuned cooldown_ticks, Long Arm raises the melee floor to
        // 10, and Singularity raises the ranged floor to 30.
        double cooldown = weapon.cooldown * Math.pow(0.85, run.rank(Augment.HASTE));
        if (weapon == DoomWeapons.Weapon.PLASMA) {
            cooldown = 4;
        }
        if (weapon == DoomWeapons.Weapon.ROCKET || weapon == DoomWeapons.Weapon.CHAINGUN) {
            cooldown = WeaponTuning.value(WeaponTuning.living(weapon), "cooldown_ticks", cooldown);
        }
        if (has(Augment.LONG_ARM) && melee(weapon)) {
            cooldown = Math.max(cooldown, 10);
        }
        if (has(Augment.SINGULARITY) && !melee(weapon)) {
            cooldown = Math.max(cooldown, 30);
        }
        // Speed divides the cooldown, rounded up, with a minimum of 1 tick. Example: cooldown 10
        // with Haste 2 gives 7.225; momentum 5 (1.25) times fever 10 (1.4) gives 1.75; 7.225 /
        // 1.75 rounds up to 5 ticks.
        double speed = (1 + momentum * 0.05) * (1 + fever * 0.04) * (has(Augment.OVERDRIVE) ? 2 : 1)
            * (frenzy ? p(Augment.AMMO_FRENZY, "attack_speed_mult") : 1);
        nextFire = age + Math.max(1, (int)Math.ceil(cooldown / speed));
        lastFire = age;
        if (has(Augment.FEVER)) {
            fever = Math.min(20, fever + 1);
        }
        // Overdrive adds 8 heat per shot, so the 13th shot from zero reaches the 100 cap. That
        // starts a 60-tick overheat lockout and costs 2 health, though health is never set below
        // 1.
        if (has(Augment.OVERDRIVE)) {
            heat = Math.min(100, heat + 8);
            if (heat >= 100) {
                overheatUntil = age + 60;
                player.method_6033(Math.max(1.0F, player.method_6032() - 2));
                player.method_7353(class_2561.method_43471("message.ralnerex.overheat"), true);
            }
        }
        run.wakeEnemies();
        class_243 start = player.method_33571();
        class_243 look = player.method_5828(1.0F);
        // Sets the held stack's flag to true; tick() turns it back off 3 ticks after firing stops.
        player.method_6047().method_57379(
            class_9334.field_49637,
            new class_9280(List.of(), List.of(true), List.of(), List.of())
        );
        float damage = baseDamage(weapon) * damageMultiplier(melee(weapon));
        if (melee(weapon)) {
            damage += execution * 0.25F;
        }
        // Snapshot before the Static Charge, Steady Aim and Rear Guard multipliers. The scale
        // ratios below carry those multipliers into the Long Arm shock, which recomputes its own
        // base damage.
        float pre = damage;
        boolean aimed = false;
        if (has(Augment.STATIC_CHARGE)) {
            // Every Nth shot (N = "every") is charged with the charged multiplier; the shots in
            // between use the normal multiplier.
            if (++staticCount >= (int)p(Augment.STATIC_CHARGE, "every")) {
                staticCount = 0;
                damage *= (float)p(Augment.STATIC_CHARGE, "charged_mult");
                class_243 s = start.method_1019(look);
                run.world.method_65096(class_2398.field_29644, s.field_1352, s.field_1351, s.field_1350, 16, 0.3, 0.3, 0.3, 0.15);
                sound(
                    class_3417.field_23116,
                    0.6F,
                    1.8F
                );
            } else {
                damage *= (float)p(Augment.STATIC_CHARGE, "normal_mult");
            }
        }
        if (has(Augment.STEADY_AIM)) {
            // A charged Steady Aim shot consumes the stillness counter, so the player has to hold
            // still again for the next one.
            if (stillTicks >= (int)p(Augment.STEADY_AIM, "charge_ticks")) {
                aimed = true;
                stillTicks = 0;
                damage *= (float)p(Augment.STEADY_AIM, "charged_mult");
            } else {
                damage *= (float)p(Augment.STEADY_AIM, "uncharged_mult");
            }
        }
        // The rear shot's damage is taken from the already-boosted front damage before Rear
        // Guard's front multiplier is applied.
        float rear = damage * (float)p(Augment.REAR_GUARD, "rear_damage_mult");
        if (has(Augment.REAR_GUARD)) {
            damage *= (float)p(Augment.REAR_GUARD, "front_damage_mult");
        }
        float scale = pre > 0 ? damage / pre : 1;
        float rearScale = pre > 0 ? rear / pre : 1;
        effect(weapon, start, start.method_1019(look), 0);
        // A plain rocket is queued to launch 6 ticks later. Close Quarters or Singularity turn it
        // into a wave instead, so it goes through emit() right away.
        if (weapon == DoomWeapons.Weapon.ROCKET && !has(Augment.CLOSE_QUARTERS) && !has(Augment.SINGULARITY)) {
            delayed.add(new Delayed(age + 6, weapon, start, look, damage, false, scale));
        } else {
            emit(weapon, start, look, damage, false, scale);
        }
        if (has(Augment.ECHO)) {
            // Echo repeats the same shot 10 ticks later at 70% damage and 70% shock scale, and
            // pays its ammo when it goes off.
            delayed.add(new Delayed(age + 10, weapon, start, look, damage * 0.7F, true, scale * 0.7F));
        }
        // The rear copy is fired as an echo, so it does not get split-shot waves or a radial burst
        // of its own.
        if (has(Augment.REAR_GUARD) && (melee(weapon) || !has(Augment.SINGULARITY))) {
            emit(weapon, start, look.method_1021(-1.0), rear, true, rearScale);
        }
        if (aimed) {
            pierce(start, look, melee(weapon), damage * (float)p(Augment.STEADY_AIM, "pierce_mult"));
        }
        // Cap of 32 pending shots; the dropped entry is the one due soonest, not the newest.
        if (delayed.size() > 32) {
            delayed.remove();
        }
    }

    private float baseDamage(DoomWeapons.Weapon w) {
        return switch (w) {
            case FIST -> 2.5F;
            case CHAINSAW -> 2;
            case PISTOL -> 2;
            case SHOTGUN -> 2.5F;
            case BFG -> 14;
            case CHAINGUN, PLASMA, ROCKET -> (float)WeaponTuning.value(WeaponTuning.living(w), "damage", 2.0);
        };
    }

    /**
     * Convenience overload: echoes default to a 0.7 shock scale and primary shots to 1.
     */
    private void emit(DoomWeapons.Weapon w, class_243 start, class_243 look, float damage, boolean echo) {
        emit(w, start, look, damage, echo, echo ? 0.7F : 1);
    }

    /**
     * Routes a shot by mode. Ranged weapons with Close Quarters or Singularity become waves. Melee
     * becomes a short trace plus an optional Long Arm shock. Everything else spawns count
     * projectiles or traces spread across a horizontal fan. Non-echo shots also try the
     * Omnidirectional radial burst.
     */
    private void emit(DoomWeapons.Weapon w, class_243 start, class_243 look, float damage, boolean echo, float shockScale) {
        if (!run.ready() || run.lobby()) {
            return;
        }
        boolean melee = melee(w);
        if (!melee && (has(Augment.CLOSE_QUARTERS) || has(Augment.SINGULARITY))) {
            // Split Shot triples the waves at 60% damage each, with 8 degrees between them. Echoes
            // never split.
            int waves = !echo && has(Augment.SPLIT_SHOT) ? 3 : 1;
            if (waves > 1) {
                damage *= 0.6F;
            }
            if (has(Augment.OMNIDIRECTIONAL)) {
                damage *= 0.7F;
            }
            for (int i = 0; i < waves; i++) {
                wave(
                    w,
                    start,
                    look.method_1024((float)Math.toRadians((i - (waves - 1) / 2.0) * 8)),
                    damage
                );
            }
            if (!echo) {
                radial(start, damage);
            }
            return;
        }
        if (melee) {
            // Long Arm and Orbital Saw trade direct melee damage for their extra attacks. Long Arm
            // takes precedence when both are owned.
            float direct = damage * (has(Augment.LONG_ARM) ? 0.6F : has(Augment.ORBITAL_SAW) ? 0.5F : 1);
            trace(start, look, w.range, direct, true, false, w);
            if (has(Augment.LONG_ARM)) {
                longArmShock(start, look, echo, shockScale);
            }
            sound(
                w == DoomWeapons.Weapon.FIST
                    ? class_3417.field_15134
                    : class_3417.field_17710,
                0.6F,
                w == DoomWeapons.Weapon.FIST ? 1.4F : 0.75F
            );
            return;
        }
        // Shotgun pellets grow by 2 per Multishot rank, BFG fires 3 rockets, and all other weapons
        // fire 1.
        int count = w == DoomWeapons.Weapon.SHOTGUN
            ? w.pellets + 2 * run.rank(Augment.MULTISHOT)
            : w == DoomWeapons.Weapon.BFG ? 3 : 1;
        if (!echo && has(Augment.SPLIT_SHOT)) {
            count += 2;
            damage *= 0.6F;
        }
        if (has(Augment.OMNIDIRECTIONAL)) {
            damage *= 0.7F;
        }
        // Offsets are centered on count: 5 shotgun pellets land at -13.6, -6.8, 0, 6.8 and 13.6
        // degrees. At most 15 are fired.
        for (int i = 0; i < Math.min(15, count); i++) {
            double angle = (i - (count - 1) / 2.0)
                * (w == DoomWeapons.Weapon.SHOTGUN ? 6.8 : 8);
            class_243 direction = look.method_1024((float)Math.toRadians(angle));
            switch (w) {
                case BFG:
                    firework(start, direction, damage);
                    break;
                case CHAINGUN:
                    // Chaingun bullets get a small random jitter, slightly less vertical than
                    // horizontal, before the direction goes to method_1029.
                    direction = direction.method_1031(
                            (random.nextDouble() - 0.5) * 0.035,
                            (random.nextDouble() - 0.5) * 0.025,
                            (random.nextDouble() - 0.5) * 0.035
                        )
                        .method_1029();
                    projectile(
                        DoomPlayerProjectile.Kind.EGG,
                        start,
                        direction.method_1021(2.2),
                        damage,
                        0.03,
                        60,
                        false,
                        has(Augment.RICOCHET) ? 1 : 0
                    );
                    break;
                case PLASMA:
                    trace(
                        start,
                        direction,
                        WeaponTuning.value(WeaponTuning.living(w), "range", 24.0),
                        damage,
                        false,
                        has(Augment.RICOCHET),
                        w
                    );
                    break;
                case ROCKET:
                    projectile(
                        DoomPlayerProjectile.Kind.TNT,
                        start,
                        direction.method_1021(1.1).method_1031(0, 0.22, 0),
                        damage,
                        0.04,
                        40,
                        false,
                        has(Augment.RICOCHET) ? 1 : 0
                    );
                    break;
                default:
                    projectile(
                        DoomPlayerProjectile.Kind.ARROW,
                        start,
                        direction.method_1021(2.6),
                        damage,
                        0.012,
                        40,
                        false,
                        has(Augment.RICOCHET) ? 1 : 0
                    );
                    break;
            }
        }
        if (w == DoomWeapons.Weapon.CHAINGUN) {
            sound(class_3417.field_15219, 0.35F, 1.5F);
        } else if (w == DoomWeapons.Weapon.PLASMA) {
            // The plasma sound plays only when age mod 12 is below 4, so rapid plasma fire sounds
            // on about a third of ticks.
            if (age % 12 < 4) {
                sound(class_3417.field_15045, 0.3F, 1.5F);
            }
        } else if (w == DoomWeapons.Weapon.ROCKET) {
            sound(class_3417.field_15079, 0.6F, 1.2F);
        } else if (w == DoomWeapons.Weapon.PISTOL) {
            sound(class_3417.field_14711, 0.6F, 1.1F);
            sound(class_3417.field_14962, 0.4F, 1.2F);
        } else {
            sound(
                class_3417.field_15187,
                0.7F,
                w == DoomWeapons.Weapon.BFG ? 0.6F : 0.9F
            );
        }
        if (!echo) {
            radial(start, damage);
        }
    }

    /**
     * Shock damage is recomputed from a melee base of 4 and scaled by the shot's damage ratio; a
     * negative scale is clamped to 0. Split Shot and Omnidirectional apply the same reductions as
     * in emit().
     */
    private void longArmShock(class_243 start, class_243 look, boolean echo, float shockScale) {
        float shock = 4F * damageMultiplier(true) * Math.max(0, shockScale);
        int waves = !echo && has(Augment.SPLIT_SHOT) ? 3 : 1;
        if (waves > 1) {
            shock *= 0.6F;
        }
        if (has(Augment.OMNIDIRECTIONAL)) {
            shock *= 0.7F;
        }
        int bounces = has(Augment.RICOCHET) ? 1 : 0;
        for (int i = 0; i < waves; i++) {
            projectile(
                DoomPlayerProjectile.Kind.SHOCK,
                start,
                look.method_1024((float)Math.toRadians((i - (waves - 1) / 2.0) * 8)).method_1021(1.2),
                shock,
                0,
                10,
                true,
                bounces
            );
        }
        if (!echo) {
            radial(start, shock);
        }
    }

    /**
     * Eight shocks 45 degrees apart, at most once per 20 ticks. The damage divides out the 0.7
     * Omnidirectional reduction already applied upstream before taking 35%, so a shot built at 20
     * before that reduction sends 7 per shock.
     */
    private void radial(class_243 start, float damage) {
        if (has(Augment.OMNIDIRECTIONAL) && age >= nextRadial) {
            nextRadial = age + 20;
            for (int i = 0; i < 8; i++) {
                class_243 d = new class_243(Math.sin(i * Math.PI / 4), 0, Math.cos(i * Math.PI / 4));
                projectile(
                    DoomPlayerProjectile.Kind.SHOCK,
                    start,
                    d.method_1021(1.2),
                    damage / 0.7F * 0.35F,
                    0,
                    8,
                    false,
                    0
                );
            }
        }
    }

    private void projectile(
        DoomPlayerProjectile.Kind kind,
        class_243 start,
        class_243 velocity,
        float damage,
        double gravity,
        int life,
        boolean melee,
        int bounces
    ) {
        // Shared cap of 256 tracked projectiles; new ones are dropped silently once it is reached.
        if (run.projectileCount() >= 256) {
            return;
        }
        DoomPlayerProjectile.create(run, kind, start, velocity, damage, gravity, life, melee, bounces);
    }

    /**
     * BFG rockets are built from a firework stack carrying 7 identical stars. Their damage travels
     * in a tag as damage divided by the BFG base of 14, so an unboosted shot is tagged with 1.0.
     */
    private void firework(class_243 start, class_243 direction, float damage) {
        if (run.projectileCount() >= 256) {
            return;
        }
        class_9283 star = new class_9283(
            class_9283.class_1782.field_7977,
            IntList.of(0xFF5544, 0xFFDC75),
            IntList.of(0xFFFFFF),
            true,
            true
        );
        class_1799 stack = new class_1799(class_1802.field_8639);
        stack.method_57379(class_9334.field_49616,
            new class_9284(3, Collections.nCopies(7, star)));
        class_1671 rocket = new class_1671(
            run.world,
            stack,
            run.player(),
            start.field_1352,
            start.field_1351,
            start.field_1350,
            true
        );
        rocket.method_5780("ralnerex_player_projectile");
        rocket.method_5780("nb_damage:" + damage / 14);
        if (has(Augment.RICOCHET)) {
            rocket.method_5780("nb_ricochet");
        }
        rocket.method_7485(direction.field_1352, direction.field_1351, direction.field_1350, 1.8F, 0);
        run.world.method_8649(rocket);
        run.trackProjectile(rocket);
    }

    /**
     * Hitscan. The ray is clipped at the first block, and the nearest mob whose slightly expanded
     * box the segment crosses takes the hit. method_1025 yields squared distances here, as the
     * sqrt below shows.
     */
    private void trace(
        class_243 start,
        class_243 look,
        double range,
        float damage,
        boolean melee,
        boolean bounce,
        DoomWeapons.Weapon w
    ) {
        class_3222 player = run.player();
        class_243 end = start.method_1019(look.method_1021(range));
        class_3965 wall = run.world.method_17742(new class_3959(
            start,
            end,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ));
        // A result type other than field_1333 counts as a wall hit, and the trace ends at that
        // point.
        if (wall.method_17783() != class_239.class_240.field_1333) {
            end = wall.method_17784();
        }
        class_1309 victim = null;
        double nearest = start.method_1025(end);
        class_243 impact = end;
        for (DoomMonsterEntity mob : targets(new class_238(start, end).method_1014(0.3))) {
            Optional<class_243> hit = mob.method_5829().method_1014(0.1).method_992(start, end);
            if (hit.isPresent() && start.method_1025(hit.get()) < nearest) {
                nearest = start.method_1025(hit.get());
                victim = mob;
                impact = hit.get();
            }
        }
        if (victim != null) {
            hit(victim, damage, melee, true);
        }
        if (w == DoomWeapons.Weapon.PLASMA) {
            effect(w, start, impact, 5);
        } else {
            run.world.method_65096(class_2398.field_11205, impact.field_1352, impact.field_1351, impact.field_1350, 3, 0.1, 0.1, 0.1, 0);
        }
        // A miss that ends on a wall may bounce once. The direction is mirrored across the face
        // normal (look minus twice its normal component), the start is nudged 0.03 off the wall,
        // the range left is what was not traveled, and damage drops to 65%. The bounced trace
        // passes false, so it never bounces again.
        if (victim == null && bounce
            && wall.method_17783() != class_239.class_240.field_1333) {
            class_243 n = class_243.method_24954(wall.method_17780().method_62675());
            trace(
                end.method_1019(n.method_1021(0.03)),
                look.method_1020(n.method_1021(2 * look.method_1026(n))),
                Math.max(0, range - Math.sqrt(nearest)),
                damage * 0.65F,
                false,
                false,
                w
            );
        }
    }

    /**
     * Without Singularity, this is a 4-block cone of about 35 degrees in front of start that
     * knocks mobs back. With Singularity, the center moves 8 blocks ahead (stopped 0.1 short of
     * any wall), covers a 6-block sphere, pulls mobs inward, and arms the 20-tick pull in tick().
     */
    private void wave(DoomWeapons.Weapon w, class_243 start, class_243 look, float damage) {
        boolean singular = has(Augment.SINGULARITY);
        class_243 center = singular ? start.method_1019(look.method_1021(8)) : start;
        if (singular) {
            class_3965 wall = run.world.method_17742(new class_3959(
                start,
                center,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                run.player()
            ));
            if (wall.method_17783() != class_239.class_240.field_1333) {
                center = wall.method_17784().method_1020(look.method_1021(0.1));
            }
        }
        double radius = singular ? 6 : 4;
        boolean struck = false;
        for (DoomMonsterEntity mob : targets(new class_238(center, center).method_1014(radius))) {
            class_243 delta = mob.method_5829().method_1005().method_1020(start);
            if (!visible(start, mob.method_5829().method_1005())
                || !singular && delta.method_1029().method_1026(look) < Math.cos(Math.toRadians(35))
                || !singular && delta.method_1033() > 4
                || singular && mob.method_5707(center) > 36) {
                continue;
            }
            hit(mob, damage * (singular ? 1.4F : 1.3F), false, true);
            struck = true;
            class_243 push = singular
                ? center.method_1020(mob.method_73189()).method_1029().method_1021(0.4)
                : delta.method_1029().method_1021(1);
            mob.method_5762(push.field_1352, 0.1, push.field_1350);
        }
        // A cone wave that hits at least one mob grants 40 ticks of the 0.75 incoming-damage
        // reduction.
        if (struck && !singular) {
            defenseUntil = age + 40;
        }
        if (singular) {
            pullCenter = center;
            pullUntil = age + 20;
        }
        run.world.method_65096(
            singular ? class_2398.field_11214 : class_2398.field_11227,
            center.field_1352,
            center.field_1351,
            center.field_1350,
            8,
            0.8,
            0.6,
            0.8,
            0.04
        );
        sound(
            singular ? class_3417.field_14879 : class_3417.field_14706,
            0.6F,
            1
        );
    }

    /**
     * Single damage funnel. Dead targets and non-positive damage are ignored. If the world rejects
     * the damage, nothing else happens: no melee kill mark, no life steal and no chaining.
     */
    public void hit(class_1309 mob, float damage, boolean melee, boolean chain) {
        if (!mob.method_5805() || damage <= 0) {
            return;
        }
        float before = mob.method_6032();
        mob.field_6008 = 0;
        if (!mob.method_64397(
            run.world,
            run.player().method_48923().method_48802(run.player()),
            damage
        )) {
            return;
        }
        if (melee && !mob.method_5805()) {
            meleeKills.add(mob.method_5667());
        }
        // Life steal is 20% of the damage actually absorbed, using remaining health when it is
        // smaller, capped at 3. For example, 20 damage into 5 health heals 1.
        if (melee && has(Augment.VAMPIRIC_EDGE)) {
            run.player().method_6025(Math.min(3, Math.min(before, damage) * 0.2F));
        }
        if (chain) {
            chainFrom(mob, damage);
        }
    }

    /**
     * Chain Lightning jumps to up to 3 of the nearest live mobs within 5 blocks that have line of
     * sight, at half damage. Those jumps do not chain further. It then has an 8-tick cooldown,
     * which is spent even when there are no candidates.
     */
    public void chainFrom(class_1309 mob, float damage) {
        if (!has(Augment.CHAIN_LIGHTNING) || age < nextChain) {
            return;
        }
        nextChain = age + 8;
        List<DoomMonsterEntity> candidates = targets(mob.method_5829().method_1014(5));
        candidates.remove(mob);
        candidates.sort(Comparator.comparingDouble(mob::method_5858));
        int count = 0;
        for (DoomMonsterEntity target : candidates) {
            if (target.method_5858(mob) > 25
                || !visible(mob.method_33571(), target.method_33571())) {
                continue;
            }
            hit(target, damage * 0.5F, false, false);
            run.world.method_65096(
                class_2398.field_29644,
                target.method_23317(),
                target.method_23320(),
                target.method_23321(),
                5,
                0.2,
                0.2,
                0.2,
                0.03
            );
            if (++count >= 3) {
                return;
            }
        }
    }

    /**
     * Area damage falls off linearly and reaches 0 only beyond radius + 1. Damage 20 with radius 4
     * at distance 2 deals 20 × (1 − 2/5) = 12. The player takes the same falloff scaled by self.
     * This method needs a live player.
     */
    public void explode(class_243 center, float damage, double radius, double self) {
        for (DoomMonsterEntity mob : targets(new class_238(center, center).method_1014(radius))) {
            double distance = mob.method_5829().method_1005().method_1022(center);
            if (distance < radius
                && visible(center, mob.method_5829().method_1005())) {
                hit(mob, (float)(damage * (1 - distance / (radius + 1))), false, true);
            }
        }
        class_3222 player = run.player();
        double d = player.method_73189().method_1022(center);
        if (d < radius && visible(center, player.method_33571())) {
            player.method_64397(
                run.world,
                player.method_48923().method_48819(null, player),
                (float)(damage * self * (1 - d / (radius + 1)))
            );
        }
        run.world.method_65096(class_2398.field_11236, center.field_1352, center.field_1351, center.field_1350, 1, 0, 0, 0, 0);
        run.world.method_43128(
            null,
            center.field_1352,
            center.field_1351,
            center.field_1350,
            class_3417.field_15152.comp_349(),
            class_3419.field_15248,
            0.8F,
            0.9F
        );
    }

    /**
     * Marks the mob in burstKills and sets secondary while hitting, so a kill it causes skips kill
     * procs. The previous flag is restored in finally, which keeps nested calls correct. A
     * survivor's mark is removed right away.
     */
    private void secondaryHit(class_1309 mob, float dmg) {
        if (!mob.method_5805() || dmg <= 0 || run.player() == null) {
            return;
        }
        UUID id = mob.method_5667();
        if (burstKills.size() >= 64) {
            burstKills.clear();
        }
        burstKills.add(id);
        boolean prev = secondary;
        secondary = true;
        try {
            hit(mob, dmg, false, false);
        } finally {
            secondary = prev;
        }
        if (mob.method_5805()) {
            burstKills.remove(id);
        }
    }

    /**
     * Live mobs within a true sphere of radius r that are visible from c, sorted nearest first.
     * The result is trimmed to max as a fresh list.
     */
    private List<DoomMonsterEntity> nearestVisible(class_243 c, double r, int max) {
        List<DoomMonsterEntity> list = targets(new class_238(c, c).method_1014(r));
        list.removeIf(m -> m.method_5829().method_1005().method_1025(c) > r * r
            || !visible(c, m.method_5829().method_1005()));
        list.sort(
            (a, b) -> Double.compare(
                a.method_5829().method_1005().method_1025(c),
                b.method_5829().method_1005().method_1025(c)
            )
        );
        return list.size() > max ? new ArrayList<>(list.subList(0, max)) : list;
    }

    /**
     * Damages up to min(6, max_targets) visible mobs near the corpse. The player takes self_damage
     * when within self_radius of the corpse and in line of sight.
     */
    private void corpseBurst(class_1309 dead) {
        class_3222 player = run.player();
        if (player == null) {
            return;
        }
        class_243 c = dead.method_5829().method_1005();
        double r = p(Augment.CORPSE_BURST, "radius");
        int max = Math.min(6, (int)p(Augment.CORPSE_BURST, "max_targets"));
        float dmg = (float)(p(Augment.CORPSE_BURST, "damage") * damageMultiplier(false));
        for (DoomMonsterEntity m : nearestVisible(c, r, max)) {
            if (m != dead) {
                secondaryHit(m, dmg);
            }
        }
        double sr = p(Augment.CORPSE_BURST, "self_radius");
        if (player.method_73189().method_1025(c) < sr * sr && visible(c, player.method_33571())) {
            player.method_64397(
                run.world,
                player.method_48923().method_48819(null, player),
                (float)p(Augment.CORPSE_BURST, "self_damage")
            );
        }
        run.world.method_65096(class_2398.field_11236, c.field_1352, c.field_1351, c.field_1350, 1, 0, 0, 0, 0);
        run.world.method_43128(
            null,
            c.field_1352,
            c.field_1351,
            c.field_1350,
            class_3417.field_15152.comp_349(),
            class_3419.field_15248,
            0.6F,
            1.3F
        );
    }

    /**
     * Absorption is raised toward the cap but never lowered. With cap 8, current 6 and add 4 the
     * result is 8; current 10 stays 10.
     */
    private void barrier(class_3222 player) {
        float cur = player.method_6067();
        float cap = (float)p(Augment.KILL_BARRIER, "max_absorption");
        player.method_6073(
            Math.max(
                cur,
                Math.min(
                    cap,
                    cur + (float)p(Augment.KILL_BARRIER, "absorption")
                )
            )
        );
        class_243 c = player.method_73189();
        double r = p(Augment.KILL_BARRIER, "radius");
        double kb = p(Augment.KILL_BARRIER, "knockback");
        int max = Math.min(6, (int)p(Augment.KILL_BARRIER, "max_targets"));
        float dmg = (float)(p(Augment.KILL_BARRIER, "damage") * damageMultiplier(false));
        for (DoomMonsterEntity m : nearestVisible(player.method_33571(), r, max)) {
            secondaryHit(m, dmg);
            class_243 d = m.method_73189().method_1020(c);
            // Knockback is horizontal only. A mob standing almost exactly on the player gets a
            // fixed direction of (0, 0, 1) in place of a zero vector.
            d = d.method_1027() < 1e-4
                ? new class_243(0, 0, 1)
                : new class_243(d.field_1352, 0, d.field_1350).method_1029();
            if (m.method_5805()) {
                m.method_5762(d.field_1352 * kb, 0.25, d.field_1350 * kb);
            }
        }
        run.world.method_65096(class_2398.field_11220, c.field_1352, c.field_1351 + 1, c.field_1350, 24, r * 0.4, 0.4, r * 0.4, 0.2);
        sound(class_3417.field_14931, 0.5F, 1.4F);
    }

    /**
     * Charged Steady Aim bonus: a secondary ray (8 blocks for melee, tuned range otherwise)
     * clipped at walls, which hits up to min(4, pierce_targets) crossed mobs nearest first.
     */
    private void pierce(class_243 start, class_243 look, boolean melee, float dmg) {
        class_3222 player = run.player();
        if (player == null || dmg <= 0) {
            return;
        }
        double range = melee ? 8 : p(Augment.STEADY_AIM, "pierce_range");
        class_243 far = start.method_1019(look.method_1029().method_1021(range));
        class_3965 wall = run.world.method_17742(new class_3959(
            start,
            far,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            player
        ));
        class_243 end = wall.method_17783() != class_239.class_240.field_1333
            ? wall.method_17784()
            : far;
        List<DoomMonsterEntity> list = targets(new class_238(start, end).method_1014(0.5));
        list.removeIf(m -> m.method_5829().method_1014(0.3).method_992(start, end).isEmpty());
        list.sort(
            Comparator.comparingDouble(m -> m.method_5707(start))
        );
        int max = Math.min(4, (int)p(Augment.STEADY_AIM, "pierce_targets"));
        int n = 0;
        for (DoomMonsterEntity m : list) {
            if (n++ >= max) {
                break;
            }
            secondaryHit(m, dmg);
        }
        class_243 mid = start.method_1019(end).method_1021(0.5);
        run.world.method_65096(
            class_2398.field_11207,
            mid.field_1352,
            mid.field_1351,
            mid.field_1350,
            12,
            Math.abs(end.field_1352 - start.field_1352) * 0.25,
            0.05,
            Math.abs(end.field_1350 - start.field_1350) * 0.25,
            0
        );
    }

    /**
     * Live monsters in the box, copied into a new ArrayList so callers can remove and sort without
     * touching the world's result.
     */
    private List<DoomMonsterEntity> targets(class_238 bounds) {
        return new ArrayList<>(
            run.world.method_8390(
                DoomMonsterEntity.class,
                bounds,
                mob -> mob.method_5805()
            )
        );
    }

    /**
     * True when the block ray between the two points reports the field_1333 type, the same type
     * trace() treats as no wall.
     */
    private boolean visible(class_243 a, class_243 b) {
        return run.world.method_17742(new class_3959(
            a,
            b,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            run.player()
        )).method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Plays at the player's position, so it needs a live player.
     */
    private void sound(class_3414 event, float volume, float pitch) {
        class_3222 p = run.player();
        run.world.method_43128(
            null,
            p.method_23317(),
            p.method_23318(),
            p.method_23321(),
            event,
            class_3419.field_15248,
            volume,
            pitch
        );
    }

    private void effect(
        DoomWeapons.Weapon weapon,
        class_243 start,
        class_243 end,
        int beamTicks
    ) {
        // The serial increments on every effect sent, giving each payload a distinct sequence
        // number. beamTicks is 0 for muzzle flashes and 5 for plasma impacts.
        ServerPlayNetworking.send(
            run.player(),
            new WeaponEffectPayload(
                weapon.ordinal(),
                serial++,
                start,
                end,
                beamTicks
            )
        );
    }

    /**
     * A queued shot due at tick `at`. echo marks a copy that pays ammo when it launches, and
     * shockScale carries the damage ratio through to the Long Arm shock.
     */
    private record Delayed(
        long at,
        DoomWeapons.Weapon weapon,
        class_243 start,
        class_243 direction,
        float damage,
        boolean echo,
        float shockScale
    ) {
    }
}
