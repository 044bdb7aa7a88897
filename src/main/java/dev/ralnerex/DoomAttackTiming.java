package dev.ralnerex;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * Timing of one DOOM monster attack state.
 *
 * <p>Clocks count quarter Doom tics: four per Doom tic and seven per Minecraft tick.</p>
 *
 * @param lengthTics length of the attack in Doom tics
 * @param repeatFrom tic the attack re-enters when it reaches its end and {@code repeat} holds, or -1
 * @param refireTic tic at which the attack ends unless {@code repeat} holds, or -1
 * @param releases tics passed to the release callback
 * @param faces tics passed to the face callback
 */
public record DoomAttackTiming(int lengthTics, int repeatFrom, int refireTic, int[] releases, int[] faces) {
    /** Clock units per Doom tic. */
    public static final int CLOCK_UNITS_PER_TIC = 4;

    /**
     * Unknown ids throw IllegalArgumentException, so every monster that attacks needs a case here.
     */
    public static DoomAttackTiming forId(String id) {
        return switch (id) {
            case "zombieman" -> one(26, 10, 0, 10);
            case "shotgun_guy" -> one(30, 10, 0, 10);
            case "imp" -> one(22, 16, 0, 8, 16);
            case "pinky", "spectre" -> one(24, 16, 0, 8, 16);
            case "cacodemon" -> one(15, 10, 0, 5, 10);
            case "baron" -> one(24, 16, 0, 8);
            case "cyberdemon" -> new DoomAttackTiming(66, -1, -1, new int[] {6, 30, 54},
                    new int[] {0, 6, 18, 30, 42, 54});
            case "spider_mastermind" -> new DoomAttackTiming(29, 20, 28, new int[] {20, 24},
                    new int[] {0, 20, 24, 28});
            case "lost_soul" -> new DoomAttackTiming(22, 14, -1, new int[] {10}, new int[] {0, 10});
            default -> throw new IllegalArgumentException(id);
        };
    }

    /** A single-release attack that neither repeats nor checks for refire. */
    private static DoomAttackTiming one(int length, int release, int... faces) {
        return new DoomAttackTiming(length, -1, -1, new int[] {release}, faces);
    }

    /** Length of the attack in Minecraft ticks, rounded up. */
    public int minecraftTicks() {
        // Rounds up, e.g. 26 tics is 104 units and (104 + 6) / 7 = 15 ticks.
        return (lengthTics * CLOCK_UNITS_PER_TIC + 6) / 7;
    }

    public int firstReleaseTick() {
        // Uses only the first release, e.g. tic 10 is 40 units and (40 + 6) / 7 = 6 ticks.
        return (releases[0] * CLOCK_UNITS_PER_TIC + 6) / 7;
    }

    /** Animation phase in [0, 1) for a clock, wrapping back to {@code repeatFrom} when the attack repeats. */
    public float phase(float clock) {
        if (clock < 0) return -1f;
        // With the spider's 29 and 20, clock 120 maps to 80 + 4 % 36 = 84, so the loop stays in
        // [80, 116).
        if (clock >= lengthTics * CLOCK_UNITS_PER_TIC && repeatFrom >= 0)
            clock = repeatFrom * CLOCK_UNITS_PER_TIC + (clock - lengthTics * CLOCK_UNITS_PER_TIC)
                    % ((lengthTics - repeatFrom) * CLOCK_UNITS_PER_TIC);
        // Clamped below 1 so a clock at or past the end of a non-repeating attack never reads as
        // phase 1.
        return Math.min(0.99999f, clock / (lengthTics * (float) CLOCK_UNITS_PER_TIC));
    }

    /**
     * Advance the clock by one Minecraft tick, calling the face and release callbacks on each whole
     * Doom tic they list. Returns the new clock, or -1 once the attack has ended.
     */
    public int advance(int clock, IntConsumer release,
            IntConsumer face, BooleanSupplier repeat) {
        // A negative clock means the attack has ended, and it stays at -1.
        if (clock < 0) return -1;
        // Seven clock units make one Minecraft tick.
        for (int step = 0; step < 7; step++) {
            clock++;
            // The end is checked before the tic work, so on a repeat the callbacks for repeatFrom
            // run again in the same step.
            if (clock == lengthTics * CLOCK_UNITS_PER_TIC) {
                if (repeatFrom < 0 || !repeat.getAsBoolean()) return -1;
                clock = repeatFrom * CLOCK_UNITS_PER_TIC;
            }
            // Callbacks fire only on whole Doom tics.
            if (clock % CLOCK_UNITS_PER_TIC != 0) continue;
            int doomTic = clock / CLOCK_UNITS_PER_TIC;
            for (int tic : faces) if (tic == doomTic) face.accept(doomTic);
            // Faces run before the refire check and releases after it, so a face on the refire tic
            // still fires when the attack ends there.
            if (doomTic == refireTic && !repeat.getAsBoolean()) return -1;
            for (int tic : releases) if (tic == doomTic) release.accept(doomTic);
        }
        return clock;
    }

}
