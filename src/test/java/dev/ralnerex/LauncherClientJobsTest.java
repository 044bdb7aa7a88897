/*
 * Types commands into a launcher session and checks the client's view of a run. Starting each map
 * must leave the player at its start, with the chunks around him sent and the same map geometry
 * loaded on the server and the client; leaving must clear both. The lobby test walks through the
 * mode menu, HUD, automap, owned augments screen, pause screen and use key, then starts a Normal
 * run and leaves it. The WAD is imported once for the class into a static temp folder that both
 * tests use.
 */
package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 5: the client's side of a run, typed into the launcher. */
class LauncherClientJobsTest {
    @TempDir static Path dir;

    @BeforeAll
    static void importTheWad() throws Exception { LauncherSession.imported(dir); }

    @Test
    void startEndsAtTheMapsStartWithItsChunksAndGeometryOnBothSides() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, false)) {
            String entry = "";
            // Each row holds the command, the expected x, the chunk centre and the map id. E1M2's
            // start lies 32768 blocks east of E1M1's (32770 minus 2), and its chunk centre moves
            // from 0 to 2048 with it.
            for (String[] map : new String[][] {{"/doom start", "2.00", "(centre 0,-1) ", "E1M1"}, {"/doom start e1m2", "32770.00", "(centre 2048,-1) ", "E1M2"}}) {
                // The output of type is kept as well as what until reads, so a chunk or geometry
                // line printed at once is not lost.
                entry = game.type(map[0]) + game.until("player: ralnerex:arena " + map[1] + " 64.00 -4.00");
                assertTrue(entry.contains("chunks: " + map[2]), entry);
                assertTrue(entry.contains("geometry: server " + map[3] + ", client " + map[3]), entry);
                // Leaving must unload the geometry on both sides before the next map starts.
                assertTrue(game.type("/doom leave").contains("geometry: server none, client none"));
            }
            // the client echoed the warmup of every map
            assertTrue(entry.contains("maps prepared on the client 2"), entry);
        }
    }

    @Test
    void lobbyHudAutomapPauseAndUseKeyFollowTheServer() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, false)) {
            game.type("/doom lobby");
            String lobby = game.until("screen: DoomModeScreen [Choose a Mode, Normal Mode, Challenge Mode, Endless Mode, Quit Game");
            assertTrue(lobby.contains("container: Choose a Mode [2 Normal Mode, 4 Challenge Mode, 6 Endless Mode, 8 Quit Game]"), lobby);
            assertTrue(lobby.contains("hud: E1M1 health 100% armor 0%"), lobby);
            assertTrue(game.type("key ESC").contains("screen: none"));
            game.type("key TAB");
            assertTrue(game.type("tick 1").contains("| automap"));
            game.type("tick 1"); // a tick with the key up, so the next press is a new one
            game.type("key TAB");
            // The second TAB press comes after a key-up tick, so it opens the owned augments
            // screen instead of toggling the automap.
            assertTrue(game.type("tick 1").contains("screen: DoomOwnedAugmentsScreen"));
            game.type("key ESC");
            // The first ESC closes the augments screen and the second opens class_433, which the
            // next tick replaces with DoomPauseScreen.
            assertTrue(game.type("key ESC").contains("screen: class_433"));
            assertTrue(game.type("tick 1").contains("screen: DoomPauseScreen [Resume,"));
            assertTrue(game.type("button Resume").contains("screen: none"));
            // the use key sends /doom use, which in the lobby shows the mode menu again
            game.type("key G");
            assertTrue(game.type("tick 1").contains("container: Choose a Mode"));
            game.type("tick 1");
            game.type("button Normal Mode");
            // until waits for the stage title, so the run has really started before leave is
            // typed.
            game.until("Normal Mode · Stage 1");
            String left = game.type("/doom leave");
            // Leaving puts back the overworld spot, full health, survival mode and an empty
            // inventory, and hides the HUD.
            assertTrue(left.contains("player: minecraft:overworld 0.50 64.00 0.50, health 20.00, SURVIVAL, slot 0, items []") && left.contains("hud: inactive"), left);
        }
    }
}
