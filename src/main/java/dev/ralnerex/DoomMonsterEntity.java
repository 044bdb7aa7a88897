/*
 * Drives a hostile mob whose attacks run on a synced clock stepped by DoomAttackTiming, keyed to
 * the DoomMonsters.Kind looked up from the entity's type. CombatGoal picks between approaching,
 * hovering and holding still, and calls startAttack when the target is visible and in range. The
 * entity tick then advances the clock, and each release callback applies melee damage, fires
 * hitscan pellets, launches a DoomMissileEntity or starts a charge. A charge is resolved every
 * tick by tickCharge until it hits something or collides. The renderer-facing getters read the
 * synced flags and the interpolated model walk values.
 */
package dev.ralnerex;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1588;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public final class DoomMonsterEntity extends class_1588 {
    /**
     * The clock is -1 while idle and 0 when an attack starts; only timing.advance moves it
     * forward, and a negative result ends the attack.
     */
    private static final class_2940<Integer> ATTACK_CLOCK = class_2945.method_12791(DoomMonsterEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> CHARGING = class_2945.method_12791(DoomMonsterEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> MELEE = class_2945.method_12791(DoomMonsterEntity.class, class_2943.field_13323);
    private int cooldown;
    private int attackStartedAge;
    /**
     * Release count and last tic are reset in startAttack and updated from the release callback in
     * the tick.
     */
    private int attackReleaseCount;
    private int lastReleaseTic = -1;
    private class_243 chargeVelocity = class_243.field_1353;
    /**
     * Target fixed when the attack starts, so a change of target mid-attack does not redirect
     * releases; it is cleared when the attack ends or is cancelled.
     */
    private class_1309 pendingTarget;
    /**
     * Accumulated horizontal travel and a 0..1 moving weight, each kept with its previous value so
     * the render side can interpolate between ticks.
     */
    private float modelDistance;
    private float previousModelDistance;
    private float modelMoving;
    private float previousModelMoving;

    public DoomMonsterEntity(class_1299<? extends DoomMonsterEntity> type, class_1937 world) {
        super(type, world);
        var kind = kind();
        // kind() can be null here, so the flying flag and the crossbow item are only set for
        // registered kinds.
        if (kind != null) {
            method_5875(kind.flying);
            if (kind.crossbow()) {
                method_5673(class_1304.field_6173, new class_1799(class_1802.field_8399));
            }
        }
        field_6194 = 0;
    }

    public DoomMonsters.Kind kind() {
        return DoomMonsters.kind(method_5864());
    }

    public int attackClock() {
        return field_6011.method_12789(ATTACK_CLOCK);
    }

    public int attackTicksLeft() {
        // Ceiling division by 7 turns the remaining clock units into game ticks, since attackPhase
        // advances 7 units per tick; for example a length of 40 units with the clock at 10 gives
        // (30 + 6) / 7 = 5. Math.max keeps the result at 1 or more while any attack runs, even
        // past its nominal length.
        return attackClock() < 0 ? 0 : Math.max(1, (kind().timing.lengthTics() * DoomAttackTiming.CLOCK_UNITS_PER_TIC - attackClock() + 6) / 7);
    }

    public float attackPhase(float delta) {
        return attackClock() < 0 ? -1.0f : kind().timing.phase(attackClock() + 7.0f * delta);
    }

    public int attackReleaseCount() {
        return attackReleaseCount;
    }

    public int lastReleaseTic() {
        return lastReleaseTic;
    }

    public boolean charging() {
        return field_6011.method_12789(CHARGING);
    }

    public boolean meleeAttack() {
        return field_6011.method_12789(MELEE);
    }

    public int attackDuration() {
        return kind().attackTicks;
    }

    public float modelDistance(float delta) {
        return class_3532.method_16439(delta, previousModelDistance, modelDistance);
    }

    public float modelMoving(float delta) {
        return class_3532.method_16439(delta, previousModelMoving, modelMoving);
    }

    public static class_5132.class_5133 attributes(DoomMonsters.Kind kind) {
        // Speed is 0.28 for melee-only kinds and 0.22 otherwise, the third value is 8 for BARON, 5
        // for melee-only kinds or LOST_SOUL, and 2 for the rest, and the last is 0.8 only when
        // health is 200 or more.
        return method_26918()
                .method_26868(class_5134.field_23716, kind.health)
                .method_26868(class_5134.field_23719, kind.meleeOnly() ? 0.28 : 0.22)
                .method_26868(class_5134.field_23721, kind == DoomMonsters.Kind.BARON ? 8.0 : kind.meleeOnly() || kind == DoomMonsters.Kind.LOST_SOUL ? 5.0 : 2.0)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_47761, 0.75)
                .method_26868(class_5134.field_23718, kind.health >= 200 ? 0.8 : 0.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The clock starts at -1 so a freshly spawned mob reports no attack in progress.
        builder.method_56912(ATTACK_CLOCK, -1);
        builder.method_56912(CHARGING, false);
        builder.method_56912(MELEE, false);
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(1, new CombatGoal());
    }

    @Override
    public void method_5773() {
        // Dead mobs have the flag cleared so a flyer can fall after death.
        if (!method_5805()) {
            method_5875(false);
        }
        // Position and box are captured before super runs so the movement made during this tick,
        // including any CombatGoal velocity, can be measured and swept.
        double oldX = method_23317();
        double oldZ = method_23321();
        class_238 oldBox = method_5829();
        previousModelDistance = modelDistance;
        previousModelMoving = modelMoving;
        super.method_5773();
        float moved = (float) Math.hypot(method_23317() - oldX, method_23321() - oldZ);
        // Steps of 1 or more are not added, so a teleport-sized jump does not spin the walk cycle.
        if (moved < 1.0f) {
            modelDistance += moved;
        }
        float target = moved > 0.005f && method_5805() && attackTicksLeft() == 0 ? 1.0f : 0.0f;
        // The weight moves 0.2 per tick toward its target, so going from still to fully moving
        // takes 5 ticks.
        modelMoving = class_3532.method_15363(modelMoving + (target > modelMoving ? 0.2f : -0.2f), 0.0f, 1.0f);
        // Everything below runs only when the world is a class_3218, which is also the type the
        // damage and missile calls need.
        if (!(method_73183() instanceof class_3218 world)) {
            return;
        }
        if (!method_5805() || method_5987() || method_5968() == null || !method_5968().method_5805()) {
            cancelAttack();
            return;
        }
        if (charging()) {
            tickCharge(world, oldBox);
        }
        // The age check skips the tick on which startAttack ran, so the clock is first advanced on
        // the following tick.
        if (attackClock() >= 0 && field_6012 != attackStartedAge) {
            int next = kind().timing.advance(
                    attackClock(),
                    tic -> {
                        if (pendingTarget != null && pendingTarget.method_5805()) {
                            lastReleaseTic = tic;
                            attackReleaseCount++;
                            // Melee is re-decided at each release from the current range, and a
                            // melee-only kind whose target has stepped out of range releases
                            // nothing.
                            var melee = kind().hasMelee() && inMeleeRange(pendingTarget);
                            field_6011.method_12778(MELEE, melee);
                            if (!kind().meleeOnly() || melee) {
                                releaseAttack(world, pendingTarget, melee);
                            }
                        }
                    },
                    tic -> facePendingTarget(),
                    () -> kind() == DoomMonsters.Kind.LOST_SOUL ? charging() : pendingTarget != null && pendingTarget.method_5805() && (method_6057(pendingTarget) || field_5974.method_43048(256) < 10)
            );
            field_6011.method_12778(ATTACK_CLOCK, next);
            if (next < 0) {
                pendingTarget = null;
                // After a finished attack melee-only kinds may start again at once, while others
                // wait 2 ticks.
                cooldown = kind().meleeOnly() ? 0 : 2;
            }
        }
        if (cooldown > 0) {
            cooldown--;
        }
    }

    private void startAttack(class_3218 world, class_1309 target, boolean melee) {
        field_6011.method_12778(MELEE, melee);
        field_6011.method_12778(ATTACK_CLOCK, 0);
        // Recording the age here lets the tick skip advancing the clock on this same tick.
        attackStartedAge = field_6012;
        attackReleaseCount = 0;
        lastReleaseTic = -1;
        pendingTarget = target;
        facePendingTarget();
        // Navigation and velocity are cleared so the mob stands still for the wind-up; CombatGoal
        // keeps it still while attackTicksLeft is positive.
        method_5942().method_6340();
        method_18799(class_243.field_1353);
    }

    private void cancelAttack() {
        field_6011.method_12778(ATTACK_CLOCK, -1);
        pendingTarget = null;
        if (charging()) {
            stopCharge();
        }
    }

    private void stopCharge() {
        field_6011.method_12778(CHARGING, false);
        method_18799(class_243.field_1353);
        field_6011.method_12778(ATTACK_CLOCK, -1);
        // A cooldown of 2 follows every ended charge, whether it hit, collided or was cancelled.
        cooldown = 2;
    }

    private void facePendingTarget() {
        if (pendingTarget == null) {
            return;
        }
        class_243 offset = pendingTarget.method_73189().method_1020(method_73189());
        // atan2(-x, z) gives 0 degrees for a target straight along +z and -90 degrees for one
        // along +x; the same yaw goes to all three setters so body and head turn together.
        float yaw = (float) Math.toDegrees(Math.atan2(-offset.field_1352, offset.field_1350));
        method_36456(yaw);
        method_5636(yaw);
        method_5847(yaw);
    }

    private boolean inMeleeRange(class_1309 target) {
        double dx = Math.abs(target.method_23317() - method_23317());
        double dz = Math.abs(target.method_23321() - method_23321());
        // approximate distance: longer axis plus half the shorter one
        return Math.max(dx, dz) + Math.min(dx, dz) * 0.5 < 1.375 + target.method_17681() / 2.0f && method_6057(target);
    }

    private void meleeDamage(class_3218 world, class_1309 target) {
        // Damage is a roll from 1 to dice times factor times 0.2. Melee-only kinds deal 0.8 to 8,
        // BARON 1.6 to 16, CACODEMON 2 to 12, and others 0.6 to 4.8.
        int dice = kind().meleeOnly() ? 10 : kind() == DoomMonsters.Kind.CACODEMON ? 6 : 8;
        int factor = kind().meleeOnly() ? 4 : kind() == DoomMonsters.Kind.BARON || kind() == DoomMonsters.Kind.CACODEMON ? 10 : 3;
        target.field_6008 = 0;
        target.method_64397(world, world.method_48963().method_48812(this), (field_5974.method_43048(dice) + 1) * factor * 0.2f);
    }

    private void tickCharge(class_3218 world, class_238 oldBox) {
        class_243 from = oldBox.method_1005();
        class_243 to = method_5829().method_1005();
        class_1309 victim = null;
        double nearest = Double.POSITIVE_INFINITY;
        // Candidates come from the union of the old and new boxes grown by 0.1, so anything the
        // mob passed through this tick is considered.
        for (class_1297 entity : world.method_8333(this, oldBox.method_991(method_5829()).method_1014(0.1), e -> e instanceof class_1309 living && living.method_5805())) {
            // Growing each candidate by half the mob's size lets a segment between the two box
            // centres stand in for a box-against-box sweep.
            class_238 expanded = entity.method_5829().method_1009(method_17681() * 0.5, method_17682() * 0.5, method_17681() * 0.5);
            Optional<class_243> point = expanded.method_992(from, to);
            // A candidate already containing the start point counts as distance 0, so overlapping
            // at the start of the step is a hit; otherwise the squared distance to the entry point
            // is used and a miss is infinite.
            double distance = expanded.method_1006(from) ? 0.0 : point.map(p -> p.method_1025(from)).orElse(Double.POSITIVE_INFINITY);
            if (distance < nearest) {
                nearest = distance;
                victim = (class_1309) entity;
            }
        }
        if (victim != null) {
            meleeDamage(world, victim);
            stopCharge();
        } else if (field_5976 || field_5992) {
            stopCharge();
        }
    }

    @Override
    protected void method_6108() {
        field_6213++;
        // The death counter runs up to kind().deathTicks, and removal happens once on the
        // non-client side after the status byte is sent.
        if (field_6213 >= kind().deathTicks && !method_73183().method_8608() && !method_31481()) {
            method_73183().method_8421(this, (byte) 60);
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    private void releaseAttack(class_3218 world, class_1309 target, boolean melee) {
        if (melee) {
            meleeDamage(world, target);
            return;
        }
        class_243 start = attackOrigin(world);
        if (kind().crossbow()) {
            // Crossbow kinds fire hitscan, 3 pellets for SHOTGUN_GUY and 1 otherwise.
            fireHitscan(world, target, kind() == DoomMonsters.Kind.SHOTGUN_GUY ? 3 : 1);
            return;
        }
        if (kind() == DoomMonsters.Kind.LOST_SOUL) {
            class_243 offset = target.method_73189().method_1020(method_73189());
            double flat = Math.max(0.01, Math.hypot(offset.field_1352, offset.field_1350));
            // Flight time is the approximate distance times 32 / 20, floored and at least 1; an
            // offset of (10, 0) gives 16 ticks. The vertical speed aims at the target's middle and
            // is spread over that time, while the horizontal speed is fixed at 35 / 32 per tick.
            double ticks = Math.max(1.0, Math.floor((Math.max(Math.abs(offset.field_1352), Math.abs(offset.field_1350)) + 0.5 * Math.min(Math.abs(offset.field_1352), Math.abs(offset.field_1350))) * 32.0 / 20.0));
            chargeVelocity = new class_243(
                    offset.field_1352 / flat * (35.0 / 32.0),
                    (target.method_23318() + target.method_17682() / 2.0f - method_23318()) / ticks * 35.0 / 20.0,
                    offset.field_1350 / flat * (35.0 / 32.0)
            );
            field_6011.method_12778(CHARGING, true);
            // The charge velocity is stored so CombatGoal can reapply it every tick until
            // tickCharge or cancelAttack ends the charge.
            method_18799(chargeVelocity);
            world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14970, class_3419.field_15251, 0.7f, 1.6f);
            return;
        }
        if (kind() == DoomMonsters.Kind.SPIDER_MASTERMIND) {
            fireHitscan(world, target, 3);
            return;
        }
        DoomMissileEntity.Kind kind = switch (kind()) {
            case IMP -> DoomMissileEntity.Kind.IMP;
            case CACODEMON -> DoomMissileEntity.Kind.CACODEMON;
            case BARON -> DoomMissileEntity.Kind.BARON;
            case CYBERDEMON -> DoomMissileEntity.Kind.ROCKET;
            // Any kind reaching here without a mapping throws, so a new ranged kind needs a case
            // here.
            default -> throw new IllegalStateException("No ranged attack for " + kind());
        };
        class_243 offset = target.method_73189().method_1020(method_73189());
        double flat = Math.max(0.01, Math.hypot(offset.field_1352, offset.field_1350));
        // Same estimate as the charge but with the missile's doomSpeed. An offset of (10, 5) with
        // doomSpeed 10 gives 12.5 * 3.2 = 40 tics, so a rise of 4 gives a vertical speed of 4 / 40
        // * 1.75 = 0.175.
        double flightTics = Math.max(1.0, Math.floor((Math.max(Math.abs(offset.field_1352), Math.abs(offset.field_1350)) + 0.5 * Math.min(Math.abs(offset.field_1352), Math.abs(offset.field_1350))) * 32.0 / kind.doomSpeed));
        class_243 velocity = new class_243(offset.field_1352 / flat * kind.speed, offset.field_1351 / flightTics * 35.0 / 20.0, offset.field_1350 / flat * kind.speed);
        DoomMissileEntity.fire(world, this, kind, start, velocity);
        world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14970, class_3419.field_15251, 0.7f, kind == DoomMissileEntity.Kind.ROCKET ? 0.7f : 1.0f);
    }

    private class_243 attackOrigin(class_3218 world) {
        return method_73189().method_1031(0.0, 1.0, 0.0);
    }

    private void fireHitscan(class_3218 world, class_1309 target, int pellets) {
        class_243 start = method_73189().method_1031(0.0, method_17682() / 2.0f + 0.25, 0.0);
        class_243 aim = target.method_5829().method_1005().method_1020(start);
        double flat = Math.max(0.01, Math.hypot(aim.field_1352, aim.field_1350));
        for (int pellet = 0; pellet < pellets; pellet++) {
            // The difference of two rolls from 0 to 255 gives a spread of up to about ±0.391
            // radians, weighted toward 0.
            float spread = (field_5974.method_43048(256) - field_5974.method_43048(256)) * 0.0015339808f;
            // Dividing by the horizontal length makes the horizontal part unit length, so a steep
            // shot has a longer vector and still reaches 64 horizontally.
            class_243 direction = new class_243(aim.field_1352 / flat, aim.field_1351 / flat, aim.field_1350 / flat).method_1024(spread);
            class_243 end = start.method_1019(direction.method_1021(64.0));
            class_3965 wall = world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            if (wall.method_17783() != class_239.class_240.field_1333) {
                end = wall.method_17784();
            }
            // Starting the nearest distance at the wall hit means entities behind a wall are never
            // chosen.
            double nearest = start.method_1025(end);
            class_1309 victim = null;
            // The search box is swept along the whole shot so every entity the segment could cross
            // is tested.
            for (class_1297 candidate : world.method_8333(this, class_238.method_30048(start, 1.0, 1.0, 1.0).method_18804(end.method_1020(start)), e -> e instanceof class_1309 living && living.method_5805())) {
                Optional<class_243> hit = candidate.method_5829().method_1014(0.05).method_992(start, end);
                if (hit.isPresent() && hit.get().method_1025(start) < nearest) {
                    nearest = hit.get().method_1025(start);
                    victim = (class_1309) candidate;
                }
            }
            if (victim != null) {
                // The end point is moved to the victim hit so the particles appear on it rather
                // than at the wall.
                end = start.method_1019(direction.method_1021(Math.sqrt(nearest)));
                victim.field_6008 = 0;
                victim.method_64397(world, world.method_48963().method_48812(this), (field_5974.method_43048(5) + 1) * 0.6f);
            }
            // Particles appear only when the pellet hit a block or an entity, not when it ran the
            // full 64 unobstructed.
            if (victim != null || wall.method_17783() != class_239.class_240.field_1333) {
                world.method_65096(class_2398.field_11251, end.field_1352, end.field_1351, end.field_1350, 2, 0.015, 0.015, 0.015, 0.01);
            }
        }
        // The firing sound plays once per volley, not once per pellet.
        world.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14711, class_3419.field_15251, 0.8f, 0.7f);
    }

    private final class CombatGoal extends class_1352 {
        CombatGoal() {
            // Taking both control flags keeps other goals from moving or turning the mob while
            // combat runs.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return method_5805() && method_5968() != null && method_5968().method_5805();
        }

        @Override
        public boolean method_6266() {
            return method_6264();
        }

        @Override
        public boolean method_38846() {
            return true;
        }

        @Override
        public void method_6270() {
            // Ending the goal also cancels any attack or charge, so nothing keeps releasing after
            // the target is lost.
            method_5942().method_6340();
            cancelAttack();
            if (kind().flying) {
                method_18799(class_243.field_1353);
            }
        }

        @Override
        public void method_6268() {
            class_1309 target = method_5968();
            if (target == null || !(method_73183() instanceof class_3218 world)) {
                return;
            }
            method_5988().method_6226(target, 30.0f, 30.0f);
            // Distances here are squared, so 36 and 49 mean 6 and 7 blocks, and reach is squared
            // to match.
            double distance = method_5858(target);
            boolean visible = method_6057(target);
            double reach = Math.pow(1.375 + target.method_17681() / 2.0f, 2.0);
            if (charging()) {
                method_5942().method_6340();
                // The charge velocity is reapplied every tick so the charge keeps its speed until
                // tickCharge stops it.
                method_18799(chargeVelocity);
                return;
            }
            if (attackTicksLeft() > 0) {
                method_5942().method_6340();
                method_18799(class_243.field_1353);
                return;
            }
            if (kind().flying) {
                class_243 delta = target.method_33571().method_1020(method_33571());
                double speed = kind() == DoomMonsters.Kind.LOST_SOUL ? 0.22 : 0.09;
                if (!visible) {
                    speed *= 0.35;
                }
                // Flyers close in until within reach when melee-only, otherwise within 6 blocks,
                // then only drift vertically toward the target's eye height at up to 0.05 per
                // tick.
                if (distance > (kind().meleeOnly() ? reach : 36.0)) {
                    method_18799(delta.method_1029().method_1021(speed));
                } else {
                    method_18800(0.0, Math.max(-0.05, Math.min(0.05, delta.field_1351 * 0.05)), 0.0);
                }
                // A flyer that runs into something gets 0.12 of upward velocity added each tick to
                // climb over it.
                if (field_5976) {
                    method_18799(method_18798().method_1031(0.0, 0.12, 0.0));
                }
            } else if (distance > reach && (kind().meleeOnly() || distance > 49.0 || !visible)) {
                // The path is only re-requested every 10 ticks to limit pathfinding.
                if (field_6012 % 10 == 0) {
                    method_5942().method_6335(target, 1.0);
                }
            } else {
                method_5942().method_6340();
            }
            double range = kind() == DoomMonsters.Kind.LOST_SOUL ? 16.0 : 32.0;
            // An attack needs sight and no cooldown. It also needs the target within reach, or for
            // kinds that are not melee-only, within 16 blocks for LOST_SOUL and 32 for others.
            if (visible && cooldown == 0 && (distance <= reach || !kind().meleeOnly() && distance < range * range)) {
                startAttack(world, target, kind().hasMelee() && inMeleeRange(target));
            }
        }
    }
}
