/*
 * Checks the tic schedule of monster attacks. run feeds each clock that advance returns back into
 * it until the clock goes negative or a tick limit is reached, and it collects the tics passed to
 * the release and facing callbacks. The tests compare these lists and tick counts for a
 * single-shot attack and a refiring one.
 */
package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class DoomAttackTimingTest {
    /** Runs an attack to its end, recording the tics of its releases and faces. */
    private static int run(DoomAttackTiming timing, boolean repeat, int limit, List<Integer> releases, List<Integer> faces) {
        // The clock starts at 0. A negative clock ends the attack, and limit stops an attack that
        // keeps refiring.
        int clock = 0, ticks = 0;
        while (clock >= 0 && ticks < limit) {
            clock = timing.advance(clock, releases::add, faces::add, () -> repeat);
            ticks++;
        }
        return ticks;
    }

    @Test
    void singleAttackReleasesOnceAndEndsOnItsLength() {
        DoomAttackTiming imp = DoomAttackTiming.forId("imp");
        List<Integer> releases = new ArrayList<>(), faces = new ArrayList<>();
        int ticks = run(imp, true, 100, releases, faces);
        assertEquals(List.of(16), releases);
        assertEquals(List.of(8, 16), faces);
        assertEquals(imp.minecraftTicks(), ticks);
        // An attack that has ended stays at -1 and fires no callback.
        assertEquals(-1, imp.advance(-1, t -> {}, t -> {}, () -> true));
    }

    @Test
    void repeatingAttackLoopsWhileRefireHoldsAndStopsAtItsRefireTic() {
        DoomAttackTiming spider = DoomAttackTiming.forId("spider_mastermind");
        List<Integer> releases = new ArrayList<>(), faces = new ArrayList<>();
        // With refire always held, only the limit stops the loop, so exactly 40 ticks run, and the
        // releases alternate between tics 20 and 24.
        assertEquals(40, run(spider, true, 40, releases, faces));
        assertEquals(List.of(20, 24, 20, 24), releases.subList(0, 4));
        releases.clear();
        faces.clear();
        run(spider, false, 100, releases, faces);
        assertEquals(List.of(20, 24), releases);
        // Dropping the leading 0 means the faces must be exactly 20, 24 and 28 when refire is let
        // go.
        assertEquals(List.of(0, 20, 24, 28).subList(1, 4), faces);
        assertThrows(IllegalArgumentException.class, () -> DoomAttackTiming.forId("barrel"));
    }
}
