/*
 * Types each /doom subcommand into a launcher session. Without a run, bare /doom, maps and start
 * suggestions answer in the log, arsenal reports that no mode is active, augments and leave print
 * nothing, and an unknown map is refused without the preparation boss bar. With a run, start shows
 * the warmup bar until both maps are prepared and moves the player to the arena in adventure mode.
 * leave then puts back his earlier position, health, mode and slot.
 */
package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 4: the /doom commands, typed into the launcher. */
class LauncherJobsTest {
    @TempDir static Path dir;

    @BeforeAll
    static void importTheWad() throws Exception { LauncherSession.imported(dir); }

    @Test
    void withoutARunCommandsAnswerInTheLogOrAreIgnored() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, false)) {
            assertTrue(game.type("/doom").contains("/doom subcommands: lobby, maps, start <map>, use, augments, arsenal, leave"));
            assertTrue(game.type("/doom maps").contains("Available maps: E1M1, E1M2 (config/ralnerex/maps)"));
            assertTrue(game.type("suggest /doom start").contains("suggestions: [E1M1, E1M2]"));
            assertTrue(game.type("/doom arsenal").contains("/doom arsenal ignored for Player: no active mode"));
            // Every logged answer above contains a colon, so output without one shows that the
            // command printed nothing.
            for (String ignored : new String[] {"/doom augments", "/doom leave"}) assertFalse(game.type(ignored).contains(":"), ignored);
            String refused = game.type("/doom start e9m9");
            // The map id is upper-cased and looked up as a JSON file, and that file name appears
            // in the refusal.
            assertTrue(refused.contains("Could not enter DOOM map") && refused.contains("E9M9.json"), refused);
            assertFalse(refused.contains("bossbar"));
        }
    }

    @Test
    void startWaitsForTheClientsWarmupAndLeaveRestoresThePlayer() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, false)) {
            game.type("tp 10 70 -5");
            game.type("slot 3");
            // The selected slot survives the start, while the inventory is replaced by the two
            // starting weapons.
            String start = game.type("/doom start") + game.until("player: ralnerex:arena 2.00 64.00 -4.00, health 20.00, ADVENTURE, slot 3, items [0 Piston Fist, 1 Lever Launcher]");
            // The bar must appear at 0 of 2 and later be cleared.
            assertTrue(start.matches("(?s).*bossbar: Preparing maps 0 / 2 0%.*bossbar: none.*"), start);
            String back = "player: minecraft:overworld 10.00 70.00 -5.00, health 20.00, SURVIVAL, slot 3, items []";
            assertTrue(game.type("/doom leave").contains(back));
            game.type("/doom start e1m2");
            game.until("player: ralnerex:arena 32770.00 64.00 -4.00");
            // Leaving the second map must put back the same saved state as leaving the first.
            assertTrue(game.type("/doom leave").contains(back));
        }
    }
}
