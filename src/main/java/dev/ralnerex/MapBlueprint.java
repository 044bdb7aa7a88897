package dev.ralnerex;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.ralnerex.bootstrap.WadArchive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;

/**
 * One map as a run uses it, in arena coordinates: its blueprint source under maps/ (THINGS, line
 * specials and tags) joined with the exact geometry, and the blocks that stand for its volume.
 */
public final class MapBlueprint {
    public record Sector(int floor, int ceiling, String floorTexture, String ceilingTexture, int light, int special, int tag) {}
    /**
     * y is the floor under the thing, or NaN without exact data; yaw is in Minecraft degrees.
     */
    public record Thing(double x, double y, double z, float yaw, int type, int flags, int sector) {
        public class_243 position() { return new class_243(x, y, z); }
    }
    /**
     * front and back are sector indices, back -1 for a one-sided line; a and b are its arena end
     * points.
     */
    public record Line(int id, int special, int tag, int front, int back, ExactMap.Point a, ExactMap.Point b) {
        /**
         * The closest point of the line to p, at p's height.
         */
        public class_243 nearest(class_243 p) {
            double dx = b.x() - a.x(), dz = b.z() - a.z(), length = dx * dx + dz * dz;
            double t = length == 0 ? 0 : Math.clamp(((p.field_1352 - a.x()) * dx + (p.field_1350 - a.z()) * dz) / length, 0, 1);
            return new class_243(a.x() + t * dx, p.field_1351, a.z() + t * dz);
        }
        /**
         * Whether the step between the two positions passes over the line. A position exactly on
         * the line counts on its right (front) side, so one crossing is not seen twice. A teleport line counts
         * only a step from its front side, as in DOOM, so stepping off an arrival pad ringed by
         * teleport lines does not send the player on.
         */
        public boolean crossed(class_243 from, class_243 to) {
            if ((special == 39 || special == 97) && side(a.x(), a.z(), b.x(), b.z(), from.field_1352, from.field_1350) < 0) return false;
            return (side(a.x(), a.z(), b.x(), b.z(), from.field_1352, from.field_1350) < 0)
                    != (side(a.x(), a.z(), b.x(), b.z(), to.field_1352, to.field_1350) < 0)
                    && (side(from.field_1352, from.field_1350, to.field_1352, to.field_1350, a.x(), a.z()) < 0)
                    != (side(from.field_1352, from.field_1350, to.field_1352, to.field_1350, b.x(), b.z()) < 0);
        }
    }
    public record Column(int x, int z) {}
    public record Placement(class_2338 pos, class_2680 state) {}

    /**
     * Ceiling, crusher and perpetual-platform specials. DoomActions has no motion for them, so
     * they are refused rather than treated as a floor raise.
     */
    private static final Set<Integer> UNSUPPORTED = Set.of(6, 25, 40, 41, 43, 44, 49, 53, 54, 57, 72, 73, 74, 77, 87, 89, 141);
    private static final Map<String, MapBlueprint> CACHE = new ConcurrentHashMap<>();

    public final String id;
    public final ExactMap exact;
    public final List<Placement> blocks;
    public final List<Column> columns;
    public final List<List<Column>> sectorColumns;
    public final List<List<class_2680>> sectorMaterials;
    public final List<Line> lines;
    public final List<Thing> things;
    public final List<Sector> sectors;
    public final Set<Integer> unsupportedActions;
    public final int terrainBottom, terrainTop, minX, minY, minZ, maxX, maxY, maxZ;
    public final String sourceSignature;
    private final Thing start;
    private final double[] floors, ceilings;

    private MapBlueprint(String id, ExactMap exact, JsonObject source, String signature) throws IOException {
        this.id = id;
        this.exact = exact;
        sourceSignature = signature;
        int offset = ArenaLayout.offsetX(id);
        sectors = exact == null ? List.of() : exact.sectors;
        // The pristine heights, which resetGeometry copies back.
        floors = exact == null ? new double[0] : exact.floors.clone();
        ceilings = exact == null ? new double[0] : exact.ceilings.clone();

        List<Thing> things = new ArrayList<>();
        Thing start = null;
        for (var e : source.getAsJsonArray("things")) {
            JsonArray a = e.getAsJsonArray();
            double x = a.get(0).getAsInt() / 32.0 + offset, z = -a.get(1).getAsInt() / 32.0;
            int sector = exact == null ? -1 : exact.sectorAt(x, z);
            // A thing parked outside every floor polygon has no floor in the arena.
            if (exact != null && sector < 0) continue;
            // Doom angle 0 faces east and 90 north; Minecraft yaw 0 faces +z, which is south here.
            Thing thing = new Thing(x, sector < 0 ? Double.NaN : floors[sector], z, -90f - a.get(2).getAsInt(),
                    a.get(3).getAsInt(), a.get(4).getAsInt(), sector);
            things.add(thing);
            // Doom plays from the last player-1 start; earlier ones only leave dolls behind.
            if (thing.type() == 1) start = thing;
        }
        if (start == null) throw new IOException("Map " + id + " has no player start");
        this.things = List.copyOf(things);
        this.start = start;

        List<Line> lines = new ArrayList<>();
        Set<Integer> unsupported = new TreeSet<>();
        JsonArray specials = source.getAsJsonArray("lines");
        if (exact != null && specials.size() != exact.edges.size()) throw new IOException("Map " + id + " lines differ from its exact data");
        for (int i = 0; exact != null && i < exact.edges.size(); i++) {
            JsonArray a = specials.get(i).getAsJsonArray();
            ExactMap.Edge edge = exact.edges.get(i);
            lines.add(new Line(i, a.get(0).getAsInt(), a.get(1).getAsInt(), exact.front(edge), exact.back(edge), edge.a(), edge.b()));
            if (UNSUPPORTED.contains(a.get(0).getAsInt())) unsupported.add(a.get(0).getAsInt());
        }
        this.lines = List.copyOf(lines);
        unsupportedActions = Collections.unmodifiableSet(unsupported);

        // Every block column whose centre lies in a sector belongs to that sector. The terrain
        // spans one block below the lowest floor to one above the highest ceiling. Of its solid
        // volume only the blocks that touch open air are kept, the floor and ceiling layers and
        // the walls between sectors and around the map: they close the volume as well, and the
        // run's own collision follows the exact geometry.
        int bottom = 319, top = -64;
        for (int s = 0; s < floors.length; s++) {
            bottom = Math.min(bottom, (int) Math.floor(floors[s]) - 1);
            top = Math.max(top, (int) Math.ceil(ceilings[s]) + 1);
        }
        terrainBottom = Math.max(-64, bottom);
        terrainTop = Math.min(319, top);
        // Open air of each sector, from lo up to but not including hi: from the first whole
        // block above the floor to the ceiling's block, or to above the terrain under sky.
        int[] lo = new int[floors.length], hi = new int[floors.length];
        for (int s = 0; s < floors.length; s++) {
            lo[s] = (int) Math.ceil(floors[s]);
            hi[s] = ceilings[s] <= floors[s] ? lo[s] : exact.sky(s) ? terrainTop + 1 : (int) Math.floor(ceilings[s]);
        }
        List<Column> columns = new ArrayList<>();
        List<List<Column>> sectorColumns = new ArrayList<>();
        for (int s = 0; s < floors.length; s++) sectorColumns.add(new ArrayList<>());
        List<Placement> blocks = new ArrayList<>();
        // A one-column border catches the walls around the map.
        List<ExactMap.Polygon> polygons = exact == null ? List.of() : exact.polygons;
        int x0 = (int) Math.floor(polygons.stream().mapToDouble(ExactMap.Polygon::minX).min().orElse(0)) - 1;
        int z0 = (int) Math.floor(polygons.stream().mapToDouble(ExactMap.Polygon::minZ).min().orElse(0)) - 1;
        int width = polygons.isEmpty() ? 0 : (int) Math.ceil(polygons.stream().mapToDouble(ExactMap.Polygon::maxX).max().getAsDouble()) - x0 + 1;
        int depth = polygons.isEmpty() ? 0 : (int) Math.ceil(polygons.stream().mapToDouble(ExactMap.Polygon::maxZ).max().getAsDouble()) - z0 + 1;
        int[] grid = new int[width * depth];
        for (int i = 0; i < width; i++)
            for (int k = 0; k < depth; k++) grid[i * depth + k] = exact.sectorAt(x0 + i + 0.5, z0 + k + 0.5);
        class_2680 barrier = class_2246.field_10499.method_9564(), light = class_2246.field_31037.method_9564();
        for (int i = 0; i < width; i++) {
            for (int k = 0; k < depth; k++) {
                int x = x0 + i, z = z0 + k, s = grid[i * depth + k];
                if (s >= 0) {
                    columns.add(new Column(x, z));
                    sectorColumns.get(s).add(columns.getLast());
                }
                // The same sparse light columns that DoomActions switches for light specials.
                boolean lit = s >= 0 && ceilings[s] > floors[s] && ((x - offset) * 7 + z * 13) % 29 == 0;
                int[] around = {i > 0 ? grid[(i - 1) * depth + k] : -1, i + 1 < width ? grid[(i + 1) * depth + k] : -1,
                        k > 0 ? grid[i * depth + k - 1] : -1, k + 1 < depth ? grid[i * depth + k + 1] : -1};
                for (int y = terrainBottom; y <= terrainTop; y++) {
                    if (lit && y == (int) Math.ceil(ceilings[s]) - 1) {
                        blocks.add(new Placement(new class_2338(x, y, z), light));
                        continue;
                    }
                    if (s >= 0 && y >= lo[s] && y < hi[s]) continue;
                    boolean touches = s >= 0 && hi[s] > lo[s] && (y == lo[s] - 1 || y == hi[s]);
                    for (int n = 0; n < 4 && !touches; n++) touches = around[n] >= 0 && y >= lo[around[n]] && y < hi[around[n]];
                    if (touches) blocks.add(new Placement(new class_2338(x, y, z), barrier));
                }
            }
        }
        this.blocks = List.copyOf(blocks);
        this.columns = List.copyOf(columns);
        this.sectorColumns = List.copyOf(sectorColumns);
        // With exact data every solid block is placed as a barrier, so all four materials are one.
        sectorMaterials = Collections.nCopies(floors.length, List.of(barrier, barrier, barrier, barrier));
        minX = blocks.stream().mapToInt(b -> b.pos().method_10263()).min().orElse(offset);
        maxX = blocks.stream().mapToInt(b -> b.pos().method_10263()).max().orElse(offset);
        minZ = blocks.stream().mapToInt(b -> b.pos().method_10260()).min().orElse(0);
        maxZ = blocks.stream().mapToInt(b -> b.pos().method_10260()).max().orElse(0);
        minY = terrainBottom;
        maxY = terrainTop;
    }

    private static double side(double ax, double az, double bx, double bz, double px, double pz) {
        return (bx - ax) * (pz - az) - (bz - az) * (px - ax);
    }

    /**
     * The last player-1 start.
     */
    public Thing start() { return start; }

    /**
     * Puts the exact heights back as they were loaded, in place, since the arrays are shared with
     * the bound geometry. Revision 0 tells the client its warm-up mesh is current.
     */
    public void resetGeometry() {
        if (exact == null) return;
        System.arraycopy(floors, 0, exact.floors, 0, floors.length);
        System.arraycopy(ceilings, 0, exact.ceilings, 0, ceilings.length);
        exact.revision = 0;
    }

    public int sectorAt(class_243 p) { return exact == null ? -1 : exact.sectorAt(p); }

    /**
     * Maps in the exact manifest that also have a blueprint source, sorted. Empty before the
     * import, never an error.
     */
    public static List<String> available() {
        try {
            Set<String> ids = new TreeSet<>();
            var manifest = JsonParser.parseString(Files.readString(ExactMap.directory().resolve("manifest.json"))).getAsJsonObject();
            for (var e : manifest.getAsJsonArray("maps")) {
                String id = e.getAsJsonObject().get("map").getAsString();
                if (id.matches("E[1-9]M[1-9]") && Files.isRegularFile(directory().resolve(id + ".json"))) ids.add(id);
            }
            return List.copyOf(ids);
        } catch (IOException | RuntimeException e) {
            return List.of();
        }
    }

    /**
     * Cached per id; two threads loading one map at once both get the first one stored. A failed
     * load stores nothing.
     */
    public static MapBlueprint load(String id) throws IOException {
        MapBlueprint map = CACHE.get(id);
        if (map != null) return map;
        if (!id.matches("E[1-9]M[1-9]")) throw new IOException("Invalid map ID");
        byte[] source = Files.readAllBytes(directory().resolve(id + ".json"));
        ExactMap exact = ExactMap.exists(id) ? ExactMap.load(id).inArena() : null;
        // The blocks follow from the exact data alone, so its bytes sign them.
        String signature = "shell-1:" + (exact == null ? "none" : WadArchive.digest(Files.readAllBytes(ExactMap.directory().resolve(id + ".json.gz"))));
        try {
            map = new MapBlueprint(id, exact, JsonParser.parseString(new String(source, StandardCharsets.UTF_8)).getAsJsonObject(), signature);
        } catch (RuntimeException e) {
            throw new IOException("Invalid map blueprint " + id + ": " + e.getMessage(), e);
        }
        MapBlueprint first = CACHE.putIfAbsent(id, map);
        return first != null ? first : map;
    }

    public static void clearCache() { CACHE.clear(); }

    public static Path directory() { return FabricLoader.getInstance().getConfigDir().resolve("ralnerex").resolve("maps"); }

    /**
     * One key per grid cell, negative coordinates included.
     */
    public static long cellKey(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }
}
