package dev.ralnerex;

import static dev.ralnerex.TestWad.name;
import static dev.ralnerex.TestWad.shorts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Doors, switches, lifts, walk-over lines, teleports, locks, secrets, damaging floors and the E1M8 boss gate, played through the launcher. */
class LauncherMapActionsTest {
    @TempDir Path dir;

    /**
     * A row of rooms 128 units deep, west to east, one sector each: x edges, then per sector floor, ceiling,
     * special and tag. walls[k] = {special, tag, front} for the line at edge k (front 1: the east sector);
     * switchRoom's north wall is special 62 tag 1. The node tree cuts at each inner edge.
     */
    private static void row(TestWad wad, String id, int[] xs, int[][] sectors, int[][] walls, int switchRoom, int[] things) {
        int n = sectors.length;
        ByteArrayOutputStream lines = new ByteArrayOutputStream(), sides = new ByteArrayOutputStream(), secs = new ByteArrayOutputStream(),
                segs = new ByteArrayOutputStream(), subsectors = new ByteArrayOutputStream(), nodes = new ByteArrayOutputStream(),
                vertices = new ByteArrayOutputStream();
        // each line: v1, v2, special, tag, front sector, back sector (-1 one-sided)
        List<int[]> all = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            all.add(new int[] {2 * i + 1, 2 * i + 3, i == switchRoom ? 62 : 0, i == switchRoom ? 1 : 0, i, -1});
            all.add(new int[] {2 * i + 2, 2 * i, 0, 0, i, -1});
        }
        for (int k = 0; k <= n; k++) {
            int[] w = walls[k];
            boolean east = k == 0 || k < n && w[2] == 1;
            all.add(new int[] {east ? 2 * k : 2 * k + 1, east ? 2 * k + 1 : 2 * k, w[0], w[1], east ? k : k - 1, k == 0 || k == n ? -1 : east ? k - 1 : k});
        }
        int side = 0;
        for (int[] l : all) {
            lines.writeBytes(shorts(l[0], l[1], l[5] < 0 ? 1 : 4, l[2], l[3], side++, l[5] < 0 ? 0xFFFF : side++));
            for (int s = 4; s <= 5 && l[s] >= 0; s++) {
                sides.writeBytes(shorts(0, 0));
                for (int t = 0; t < 3; t++) sides.writeBytes(name("STARTAN"));
                sides.writeBytes(shorts(l[s]));
            }
        }
        int seg = 0;
        for (int i = 0; i < n; i++) {
            int first = seg;
            for (int l = 0; l < all.size(); l++)
                for (int s = 4; s <= 5; s++)
                    if (all.get(l)[s] == i) {
                        segs.writeBytes(shorts(all.get(l)[s == 4 ? 0 : 1], all.get(l)[s == 4 ? 1 : 0], 0, l, s - 4, 0));
                        seg++;
                    }
            subsectors.writeBytes(shorts(seg - first, first));
            secs.writeBytes(shorts(sectors[i][0], sectors[i][1]));
            secs.writeBytes(name("FLOOR4_8"));
            secs.writeBytes(name("FLOOR4_8"));
            secs.writeBytes(shorts(160, sectors[i][2], sectors[i][3]));
        }
        for (int x : xs) vertices.writeBytes(shorts(x, 0, x, 128));
        // the root, which cuts at the first inner edge, comes last; each cut keeps the sectors east of it on its right
        for (int k = n - 1; k >= 1; k--)
            nodes.writeBytes(shorts(xs[k], 0, 0, 128, 0, 0, 0, 0, 0, 0, 0, 0, k == n - 1 ? 0x8000 | n - 1 : n - 2 - k, 0x8000 | k - 1));
        wad.marker(id).add("THINGS", shorts(things)).add("LINEDEFS", lines.toByteArray()).add("SIDEDEFS", sides.toByteArray())
                .add("VERTEXES", vertices.toByteArray()).add("SEGS", segs.toByteArray()).add("SSECTORS", subsectors.toByteArray())
                .add("NODES", nodes.toByteArray()).add("SECTORS", secs.toByteArray());
    }

    /**
     * E1M1, west to east: teleport arrival room (tag 3) | teleport line (front east) | nukage | secret | walk-over line
     * opening sector 10 | start room | door | room with the lift switch | lift (tag 1, 64 up) | room | red door | room |
     * sector 10, closed (tag 5). E1M8: a room and a raised sector tagged 666.
     */
    private String wad() throws Exception {
        TestWad wad = TestWad.withMap();
        row(wad, "E1M1", new int[] {0, 96, 160, 224, 352, 368, 496, 560, 688, 704, 768, 784},
                new int[][] {{0, 128, 0, 3}, {0, 128, 7, 0}, {0, 128, 9, 0}, {0, 128, 0, 0}, {0, 0, 0, 0}, {0, 128, 0, 0},
                        {64, 192, 0, 1}, {64, 192, 0, 0}, {64, 64, 0, 0}, {64, 192, 0, 0}, {64, 64, 0, 5}},
                new int[][] {{0, 0, 1}, {97, 3, 1}, {0, 0, 1}, {2, 5, 1}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, 0, 1}, {28, 0, 0},
                        {28, 0, 1}, {0, 0, 1}, {0, 0, 0}}, 5, new int[] {256, 64, 0, 1, 7, 16, 64, 0, 14, 7});
        row(wad, "E1M8", new int[] {0, 128, 192}, new int[][] {{0, 128, 0, 0}, {64, 128, 0, 666}},
                new int[][] {{0, 0, 1}, {0, 0, 1}, {0, 0, 0}}, -1, new int[] {32, 64, 0, 1, 7});
        return Files.write(dir.resolve("actions.wad"), wad.bytes()).toUri().toString();
    }

    @Test
    void useKeyClickAndWalkingWorkTheMapsActions() throws Exception {
        try (LauncherSession game = new LauncherSession(dir, true, wad())) {
            game.until("Lobby · maps ready");
            assertTrue(game.type("button Normal Mode").contains("Normal Mode · Stage 1"));
            // west: the walk-over line opens sector 10, the secret counts, the nukage hurts once a second
            game.type("move 6 64 -2");
            String west = game.type("tick 1") + game.type("tick 1");
            assertTrue(west.contains("moved: sector 10 floor 66.00 ceiling 70.00") && west.contains("secrets 1"), west);
            game.type("move 4 64 -2");
            assertTrue(game.type("tick 20").contains("health 19.00"));
            // the teleport line sends the player to the arrival spot when crossed from its front, not from its back
            game.type("move 2.5 64 -2");
            assertTrue(game.type("tick 1").contains("player: ralnerex:arena 0.50 64.00 -2.00"));
            game.type("move 3.5 64 -2");
            assertFalse(game.type("tick 1").contains("0.50 64.00"));
            // /doom use opens the door in front, which closes again, also when used again while open
            game.type("move 10.5 64 -2");
            game.type("look -90 0");
            game.type("/doom use");
            assertTrue(game.type("tick 1").contains("moved: sector 4 floor 64.00 ceiling 68.00, sector 10"));
            game.type("tick 45");
            game.type("/doom use");
            assertTrue(game.type("tick 100").contains("moved: sector 10"));
            // through the door, opened again, the use key presses the lift's switch; pressed again while down, the lift
            // still comes back, carrying the player
            game.type("/doom use");
            game.type("tick 1");
            game.type("move 14 64 -3");
            game.type("look 180 0");
            game.type("key G");
            game.type("tick 1");
            assertTrue(game.type("tick 1").contains("sector 6 floor 64.00 ceiling 70.00"));
            game.type("move 16.5 64 -2");
            game.type("tick 40");
            game.type("key G");
            String lift = game.type("tick 100");
            assertTrue(lift.contains("player: ralnerex:arena 16.50 66.00 -2.00"), lift);
            // a right-click at the red door without its key is refused
            game.type("move 20.5 66 -2");
            game.type("look -90 0");
            assertTrue(game.type("useblock 21 66 -2").contains("actionbar: You need the red key"));
            // E1M8 without its bosses lowers the sector tagged 666
            game.type("/doom leave");
            game.type("/doom start e1m8");
            assertTrue(game.until("moved: sector 1 floor 64.00 ceiling 68.00").contains("player: ralnerex:arena 229377.00 64.05 -2.00"));
        }
    }

    /**
     * West to east: a ledge a block up with the start, a room, a closed sector (a wall) and a room with a zombieman.
     * Walls stop the player, the pistol's shots and the monster; off the ledge, the player falls to the floor below.
     */
    @Test
    void wallsStopThePlayerShotsAndMonstersAndLedgesDropHim() throws Exception {
        TestWad wad = TestWad.withMap();
        row(wad, "E1M1", new int[] {0, 128, 256, 288, 544}, new int[][] {{32, 160, 0, 0}, {0, 128, 0, 0}, {0, 0, 0, 0}, {0, 128, 0, 0}},
                new int[][] {{0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 1}, {0, 0, 0}}, -1, new int[] {32, 64, 0, 1, 7, 448, 64, 180, 3004, 7});
        try (LauncherSession game = new LauncherSession(dir, true, Files.write(dir.resolve("walls.wad"), wad.bytes()).toUri().toString())) {
            game.until("Lobby · maps ready");
            game.type("button Normal Mode");
            assertTrue(game.type("move -3 65 -2").contains("player: ralnerex:arena 0.30 65.00 -2.00"));
            game.type("move 6 65 -2");
            assertTrue(game.type("tick 10").contains("player: ralnerex:arena 6.00 64.00 -2.00"));
            assertTrue(game.type("move 12 64 -2").contains("player: ralnerex:arena 7.70 64.00 -2.00"));
            // the shots wake the zombieman behind the wall, but none hits him, and he never comes through to shoot back
            StringBuilder shots = new StringBuilder(game.type("slot 1") + game.type("look -90 0"));
            for (int shot = 0; shot < 8; shot++) shots.append(game.type("use")).append(game.type("release")).append(game.type("tick 10"));
            shots.append(game.type("tick 200"));
            assertTrue(shots.toString().contains("ammo 42 arms [2] keys [] [42, 0, 0, 0] of [200, 50, 50, 300] kills 0/1"), shots.toString());
            assertFalse(shots.substring(shots.indexOf("> use")).contains("player:"), shots.toString());
        }
    }

    /**
     * A ledge 40 blocks east of the start, past the chunks the mod sends at a map's start: the server sends the chunks
     * around the player as he goes, so he falls off it too; a teleport is settled where his client lands.
     */
    @Test
    void theChunksAroundThePlayerFollowHimSoHeFallsOffALedgeFarFromTheStart() throws Exception {
        TestWad wad = TestWad.withMap();
        row(wad, "E1M1", new int[] {0, 1280, 1408}, new int[][] {{32, 160, 0, 0}, {0, 128, 0, 0}}, new int[][] {{0, 0, 1}, {0, 0, 1}, {0, 0, 0}}, -1,
                new int[] {32, 64, 0, 1, 7});
        try (LauncherSession game = new LauncherSession(dir, true, Files.write(dir.resolve("ledge.wad"), wad.bytes()).toUri().toString())) {
            game.until("Lobby · maps ready");
            game.type("button Normal Mode");
            game.type("tp 39.5 65.05 -2");
            String landed = game.type("tick 2");
            assertTrue(landed.contains("player: ralnerex:arena 39.50 65.00 -2.00") && landed.contains("chunks: (centre 2,-1) "), landed);
            game.type("move 42 65 -2");
            assertTrue(game.type("tick 10").contains("player: ralnerex:arena 42.00 64.00 -2.00"));
        }
    }
}
