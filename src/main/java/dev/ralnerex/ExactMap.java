/*
 * Turns a gzip-compressed JSON map description into vertices, sides, edges, sectors, floor
 * polygons and texture metadata, checking every cross-reference and range while parsing. load
 * verifies the file size, its SHA-256 against manifest.json and the inflated size before the
 * constructor runs. Source coordinates are divided by 32 with z negated, and heights become 64
 * plus value/32. Polygons are indexed in a grid of 8-unit cells so sectorAt only tests polygons
 * whose bounding box touches the query cell. inArena returns a copy shifted along x, with its own
 * grid and height arrays but shared sides, sectors and textures.
 */
package dev.ralnerex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.class_243;

// Decoded original Doom map: vertices, sides, lines, sectors, floor polygons and texture metadata.
public final class ExactMap {
    public record Point(double x, double z) {}
    public record Side(int xOffset, int yOffset, String upper, String lower, String middle, int sector) {}
    /**
     * frontSide and backSide index into sides; backSide is -1 when the line has no back side.
     */
    public record Edge(Point a, Point b, int flags, int frontSide, int backSide) {}
    /**
     * The bounding box is computed once at construction so contains and the grid can reject points
     * cheaply.
     */
    public record Polygon(int sector, List<Point> points, double minX, double minZ, double maxX, double maxZ) {
        /**
         * Accepts the point when every edge's cross product that is not near zero has the same
         * sign, so it lies on one side of every edge line; e.g. square (0,0),(1,0),(1,1),(0,1) and
         * point (0.5,0.5) give +0.5 on each edge, so true.
         */
        public boolean contains(double x, double z) {
            if (x < minX - 1.0e-8 || x > maxX + 1.0e-8 || z < minZ - 1.0e-8 || z > maxZ + 1.0e-8) return false;
            var sign = 0.0;
            for (var i = 0; i < points.size(); i++) {
                var a = points.get(i);
                var b = points.get((i + 1) % points.size());
                var c = (b.x - a.x) * (z - a.z) - (b.z - a.z) * (x - a.x);
                // A point on an edge line gives a near-zero product, so boundary points count as
                // inside.
                if (Math.abs(c) < 1.0e-8) continue;
                if (sign != 0 && sign * c < 0) return false;
                sign = c;
            }
            return true;
        }
    }
    public record Texture(String file, int width, int height) {}

    public final String id;
    public final String wadHash;
    public final List<Point> vertices;
    public final List<Side> sides;
    public final List<Edge> edges;
    public final List<Polygon> polygons;
    public final List<MapBlueprint.Sector> sectors;
    public final Map<String, Texture> textures;
    /**
     * Indexed by sector number, in block units after the 64 + height/32 conversion.
     */
    public final double[] floors;
    public final double[] ceilings;
    /**
     * Not copied by inArena, so a shifted copy starts at 0; ExactStatePayload.of sends it with the
     * heights.
     */
    public int revision;
    /**
     * Keyed by MapBlueprint.cellKey of 8-unit cell coordinates; each polygon appears in every cell
     * its bounding box spans.
     */
    private final Map<Long, List<Polygon>> polygonGrid = new HashMap<>();

    ExactMap(JsonObject root) {
        // Scale 32 and base 64 are fixed because point and the height conversion below hard-code
        // them.
        if (root.get("schema").getAsInt() != 1 || root.get("scale").getAsInt() != 32 || root.get("base_y").getAsInt() != 64)
            throw new IllegalArgumentException("Unsupported original-map schema");
        id = root.get("map").getAsString();
        wadHash = root.get("wad_sha256").getAsString();
        // The id pattern matches the one load and exists use to build file names.
        if (!id.matches("E[1-9]M[1-9]") || !wadHash.matches("[a-f0-9]{64}")) throw new IllegalArgumentException("Invalid map identity");

        vertices = new ArrayList<>();
        sides = new ArrayList<>();
        edges = new ArrayList<>();
        polygons = new ArrayList<>();
        sectors = new ArrayList<>();
        textures = new TreeMap<>();

        for (var e : array(root, "vertices", 65536)) {
            vertices.add(point(e.getAsJsonArray()));
        }
        // Sectors must be read before sides, because each side's sector index is checked against
        // sectors.size().
        for (var e : array(root, "sectors", 65536)) {
            var a = e.getAsJsonArray();
            sectors.add(new MapBlueprint.Sector(intAt(a, 0), intAt(a, 1), stringAt(a, 2), stringAt(a, 3),
                    intAt(a, 4), intAt(a, 5), intAt(a, 6)));
        }
        floors = new double[sectors.size()];
        ceilings = new double[sectors.size()];
        for (var i = 0; i < floors.length; i++) {
            // A sector floor of 128 gives 64 + 128/32 = 68.0.
            floors[i] = 64 + sectors.get(i).floor() / 32.0;
            ceilings[i] = 64 + sectors.get(i).ceiling() / 32.0;
        }
        for (var e : array(root, "sides", 65536)) {
            var a = e.getAsJsonArray();
            var sector = intAt(a, 5);
            if (sector < 0 || sector >= sectors.size()) throw new IllegalArgumentException("Invalid sector reference");
            sides.add(new Side(intAt(a, 0), intAt(a, 1), stringAt(a, 2), stringAt(a, 3), stringAt(a, 4), sector));
        }
        for (var e : array(root, "lines", 65536)) {
            var a = e.getAsJsonArray();
            var front = intAt(a, 5);
            var back = intAt(a, 6);
            // 65535 marks a one-sided line and is stored as -1; any other back index must name an
            // existing side.
            if (front < 0 || front >= sides.size() || (back != 65535 && (back < 0 || back >= sides.size())))
                throw new IllegalArgumentException("Invalid side reference");
            // Vertex indices are not range-checked here, so a bad one throws
            // IndexOutOfBoundsException, which load wraps as IOException.
            edges.add(new Edge(vertices.get(intAt(a, 0)), vertices.get(intAt(a, 1)), intAt(a, 2), front, back == 65535 ? -1 : back));
        }
        for (var e : array(root, "floor_polygons", 500_000)) {
            var o = e.getAsJsonObject();
            var sector = o.get("sector").getAsInt();
            if (sector < 0 || sector >= sectors.size()) throw new IllegalArgumentException("Invalid polygon sector");
            var ps = new ArrayList<Point>();
            // At most 8 points are accepted by the array limit and at least 3 by the check below.
            for (var p : array(o, "points", 8)) ps.add(point(p.getAsJsonArray()));
            if (ps.size() < 3) throw new IllegalArgumentException("Invalid polygon");
            var poly = new Polygon(sector, List.copyOf(ps),
                    ps.stream().mapToDouble(p -> p.x).min().orElseThrow(),
                    ps.stream().mapToDouble(p -> p.z).min().orElseThrow(),
                    ps.stream().mapToDouble(p -> p.x).max().orElseThrow(),
                    ps.stream().mapToDouble(p -> p.z).max().orElseThrow());
            polygons.add(poly);
            // A polygon spanning x 3 to 17 lands in cell columns floor(3/8)=0 through
            // floor(17/8)=2.
            for (var x = (int) Math.floor(poly.minX / 8.0); x <= (int) Math.floor(poly.maxX / 8.0); x++) {
                for (var z = (int) Math.floor(poly.minZ / 8.0); z <= (int) Math.floor(poly.maxZ / 8.0); z++) {
                    polygonGrid.computeIfAbsent(MapBlueprint.cellKey(x, z), _k -> new ArrayList<>()).add(poly);
                }
            }
        }
        // Stored in a TreeMap, so textures iterates in key order.
        for (var e : root.getAsJsonObject("textures").entrySet()) {
            var o = e.getValue().getAsJsonObject();
            var file = o.get("file").getAsString();
            var width = o.get("width").getAsInt();
            var height = o.get("height").getAsInt();
            // Files must sit directly under textures/ with lowercase names, and sizes stay within
            // 1 to 4096.
            if (!file.matches("textures/[a-z0-9_]+\\.png") || width < 1 || height < 1 || width > 4096 || height > 4096)
                throw new IllegalArgumentException("Invalid texture metadata");
            textures.put(e.getKey(), new Texture(file, width, height));
        }
    }

    /**
     * Shifts every x coordinate by dx and rebuilds the grid from the shifted bounds; floors and
     * ceilings are cloned so height changes on the copy leave the source untouched.
     */
    private ExactMap(ExactMap source, int dx) {
        id = source.id; wadHash = source.wadHash; sides = source.sides; sectors = source.sectors; textures = source.textures;
        floors = source.floors.clone(); ceilings = source.ceilings.clone();
        vertices = source.vertices.stream().map(v -> new Point(v.x + dx, v.z)).toList();
        edges = source.edges.stream().map(e -> new Edge(new Point(e.a.x + dx, e.a.z), new Point(e.b.x + dx, e.b.z),
                e.flags, e.frontSide, e.backSide)).toList();
        polygons = source.polygons.stream().map(p -> new Polygon(p.sector, p.points.stream().map(q -> new Point(q.x + dx, q.z)).toList(),
                p.minX + dx, p.minZ, p.maxX + dx, p.maxZ)).toList();
        for (var p : polygons) {
            for (var x = (int) Math.floor(p.minX() / 8.0); x <= (int) Math.floor(p.maxX() / 8.0); x++) {
                for (var z = (int) Math.floor(p.minZ() / 8.0); z <= (int) Math.floor(p.maxZ() / 8.0); z++) {
                    polygonGrid.computeIfAbsent(MapBlueprint.cellKey(x, z), _k -> new ArrayList<>()).add(p);
                }
            }
        }
    }
    /**
     * Each map id gets its own x offset from ArenaLayout, so copies of different maps sit apart.
     */
    public ExactMap inArena() { return new ExactMap(this, ArenaLayout.offsetX(id)); }

    /**
     * Rejects arrays longer than limit before any element is parsed.
     */
    private static JsonArray array(JsonObject o, String key, int limit) {
        var a = o.getAsJsonArray(key);
        if (a.size() > limit) throw new IllegalArgumentException("Too many " + key);
        return a;
    }
    private static int intAt(JsonArray a, int index) { return a.get(index).getAsInt(); }
    private static String stringAt(JsonArray a, int index) { return a.get(index).getAsString(); }
    /**
     * A source pair [1024, -512] becomes Point(32.0, 16.0).
     */
    private static Point point(JsonArray a) {
        var x = a.get(0).getAsDouble() / 32;
        var z = -a.get(1).getAsDouble() / 32;
        // Summing x and z rejects NaN or infinity in either value with one test.
        if (!Double.isFinite(x + z) || Math.abs(x) > 4096 || Math.abs(z) > 4096)
            throw new IllegalArgumentException("Invalid original coordinate");
        return new Point(x, z);
    }

    /**
     * Only the cell holding (x, z) is searched; the first containing polygon in insertion order
     * wins, so a point on a shared edge gets the earlier polygon's sector, and -1 means no polygon
     * covers it.
     */
    public int sectorAt(double x, double z) {
        for (var p : polygonGrid.getOrDefault(MapBlueprint.cellKey((int) Math.floor(x / 8.0),
                (int) Math.floor(z / 8.0)), List.of()))
            if (p.contains(x, z)) return p.sector;
        return -1;
    }
    /**
     * Passes field_1352 as x and field_1350 as z.
     */
    public int sectorAt(class_243 p) { return sectorAt(p.field_1352, p.field_1350); }
    public double floorAt(double x, double z) {
        var s = sectorAt(x, z);
        // NaN marks a point outside every polygon, so callers must test with Double.isNaN rather
        // than compare.
        return s < 0 ? Double.NaN : floors[s];
    }
    public int front(Edge edge) { return sides.get(edge.frontSide).sector; }
    /**
     * Returns -1 for one-sided lines, matching sectorAt's outside value.
     */
    public int back(Edge edge) { return edge.backSide < 0 ? -1 : sides.get(edge.backSide).sector; }
    /**
     * A sector counts as sky when its ceiling texture name is exactly "F_SKY1".
     */
    public boolean sky(int sector) { return sectors.get(sector).ceilingTexture().equals("F_SKY1"); }

    /**
     * A folder named exact next to MapBlueprint's directory.
     */
    public static Path directory() { return MapBlueprint.directory().getParent().resolve("exact"); }
    public static boolean exists(String id) { return id.matches("E[1-9]M[1-9]") && Files.isRegularFile(directory().resolve(id + ".json.gz")); }
    public static ExactMap load(String id) throws IOException {
        // Checking the id before resolving keeps the file name to the E?M? pattern.
        if (!id.matches("E[1-9]M[1-9]")) throw new IOException("Invalid map ID");
        var file = directory().resolve(id + ".json.gz");
        // Size limit and read failures here propagate as plain IOException, outside the wrapping
        // try below.
        if (Files.size(file) > 16L * 1024 * 1024) throw new IOException("Map too large");
        var packed = Files.readAllBytes(file);
        try {
            var manifest = JsonParser.parseString(Files.readString(directory().resolve("manifest.json"))).getAsJsonObject();
            String expected = null;
            // If the manifest lists the id more than once the last entry wins; with no entry
            // expected stays null and the comparison fails.
            for (var e : manifest.getAsJsonArray("maps"))
                if (e.getAsJsonObject().get("map").getAsString().equals(id)) expected = e.getAsJsonObject().get("sha256").getAsString();
            // HexFormat.of() yields lowercase hex, so manifest hashes must be lowercase to match.
            if (!HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(packed)).equals(expected))
                throw new IOException("Original map checksum mismatch");
            try (var zip = new GZIPInputStream(new ByteArrayInputStream(packed))) {
                // Reading one byte past 64 MiB detects an oversized stream without inflating all
                // of it.
                var raw = zip.readNBytes(64 * 1024 * 1024 + 1);
                if (raw.length > 64 * 1024 * 1024) throw new IOException("Map expands too far");
                var map = new ExactMap(JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject());
                // Guards against a file whose contents declare a different map than its name.
                if (!map.id.equals(id)) throw new IOException("Original map identity mismatch");
                return map;
            }
        } catch (RuntimeException | NoSuchAlgorithmException e) { throw new IOException("Invalid original map: " + e.getMessage(), e); }
    }
}
