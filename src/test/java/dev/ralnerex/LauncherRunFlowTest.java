/*
 * Plays whole runs through the launcher on generated single-room maps. The class setup writes one
 * WAD and opens a session once, so its maps are prepared before the tests start from the lobby.
 * The tests cover starting modes from the menu, exits that chain through secret maps, episodes and
 * endless loops, and the trial arsenal that arms everything but records nothing. They also cover
 * defeat by death, a fall or the challenge clock, a leftover backup restored on join, and the
 * harder hits of an endless run's second loop. Records and backups are read straight from the
 * world's save folder under the shared temp directory.
 */
package dev.ralnerex;

import static dev.ralnerex.TestWad.name;
import static dev.ralnerex.TestWad.shorts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Modes, exits, records, the trial arsenal, defeat and leaving, played through the launcher. */
class LauncherRunFlowTest {
    /**
     * All tests share this folder, so records and backups written by one test stay for the others,
     * in whatever order JUnit runs them.
     */
    @TempDir static Path dir;
    static String wad;
    /**
     * The file name of this player's records and backup JSON files.
     */
    static final String PLAYER = "a01e3843-e521-3998-958a-f459800e4d11";

    /**
     * Rooms 8 blocks square (x 0..8, z -8..0 plus the map's offset) with the start in the middle: the east wall is an
     * exit switch, the west wall a secret exit switch. E1M9's floor hurts (special 5). Enough maps for a run from E1M1
     * through both secret exits to the end of E2M8.
     */
    @BeforeAll
    static void importTheWad() throws Exception {
        // Twelve maps, which is the total the lobby's preparation counter reaches.
        wad = Files.write(dir.resolve("rooms.wad"), rooms(new int[0], "E1M1 E1M4 E1M5 E1M6 E1M7 E1M8 E1M9 E2M1 E2M6 E2M7 E2M8 E2M9").bytes()).toUri().toString();
        // The session exists only so the maps are prepared once, and it is closed as soon as they
        // are.
        try (LauncherSession first = new LauncherSession(dir, true, wad)) {
            first.until("Lobby · maps ready");
        }
    }

    /** The rooms of these maps (ids split by spaces); E1M1's also holds these THINGS. */
    private static TestWad rooms(int[] e1m1, String ids) {
        TestWad maps = TestWad.withMap();
        for (String id : ids.split(" ")) {
            ByteArrayOutputStream sides = new ByteArrayOutputStream(), sector = new ByteArrayOutputStream(), things = new ByteArrayOutputStream();
            // Four identical sidedefs, one per wall: zero offsets, three STARTAN textures and
            // sector 0.
            for (int i = 0; i < 4; i++) for (byte[] part : new byte[][] {shorts(0, 0), name("STARTAN"), name("STARTAN"), name("STARTAN"), shorts(0)}) sides.writeBytes(part);
            // The single sector has floor 0, ceiling 128 and light 160. Only E1M9 gets special 5.
            for (byte[] part : new byte[][] {shorts(0, 128), name("FLOOR4_8"), name("FLOOR4_8"), shorts(160, id.equals("E1M9") ? 5 : 0, 0)}) sector.writeBytes(part);
            // The start sits at 128,128, the middle of the 256-unit room (8 blocks, so 32 units a
            // block), facing 90, with flags 7.
            things.writeBytes(shorts(128, 128, 90, 1, 7));
            if (id.equals("E1M1")) things.writeBytes(shorts(e1m1));
            maps.marker(id).add("THINGS", things.toByteArray())
                    .add("LINEDEFS", shorts(0, 3, 1, 51, 0, 0, 0xFFFF, 3, 2, 1, 0, 0, 1, 0xFFFF, 2, 1, 1, 11, 0, 2, 0xFFFF, 1, 0, 1, 0, 0, 3, 0xFFFF))
                    .add("SIDEDEFS", sides.toByteArray()).add("VERTEXES", shorts(0, 0, 256, 0, 256, 256, 0, 256))
                    .add("SEGS", shorts(0, 3, 0, 0, 0, 0, 3, 2, 0, 1, 0, 0, 2, 1, 0, 2, 0, 0, 1, 0, 0, 3, 0, 0)).add("SSECTORS", shorts(4, 0))
                    .add("NODES", new byte[0]).add("SECTORS", sector.toByteArray());
        }
        return maps;
    }

    /** The player walks up to the exit switch of the map at offset x (east, or west for the secret one) and uses it. */
    private static String exit(LauncherSession game, int x, boolean secret) {
        // For a map at offset 0, the player stands at x 7 for the east switch or x 1 for the west
        // one, at z -4, halfway across the room.
        game.type("tp " + (x + (secret ? 1 : 7)) + " 64 -4");
        // A yaw of -90 faces east, toward the exit switch, and 90 faces west, toward the secret
        // one.
        game.type("look " + (secret ? 90 : -90) + " 0");
        return game.type("/doom use");
    }

    private static JsonObject records() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("game/saves/world/ralnerex/records/" + PLAYER + ".json"))).getAsJsonObject();
    }

    private static LauncherSession lobby() throws Exception {
        // Waits until the maps are ready, so clicks on the menu start modes at once.
        LauncherSession game = new LauncherSession(dir, false, wad);
        game.type("/doom lobby");
        game.until("Lobby · maps ready");
        return game;
    }

    @Test
    void aModeChosenBeforeTheMapsAreReadyStartsWhenTheyAreAndEachSlotStartsItsMode() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, false, wad)) {
            game.type("/doom lobby");
            String menu = game.until("container: Choose a Mode [2 Normal Mode, 4 Challenge Mode, 6 Endless Mode, 8 Quit Game]");
            // At 1 of 12 the warmup is still running, so the click is taken but the mode starts
            // only once every map is prepared.
            assertTrue(menu.contains("Lobby · Preparing maps 1 / 12"), menu);
            assertFalse(game.type("click 2").contains("Normal Mode ·"));
            game.until("Normal Mode · Stage 1");
            // Each choice lists the slots to click. A single slot starts a mode directly, while
            // two slots go through the challenge menu, which must then be shown.
            for (String[] choice : new String[][] {{"6", "Endless Mode · Loop 1 · Stage 1"}, {"4 1", "Challenge Mode · Stage 1 · Melee Expert"},
                    {"4 3", "Glass Heart"}, {"4 5", "Break the Siege"}, {"4 7", "Three-Minute Dash · 180 s left"}}) {
                String shown = game.type("/doom lobby");
                for (String slot : choice[0].split(" ")) shown += game.type("click " + slot);
                assertTrue(shown.contains(choice[1]) && (choice[0].length() == 1
                        || shown.contains("Choose a Challenge [1 Melee Expert, 3 Glass Heart, 5 Break the Siege, 7 Three-Minute Dash, 8 Back to Modes]")), shown);
            }
        }
    }

    @Test
    void exitsLeadOnThroughSecretMapsAndEpisodesAndAnEndlessRunLoopsWithItsRecords() throws Exception {
        try (LauncherSession game = lobby()) {
            game.type("click 4");
            game.type("click 1");
            assertTrue(exit(game, 0, false).contains("Returning to lobby: Challenge complete: Melee Expert"));
            // A completed challenge adds a clear under its own key in the records file.
            assertTrue(records().getAsJsonObject("challenge_MELEE_ONLY").get("clears").getAsInt() == 1, records().toString());
            assertTrue(game.type("click 6").contains("Endless Mode · Loop 1 · Stage 1"));
            // A second word marks the secret exit. The test expects E1M1's secret exit to lead to
            // E1M9, E1M9 to E1M4, and E2M1's secret exit to E2M9.
            String[] path = {"E1M1 secret", "E1M9", "E1M4", "E1M5", "E1M6", "E1M7", "E1M8", "E2M1 secret", "E2M9", "E2M6", "E2M7", "E2M8"};
            for (int stage = 0; stage < path.length; stage++) {
                String[] at = path[stage].split(" ");
                // After E2M8 the run must return to E1M1 as stage 1 of the second loop.
                String next = stage + 1 < path.length ? "hud: " + path[stage + 1].substring(0, 4) + " " : "hud: E1M1 ";
                // offsetX gives the x where that map's room begins in the arena.
                String shown = exit(game, ArenaLayout.offsetX(at[0]), at.length > 1);
                assertTrue(shown.contains(next) && shown.contains(stage + 1 < path.length ? "Loop 1 · Stage " + (stage + 2) : "Loop 2 · Stage 1"), shown);
            }
            // a record at each M8 left behind
            assertTrue(records().getAsJsonObject("ENDLESS").get("clears").getAsInt() == 2, records().toString());
        }
    }

    @Test
    void theTrialArsenalIsRefusedInTheLobbyAndArmsEverythingInCombatButRecordsNothing() throws Exception {
        try (LauncherSession game = lobby()) {
            assertTrue(game.type("/doom arsenal").contains("/doom arsenal ignored for Player: no active mode"));
            game.type("click 4");
            game.type("click 3");
            String armed = game.type("/doom arsenal");
            // The counts equal the maxima for every ammo type, and no keys are given.
            assertTrue(armed.contains("arms [2, 3, 4, 5, 6, 7] keys [] [200, 50, 50, 300] of [200, 50, 50, 300]") && armed.contains("Glass Heart · Trial arsenal"), armed);
            assertTrue(exit(game, 0, false).contains("Challenge complete: Glass Heart (trial arsenal, not recorded)"));
            // This passes when no records file exists, or when the file has no challenge_GLASS
            // entry.
            assertFalse(Files.exists(dir.resolve("game/saves/world/ralnerex/records/" + PLAYER + ".json")) && records().has("challenge_GLASS"));
        }
    }

    @Test
    void deathAFallOrTheSpeedrunsClockReturnsToTheLobby() throws Exception {
        try (LauncherSession game = lobby()) {
            game.type("click 2");
            // This puts the player 24 blocks below the floor at 64, so the fall kills him.
            game.type("tp 4 40 -4");
            assertTrue(game.type("tick 2").contains("Returning to lobby: You died."));
            game.type("click 2");
            // E1M9's floor hurts 2 a second
            exit(game, 0, true);
            // 20 health at 2 a second lasts 200 ticks, so one tick more must end the run.
            String dying = game.type("tick 201");
            assertTrue(dying.contains("Returning to lobby: You died.") && dying.contains("container: Choose a Mode"), dying);
            game.type("click 4");
            game.type("click 7");
            // 3600 ticks are the 180 seconds at 20 ticks a second, so the clock runs out only on
            // the next tick.
            assertFalse(game.type("tick 3600").contains("Returning to lobby"));
            assertTrue(game.type("tick 1").contains("Returning to lobby: Three-Minute Dash: time is up"));
        }
    }

    @Test
    void leavingTheArenaEndsTheRunAndALeftoverBackupIsRestoredOnJoin() throws Exception {
        Path backup = dir.resolve("game/saves/world/ralnerex/backups/" + PLAYER + ".json"), kept = dir.resolve("leftover.json");
        String back = "player: minecraft:overworld 10.00 70.00 -5.00, health 20.00, SURVIVAL, slot 0, items []";
        try (LauncherSession game = new LauncherSession(dir, false, wad)) {
            game.type("tp 10 70 -5");
            game.type("/doom lobby");
            game.until("Lobby · maps ready");
            game.type("click 2");
            // Teleporting out of the arena dimension ends the run and restores the player.
            game.type("tp minecraft:overworld 0 64 0");
            String left = game.type("tick 1");
            assertTrue(left.contains("Run finished: You left the arena; the run has ended") && left.contains(back), left);
            // Starting again writes a fresh backup, which is copied while the run is still live.
            game.type("/doom start");
            game.until("player: ralnerex:arena");
            // what a game that crashed in the run leaves behind
            Files.copy(backup, kept);
        }
        // Putting the copy back after the session has closed leaves a backup on disk for the next
        // join.
        Files.move(kept, backup, StandardCopyOption.REPLACE_EXISTING);
        try (LauncherSession game = new LauncherSession(dir, false, wad)) {
            assertTrue(game.type("tick 1").contains(back));
            // Joining restores the saved state and then deletes the backup.
            assertFalse(Files.exists(backup));
        }
    }

    /** After what was shown so far, the player waits for the zombieman's next hit; returns the health it cost. */
    private static double hit(LauncherSession game, String shown) {
        // Captures the health shown with two decimals on a player line.
        Pattern health = Pattern.compile("player: .* health (\\d+\\.\\d\\d),");
        double last = 0;
        // The last health already shown is the baseline, so an earlier hit is not counted again.
        for (Matcher before = health.matcher(shown); before.find(); ) last = Double.parseDouble(before.group(1));
        for (int wait = 0; wait < 600; wait++) {
            Matcher now = health.matcher(game.type("tick 1"));
            // Up to 600 ticks are waited, and only a change from the baseline counts as the next
            // hit.
            if (now.find() && Double.parseDouble(now.group(1)) != last) return last - Double.parseDouble(now.group(1));
        }
        throw new AssertionError("never hit");
    }

    /**
     * A zombieman's bullet costs 0.6 to 3.0 health in steps of 0.6 in an endless run's first loop, and 12% more in
     * its second; the player exits through E1M1's secret exit, E1M9 and E1M4 to E1M8 between them.
     */
    @Test
    void anEndlessRunsSecondLoopHitsHarder() throws Exception {
        // A zombieman at 16,16 facing 45 in E1M1 shoots the player right after the start.
        String zombieman = Files.write(dir.resolve("zombieman.wad"), rooms(new int[] {16, 16, 45, 3004, 7}, "E1M1 E1M4 E1M5 E1M6 E1M7 E1M8 E1M9").bytes()).toUri().toString();
        // A separate game folder, so this run's records and maps stay apart from the shared ones.
        try (LauncherSession game = new LauncherSession(dir.resolve("loop"), true, zombieman)) {
            double first = hit(game, game.until("Lobby · maps ready") + game.type("click 6"));
            for (String map : "E1M1 E1M9 E1M4 E1M5 E1M6 E1M7 E1M8".split(" ")) exit(game, ArenaLayout.offsetX(map), map.equals("E1M1"));
            String loop = game.until("Loop 2 · Stage 1");
            assertTrue(loop.contains("hud: E1M1"), loop);
            double second = hit(game, loop);
            // The first hit must be a multiple of 0.6 and the second a multiple of 0.672, which is
            // 0.6 times 1.12. For example, 1.2 becomes 1.344, which is 0.144 away from the nearest
            // multiple of 0.6.
            assertTrue(Math.abs(first - 0.6 * Math.round(first / 0.6)) < 0.02 && Math.abs(second - 0.6 * Math.round(second / 0.6)) > 0.03
                    && Math.abs(second - 0.672 * Math.round(second / 0.672)) < 0.02, first + " then " + second);
        }
    }
}
