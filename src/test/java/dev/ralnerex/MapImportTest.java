/*
 * Imports a generated one-map WAD once through DoomDataBootstrap and checks what the rest of the
 * mod reads back from it. importMap points the bootstrap at the WAD, starts it and polls until it
 * leaves DOWNLOADING and IMPORTING, so every test begins from a READY import in one shared
 * temporary game folder. Two tests read that result as ExactMap and MapBlueprint. The third drives
 * the bootstrap through two failures and a retry, using the same polling helper.
 */
package dev.ralnerex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralnerex.bootstrap.DoomDataBootstrap;
import dev.ralnerex.bootstrap.DoomDataBootstrap.State;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapImportTest {
    @TempDir static Path game;
    /**
     * Arena offset for E1M2; blueprint coordinates below are map positions plus this X. The
     * expected numbers imply 32 map units per block, with map y turned to -z: the player start at
     * (64, 128) lands at X + 2, z -4, and the door line at x = 256 lands at X + 8.
     */
    static final int X = ArenaLayout.offsetX("E1M2");

    /** Points the import at a WAD, starts it and waits until it settles. */
    static State run(String url, Runnable start) throws InterruptedException {
        // The WAD location reaches the bootstrap through this property, so it is set before start
        // runs.
        System.setProperty("ralnerex.wad", url);
        start.run();
        // Polls every 50 ms for at most 600 rounds, about 30 seconds. On timeout the still-running
        // state is returned, and the caller's assertEquals fails on it.
        for (int i = 0; i < 600 && (DoomDataBootstrap.state() == State.DOWNLOADING || DoomDataBootstrap.state() == State.IMPORTING); i++) Thread.sleep(50);
        return DoomDataBootstrap.state();
    }

    /**
     * Writes the bytes into the game folder and returns a file: URI, so the import fetches a local
     * file.
     */
    static String wad(String name, byte[] bytes) throws Exception {
        return Files.write(game.resolve(name), bytes).toUri().toString();
    }

    @BeforeAll
    static void importMap() throws Exception {
        // Set before ensure so the import works inside this class's temporary folder.
        FabricLoader.setGameDir(game);
        assertEquals(State.READY, run(wad("map.wad", TestWad.withMap("E1M2").bytes()), DoomDataBootstrap::ensure));
    }

    @Test
    void theImportWritesWhatExactMapReads() throws Exception {
        // ExactMap coordinates carry no arena offset. The door starts at 8, so 2 falls in the room
        // (sector 0) and 8.5 in the door (sector 1).
        ExactMap map = ExactMap.load("E1M2");
        assertEquals(List.of("E1M2"), MapBlueprint.available());
        assertEquals(0, map.sectorAt(2, -4));
        assertEquals(1, map.sectorAt(8.5, -4));
        // Edge 0 is the room's one-sided west wall, so it has no back side.
        assertEquals(-1, map.edges.get(0).backSide());
        assertTrue(map.textures.keySet().containsAll(List.of("wall:STARTAN", "flat:FLOOR4_8")));
        // counter-clockwise in map coordinates, so clockwise once y becomes -z: the floor faces up
        for (var polygon : map.polygons) {
            // Shoelace sum over x and z gives twice the signed area; only its sign is checked.
            double area = 0;
            for (int i = 0; i < polygon.points().size(); i++) {
                var a = polygon.points().get(i);
                var b = polygon.points().get((i + 1) % polygon.points().size());
                area += a.x() * b.z() - b.x() * a.z();
            }
            assertTrue(area < 0);
        }
        // Besides the map, the import leaves the UI and effects manifests.
        assertTrue(Files.isRegularFile(ExactMap.directory().resolve("ui/manifest.json")));
        assertTrue(Files.isRegularFile(ExactMap.directory().resolve("effects/manifest.json")));
    }

    @Test
    void theBlueprintJoinsThingsAndLinesToTheGeometry() throws Exception {
        MapBlueprint map = MapBlueprint.load("E1M2");
        // load caches per map id, so the second call returns the same instance.
        assertSame(map, MapBlueprint.load("E1M2"));
        assertEquals(2, map.sectors.size());
        MapBlueprint.Line door = map.lines.get(3);
        assertEquals(List.of(1, 0, 1), List.of(door.special(), door.front(), door.back()));
        assertEquals(-1, map.lines.get(0).back());
        // A step from X + 7.5 to X + 8.5 passes the door line at X + 8.
        assertTrue(door.crossed(new class_243(X + 7.5, 64, -4), new class_243(X + 8.5, 64, -4)));
        // The nearest point keeps y and z and moves x onto the line, since z -4 lies between the
        // line's ends at -3 and -5.
        assertEquals(new class_243(X + 8, 65, -4), door.nearest(new class_243(X + 5, 65, -4)));
        // Map angle 90 becomes yaw -180 and the imp's 180 becomes -270; the map floor of 0 appears
        // as y 64.
        assertEquals(new MapBlueprint.Thing(X + 2, 64, -4, -180, 1, 7, 0), map.start());
        assertEquals(new MapBlueprint.Thing(X + 6, 64, -4, -270, 3004, 7, 0), map.things.get(1));
        assertEquals(0, map.sectorAt(new class_243(X + 7.9, 64, -4)));
        assertEquals(1, map.sectorAt(new class_243(X + 8.1, 64, -4)));
        // a room column: solid under the floor and at the ceiling, open between; the closed door is solid
        Set<class_2338> solid = map.blocks.stream().map(MapBlueprint.Placement::pos).collect(Collectors.toSet());
        // Floor 0 sits at y 64, so 63 is under the floor, and the ceiling of 128 is four blocks up
        // at 68. The door sector's ceiling equals its floor, so it is solid at 65.
        assertTrue(solid.containsAll(List.of(new class_2338(X + 2, 63, -4), new class_2338(X + 2, 68, -4), new class_2338(X + 8, 65, -4))));
        assertFalse(solid.contains(new class_2338(X + 2, 65, -4)));
        assertTrue(map.sectorColumns.get(1).contains(new MapBlueprint.Column(X + 8, -4)));
        // Placements compare by position and block state together.
        assertTrue(map.blocks.contains(new MapBlueprint.Placement(new class_2338(X + 7, 67, -6), class_2246.field_31037.method_9564())));
        // The cached blueprint is shared, so the test mutates its geometry and checks that
        // resetGeometry restores the imported floor and a revision of 0.
        map.exact.floors[0] = 70;
        map.exact.revision = 3;
        map.resetGeometry();
        assertEquals(64, map.exact.floors[0]);
        assertEquals(0, map.exact.revision);
    }

    @Test
    void aWadWithoutMapsOrABadUrlFailsAndRetryRunsAgain() throws Exception {
        // A WAD of pictures alone holds no map and fails, and a URL to a file that was never
        // written fails too. The third run shows that retry still reaches READY after both
        // failures.
        assertEquals(State.FAILED, run(wad("empty.wad", TestWad.withPictures().bytes()), () -> {
            DoomDataBootstrap.failEntry();
            DoomDataBootstrap.retry();
        }));
        assertEquals(State.FAILED, run(game.resolve("missing.wad").toUri().toString(), DoomDataBootstrap::retry));
        assertEquals(State.READY, run(wad("map.wad", TestWad.withMap("E1M2").bytes()), DoomDataBootstrap::retry));
    }
}
