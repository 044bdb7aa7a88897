/*
 * Sends a snapshot of one run's HUD state as a network payload, with a codec whose encoder writes
 * every record field in a fixed order and whose decoder reads them back in exactly that order.
 * Ammo and capacity go out interleaved per slot, and the two augment arrays go last, each prefixed
 * by a length capped at the number of Augment constants. ID is the key returned by method_56479,
 * and clear supplies the empty snapshot.
 */
package dev.ralnerex;

import io.netty.handler.codec.DecoderException;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server authoritative run snapshot for the HUD.
 */
public record DoomHudPayload(String map, String wadHash, int health, int armor, int readyAmmo,
        int weaponMask, int keyMask, int[] ammo, int[] capacity,
        int kills, int totalEnemies, int remaining, int secrets, int augments,
        class_2561 runInfo, int heat, int momentum, int fever, long souls,
        int execution, int augmentMask, int[] augmentOrder, int[] augmentRanks) implements class_8710 {
    public static final class_8710.class_9154<DoomHudPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("ralnerex", "doom_hud"));

    public static final class_9139<class_9129, DoomHudPayload> CODEC = class_9139.method_56437(
        (class_9129 buf, DoomHudPayload v) -> {
            buf.method_10788(v.map, 4); buf.method_10788(v.wadHash, 64);
            buf.method_10804(v.health); buf.method_10804(v.armor);
            buf.method_10804(v.readyAmmo); buf.method_10804(v.weaponMask); buf.method_10804(v.keyMask);
            // Only four slots are sent, so ammo and capacity must each hold at least four entries;
            // any beyond the fourth are dropped.
            for (int i = 0; i < 4; i++) { buf.method_10804(v.ammo[i]); buf.method_10804(v.capacity[i]); }
            buf.method_10804(v.kills); buf.method_10804(v.totalEnemies);
            buf.method_10804(v.remaining); buf.method_10804(v.secrets); buf.method_10804(v.augments);
            class_8824.field_48540.encode(buf, v.runInfo); buf.method_10804(v.heat);
            buf.method_10804(v.momentum); buf.method_10804(v.fever); buf.method_10791(v.souls);
            // augmentMask uses a different writer from the surrounding ints, and the decoder pairs
            // it with readInt, so both sides must change together.
            buf.method_10804(v.execution); buf.method_53002(v.augmentMask);
            writeArray(buf, v.augmentOrder); writeArray(buf, v.augmentRanks);
        },
        (class_9129 buf) -> {
            String map = buf.method_10800(4), hash = buf.method_10800(64); int health = buf.method_10816();
            int armor = buf.method_10816(), ready = buf.method_10816(), weapons = buf.method_10816(), keys = buf.method_10816();
            int[] ammo = new int[4], capacity = new int[4];
            for (int i = 0; i < 4; i++) { ammo[i] = buf.method_10816(); capacity[i] = buf.method_10816(); }
            // Java evaluates arguments left to right, so these inline reads follow the encoder's
            // order: kills, totalEnemies, remaining, secrets, augments, runInfo, heat, momentum,
            // fever, souls, execution, augmentMask, then both arrays.
            return new DoomHudPayload(map, hash, health, armor, ready, weapons, keys, ammo, capacity,
                buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                class_8824.field_48540.decode(buf), buf.method_10816(), buf.method_10816(),
                buf.method_10816(), buf.method_10792(), buf.method_10816(), buf.readInt(), readArray(buf), readArray(buf));
        }
    );

    private static void writeArray(class_9129 buf, int[] values) {
        // Truncating to the Augment count keeps the length within the bound that readArray
        // enforces, so an over-long array sends only its first entries instead of failing on
        // decode.
        int n = Math.min(values.length, Augment.values().length); buf.method_10804(n);
        for (int i = 0; i < n; i++) buf.method_10804(values[i]);
    }
    private static int[] readArray(class_9129 buf) {
        int n = buf.method_10816();
        // A negative or oversized length is rejected before any array is allocated.
        if (n < 0 || n > Augment.values().length)
            throw new DecoderException("augment history length " + n);
        int[] values = new int[n]; for (int i = 0; i < n; i++) values[i] = buf.method_10816(); return values;
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /** An empty snapshot. */
    public static DoomHudPayload clear() {
        // readyAmmo and remaining are -1 here, while every other number is zero and every array is
        // empty or zero-filled.
        return new DoomHudPayload("", "", 0, 0, -1, 0, 0, new int[4], new int[4],
            0, 0, -1, 0, 0, class_2561.method_43473(), 0, 0, 0, 0L, 0, 0, new int[0], new int[0]);
    }
}
