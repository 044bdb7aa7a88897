/*
 * Draws the client-side weapon visuals and keeps track of when each weapon last fired. register
 * sets up a network receiver, a disconnect hook and a world-render hook. The receiver stores fire
 * times, the kick index and short-lived beam segments in static state. The disconnect hook wipes
 * that state, and the render hook draws the beams. recoil, renderFirst and renderCarried read the
 * same fire times each frame, convert elapsed nanoseconds into ticks, and turn WeaponTuning values
 * into matrix offsets. The two cached models are built lazily by whichever render method needs
 * them first and are dropped on disconnect.
 */
package dev.ralnerex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.ralnerex.DoomPlayerProjectile;
import dev.ralnerex.DoomWeapons;
import dev.ralnerex.DoomWeapons.Weapon;
import dev.ralnerex.WeaponEffectPayload;
import dev.ralnerex.WeaponTuning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10009;
import net.minecraft.class_10031;
import net.minecraft.class_1007;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_558;
import net.minecraft.class_570;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_953;

@Environment(EnvType.CLIENT)
public final class WeaponPresentation {
    // Client-side weapon visuals; animation, scale and transform values
    // come from WeaponTuning.
    private static final long[] fired = new long[DoomWeapons.Weapon.values().length];
    /**
     * Which placements entry gets the extra kick in renderFirst. It is the payload serial modulo
     * 3, so serial 7 selects index 1.
     */
    private static int chickenIndex;
    /**
     * Active beam segments, changed by the receiver and by renderBeams. The receiver caps the list
     * at 32 entries.
     */
    private static final List<Beam> beams = new ArrayList<>();
    @Environment(EnvType.CLIENT)
    private record Beam(class_243 start, class_243 end, long until) {}
    /**
     * Created on first use by either render method and set back to null on disconnect, so the next
     * use builds a fresh instance.
     */
    private static class_570 guardian;
    private static class_558 chicken;

    public static void register() {
        EntityRendererRegistry.register(DoomPlayerProjectile.TYPE, class_953::new);
        // Payload handling is passed to the client executor, so the shared static fields are
        // changed there rather than inside the networking callback.
        ClientPlayNetworking.registerGlobalReceiver(WeaponEffectPayload.ID, (payload, context) ->
            context.client().execute(() -> {
                // Weapon indices outside the ordinal range are ignored, which keeps the write to
                // fired in bounds.
                if (payload.weapon() < 0 || payload.weapon() >= fired.length) return;
                fired[payload.weapon()] = System.nanoTime();
                chickenIndex = payload.serial() % 3;
                if (payload.beamTicks() > 0) {
                    // Ticks convert to nanoseconds at 50 ms per tick, so beamTicks 4 keeps the
                    // beam for 200 ms.
                    beams.add(new Beam(payload.start(), payload.end(), System.nanoTime() + payload.beamTicks() * 50_000_000L));
                    // When a 33rd beam is added, the oldest one is removed, which keeps the list
                    // at 32 or fewer.
                    if (beams.size() > 32) beams.removeFirst();
                }
            }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // With the fire times zeroed, recoil and the rocket throw are computed from a zero
            // start time after reconnecting.
            Arrays.fill(fired, 0L);
            beams.clear();
            guardian = null;
            chicken = null;
        });
        WorldRenderEvents.BEFORE_ENTITIES.register(WeaponPresentation::renderBeams);
    }

    public static boolean living(Weapon weapon) {
        return weapon == Weapon.PLASMA || weapon == Weapon.CHAINGUN || weapon == Weapon.ROCKET;
    }

    public static float recoil(Weapon weapon) {
        JsonObject tuning = WeaponTuning.recoil(weapon);
        double recovery = WeaponTuning.value(tuning, "recover_ticks", 6);
        // Nanoseconds since the last effect divided by 50,000,000 gives elapsed ticks.
        double ticks = (System.nanoTime() - fired[weapon.ordinal()]) / 50_000_000D;
        // Recoil eases from 1 to 0 quadratically across the recovery window and is 0 outside it.
        // With recovery 6 and 3 ticks elapsed, (1 - 0.5)^2 gives 0.25.
        return ticks < 0 || ticks > recovery ? 0 : (float) Math.pow(1 - ticks / recovery, 2);
    }

    /**
     * Uses the same tick conversion as recoil but without clamping, so renderFirst can compare it
     * against its own rocket thresholds.
     */
    private static double firedTicks(Weapon weapon) {
        return (System.nanoTime() - fired[weapon.ordinal()]) / 50_000_000D;
    }

    public static void applyRecoil(class_4587 matrices, Weapon weapon) {
        float recoil = recoil(weapon);
        JsonObject tuning = WeaponTuning.recoil(weapon);
        // Offsets scale linearly with recoil, so recoil 0.25 with "up" 0.1 moves 0.025. Missing
        // keys default to 0 and add nothing.
        matrices.method_22904(0, recoil * WeaponTuning.value(tuning, "up", 0), recoil * WeaponTuning.value(tuning, "back", 0));
        matrices.method_22907(class_7833.field_40714.rotationDegrees((float) (-recoil * WeaponTuning.value(tuning, "pitch", 0))));
    }

    /**
     * Applies an offset, then rotations from array elements 1, 0 and 2 in that order. The first
     * offset component and rotations 1 and 2 are multiplied by side, so side -1 mirrors the pose.
     * Both arrays need at least three elements.
     */
    private static void transform(class_4587 matrices, JsonArray position, JsonArray rotation, float side) {
        matrices.method_22904(position.get(0).getAsDouble() * side, position.get(1).getAsDouble(), position.get(2).getAsDouble());
        matrices.method_22907(class_7833.field_40716.rotationDegrees(rotation.get(1).getAsFloat() * side));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(rotation.get(0).getAsFloat()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation.get(2).getAsFloat() * side));
    }

    public static void renderFirst(class_742 player, Weapon weapon, float tickDelta, float equip, boolean left,
                                   class_4587 matrices, class_11659 queue, int light) {
        class_310 client = class_310.method_1551();
        float side = left ? -1 : 1;
        JsonObject spec = WeaponTuning.living(weapon);
        matrices.method_22903();
        // Base offset for the held weapon; only the first component flips with side.
        matrices.method_22904(0.45 * side, -0.43, -0.86);
        applyRecoil(matrices, weapon);
        // Wind-up and throw motion after firing a rocket.
        double sinceFired = firedTicks(weapon);
        if (weapon == Weapon.ROCKET && sinceFired < 30) {
            // For the first 6 ticks the motion rises along a quarter sine from 0 to 1. From 6
            // ticks it jumps to -1 and climbs linearly back to 0 by 10 ticks. At 3 ticks it is
            // about 0.707, giving offsets of about 0.057 and 0.156 and a rotation near -18.4
            // degrees; at 8 ticks it is -0.5.
            double throwMotion = sinceFired < 6 ? Math.sin(sinceFired / 6 * Math.PI / 2)
                    : sinceFired < 10 ? -(10 - sinceFired) / 4 : 0;
            matrices.method_22904(0, throwMotion * 0.08, throwMotion * 0.22);
            matrices.method_22907(class_7833.field_40714.rotationDegrees((float) (-throwMotion * 26)));
        }
        // Player arm, posed from the tuning or a default pose.
        matrices.method_22903();
        // The rocket uses a different base arm offset (0.25, 0.02) from the other weapons (0.2,
        // 0.16).
        matrices.method_22904((weapon == Weapon.ROCKET ? 0.25 : 0.2) * side, weapon == Weapon.ROCKET ? 0.02 : 0.16, 0);
        // If arm_position is present, arm_rotation must be present too, since transform reads both
        // arrays.
        if (spec.has("arm_position")) {
            transform(matrices, spec.getAsJsonArray("arm_position"), spec.getAsJsonArray("arm_rotation"), side);
        } else {
            matrices.method_22904(0.04 * side, -0.1, 0.1);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-75));
        }
        if (weapon != Weapon.ROCKET) matrices.method_22904(0.26 * side, -0.16, -0.1);
        class_1007<class_742> arm = client.method_1561().method_74405(player);
        if (left) {
            arm.method_4221(matrices, queue, light, player.method_52814().comp_1626().comp_3627(), true);
        } else {
            arm.method_4220(matrices, queue, light, player.method_52814().comp_1626().comp_3627(), true);
        }
        // Closes the method_22903 call made before the arm pose, so the arm offsets do not carry
        // into the weapon drawn next.
        matrices.method_22909();

        // Animation time in ticks with the partial tick added, shared by both creature branches.
        float tick = player.field_6012 + tickDelta;
        if (weapon == Weapon.ROCKET) {
            // The held block is hidden while it is being thrown.
            if (sinceFired >= 6 && sinceFired < 18) {
                matrices.method_22909();
                return;
            }
            matrices.method_22904(-0.15, -0.15, -0.18);
            matrices.method_22905(0.4f, 0.4f, 0.4f);
            queue.method_73481(matrices, class_2246.field_10375.method_9564(),
                    light, class_4608.field_21444, 0);
        } else if (weapon == Weapon.PLASMA) {
            if (guardian == null) {
                guardian = new class_570(class_570.method_32002().method_32109());
            }
            transform(matrices, spec.getAsJsonArray("position"), spec.getAsJsonArray("rotation"), side);
            float scale = spec.get("scale").getAsFloat();
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
            // The two first scale components are negated after the 180 degree turn, and the -1.501
            // shift is applied in that scaled space.
            matrices.method_22905(-scale, -scale, scale);
            matrices.method_22904(0, -1.501, 0);
            class_10031 state = new class_10031();
            state.field_53328 = tick;
            // Tail speed is tick times 0.08 times the tuning factor; with the default 1.6, tick
            // 100 gives 12.8.
            state.field_53391 = tick * 0.08f * (float) WeaponTuning.value(spec, "tail_speed", 1.6);
            // While method_6115 is true, the value oscillates between 0.4 and 0.8 with tick;
            // otherwise it stays at 0.25.
            state.field_53390 = player.method_6115() ? 0.6f + 0.2f * (float) Math.sin(tick) : 0.25f;
            queue.method_73490(guardian, state, matrices, class_12249.method_75994(
                    class_2960.method_60656("textures/entity/guardian.png")),
                    light, class_4608.field_21444, -1, null, 0, null);
        } else {
            if (chicken == null) {
                chicken = new class_558(class_558.method_31988().method_32109());
            }
            int index = 0;
            // One model is drawn per placements entry, each inside its own matrix scope. index
            // starts at 0 so it can match chickenIndex and offset each entry's animation phase.
            for (JsonElement element : spec.getAsJsonArray("placements")) {
                JsonObject bolt = element.getAsJsonObject();
                matrices.method_22903();
                transform(matrices, bolt.getAsJsonArray("position"), bolt.getAsJsonArray("rotation"), side);
                // The placement that fired last kicks back.
                if (index == chickenIndex) matrices.method_22904(0, 0, recoil(weapon) * 0.025);
                float scale = spec.get("scale").getAsFloat();
                matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
                matrices.method_22905(-scale, -scale, scale);
                matrices.method_22904(0, -1.501, 0);
                class_10009 state = new class_10009();
                state.field_53328 = tick;
                // Adding index puts the placements out of phase; the default wing_speed 2.4
                // advances the value by 0.72 per tick.
                state.field_53301 = tick * 0.3f * (float) WeaponTuning.value(spec, "wing_speed", 2.4) + index;
                state.field_53302 = player.method_6115() ? 0.6f : 0.08f;
                state.field_53451 = 0.25f;
                state.field_53450 = tick * 0.7f + index;
                queue.method_73490(chicken, state, matrices, class_12249.method_75994(
                        class_2960.method_60656("textures/entity/chicken/temperate_chicken.png")),
                        light, class_4608.field_21444, -1, null, 0, null);
                matrices.method_22909();
                index++;
            }
        }
        matrices.method_22909();
    }

    public static void renderCarried(Weapon weapon, float tick, boolean firing,
                                     class_4587 matrices, class_11659 queue, int light) {
        JsonObject spec = WeaponTuning.living(weapon);
        if (weapon == Weapon.PLASMA) {
            if (guardian == null) {
                guardian = new class_570(class_570.method_32002().method_32109());
            }
            // Uses a fixed scale and offset instead of the tuning transforms used by renderFirst.
            matrices.method_22905(0.5f, 0.5f, 0.5f);
            matrices.method_46416(0, -1, 0);
            class_10031 state = new class_10031();
            state.field_53328 = tick;
            state.field_53391 = tick * 0.13f;
            state.field_53390 = firing ? 0.6f : 0.25f;
            queue.method_73490(guardian, state, matrices, class_12249.method_75994(
                    class_2960.method_60656("textures/entity/guardian.png")),
                    light, class_4608.field_21444, -1, null, 0, null);
        } else {
            if (chicken == null) {
                chicken = new class_558(class_558.method_31988().method_32109());
            }
            int index = 0;
            for (JsonElement bolt : spec.getAsJsonArray("placements")) {
                JsonArray position = bolt.getAsJsonObject().getAsJsonArray("position");
                matrices.method_22903();
                // Entries spread sideways around the middle one: index 0, 1 and 2 give -0.16, 0
                // and 0.16. Only the second position component is taken from the tuning, lowered
                // by 0.08.
                matrices.method_22904((index - 1) * 0.16, position.get(1).getAsDouble() - 0.08, 0);
                matrices.method_22905(0.45f, 0.45f, 0.45f);
                matrices.method_46416(0, -1, 0);
                class_10009 state = new class_10009();
                state.field_53328 = tick;
                state.field_53301 = tick * 0.7f + index;
                state.field_53302 = firing ? 0.6f : 0.08f;
                queue.method_73490(chicken, state, matrices, class_12249.method_75994(
                        class_2960.method_60656("textures/entity/chicken/temperate_chicken.png")),
                        light, class_4608.field_21444, -1, null, 0, null);
                matrices.method_22909();
                index++;
            }
        }
    }

    private static void renderBeams(WorldRenderContext context) {
        // While DoomHud reports inactive, pending beams are discarded rather than kept for later.
        if (!DoomHud.active()) {
            beams.clear();
            return;
        }
        long now = System.nanoTime();
        // Expired beams are removed before drawing, and an empty list returns before any buffer is
        // requested.
        beams.removeIf(beam -> beam.until < now);
        if (beams.isEmpty()) return;
        class_4587 matrices = context.matrices();
        // Every beam point is made relative to this camera position before it is emitted.
        class_243 cam = context.worldState().field_63082.field_63078;
        class_4588 consumer = context.consumers().method_73477(class_12249.method_76003());
        class_4587.class_4665 entry = matrices.method_23760();
        for (Beam b : beams) {
            class_243 direction = b.end.method_1020(b.start).method_1029();
            // Axes perpendicular to the beam; the start is shifted right and down.
            class_243 right = direction.method_1036(new class_243(0, 1, 0)).method_1029();
            // The start is pushed 0.22 along right and 0.22 down, while the end stays at the
            // target point.
            class_243 start = b.start.method_1019(right.method_1021(0.22)).method_1031(0, -0.22, 0).method_1020(cam);
            class_243 end = b.end.method_1020(cam);
            class_243 up = direction.method_1036(right).method_1029();
            // Four faces around the beam axis form a square tube.
            double width = WeaponTuning.value(WeaponTuning.LIVING.getAsJsonObject("guardian"), "beam_width", 0.12) / 2;
            for (int face = 0; face < 4; face++) {
                // Face angles step by 90 degrees. For face 0, outA is right times width and outB
                // is up times width.
                double a1 = face * Math.PI / 2, a2 = (face + 1) * Math.PI / 2;
                class_243 outA = right.method_1021(Math.cos(a1) * width).method_1019(up.method_1021(Math.sin(a1) * width));
                class_243 outB = right.method_1021(Math.cos(a2) * width).method_1019(up.method_1021(Math.sin(a2) * width));
                // Each face emits its four corners in the order start-A, end-A, end-B, start-B.
                for (class_243 corner : List.of(start.method_1019(outA), end.method_1019(outA), end.method_1019(outB), start.method_1019(outB))) {
                    consumer.method_56824(entry, (float) corner.field_1352, (float) corner.field_1351, (float) corner.field_1350)
                            .method_39415(0xDC7FE8FF);
                }
            }
        }
    }
}
