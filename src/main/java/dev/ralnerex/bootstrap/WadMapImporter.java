package dev.ralnerex.bootstrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

/**
 * Writes every E#M# map of a WAD as exact geometry (exact/ID.json.gz, listed in
 * exact/manifest.json) and as its blueprint source (maps/ID.json: the THINGS and the line
 * specials and tags, which the exact data leaves out).
 */
final class WadMapImporter {
    private static final Set<String> MAP_LUMPS = Set.of("THINGS", "LINEDEFS", "SIDEDEFS", "VERTEXES", "SEGS",
            "SSECTORS", "NODES", "SECTORS", "REJECT", "BLOCKMAP");
    /** Texture names the renderer animates through frames 1 to 4. */
    private static final List<String> ANIMATED = List.of("flat:NUKAGE", "flat:FWATER", "flat:SWATER", "flat:LAVA",
            "flat:BLOOD", "wall:BLODGR", "wall:SLADRIP", "wall:BLODRIP", "wall:FIREWALA", "wall:FIREWALL", "wall:FIREBLU");

    private WadMapImporter() {}

    /**
     * The lumps of each map, found by position after its marker, since the archive's by-name
     * lookup keeps only the last map's. A map marker repeated later in the WAD replaces the
     * earlier one.
     */
    static Map<String, Map<String, byte[]>> maps(WadArchive wad) {
        Map<String, Map<String, byte[]>> result = new LinkedHashMap<>();
        List<WadArchive.Lump> lumps = wad.lumps();
        for (int i = 0; i < lumps.size(); i++) {
            if (!lumps.get(i).name().matches("E[1-9]M[1-9]")) continue;
            Map<String, byte[]> parts = new HashMap<>();
            for (int j = i + 1; j < lumps.size() && MAP_LUMPS.contains(lumps.get(j).name()); j++)
                parts.putIfAbsent(lumps.get(j).name(), lumps.get(j).data());
            result.put(lumps.get(i).name(), parts);
        }
        return result;
    }

    /** Writes every map, then the manifest last, so the manifest only lists complete files. */
    static void write(WadArchive wad, Map<String, Map<String, byte[]>> maps, WadAssetImporter textures,
                      Path exactRoot, Path blueprints) throws IOException {
        JsonArray listed = new JsonArray();
        for (Map.Entry<String, Map<String, byte[]>> map : maps.entrySet()) {
            JsonObject exact = exact(map.getKey(), map.getValue(), wad.sha256(), textures);
            byte[] packed = gzip(exact.toString());
            write(exactRoot.resolve(map.getKey() + ".json.gz"), packed);
            JsonObject source = new JsonObject();
            source.add("things", records(lump(map.getValue(), "THINGS"), 10, "sssss"));
            JsonArray lines = new JsonArray();
            // special and tag of each line, in line order
            for (var line : exact.getAsJsonArray("lines")) lines.add(row(line.getAsJsonArray().get(3).getAsInt(), line.getAsJsonArray().get(4).getAsInt()));
            source.add("lines", lines);
            write(blueprints.resolve(map.getKey() + ".json"), source.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject entry = new JsonObject();
            entry.addProperty("map", map.getKey());
            // ExactMap checks this against the compressed bytes.
            entry.addProperty("sha256", WadArchive.digest(packed));
            listed.add(entry);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("schema", 1);
        manifest.addProperty("wad_sha256", wad.sha256());
        manifest.add("maps", listed);
        write(exactRoot.resolve("manifest.json"), manifest.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject exact(String id, Map<String, byte[]> parts, String wadHash, WadAssetImporter textures) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("schema", 1);
        root.addProperty("scale", 32);
        root.addProperty("base_y", 64);
        root.addProperty("map", id);
        root.addProperty("wad_sha256", wadHash);
        JsonArray vertices = records(lump(parts, "VERTEXES"), 4, "ss");
        JsonArray sectors = records(lump(parts, "SECTORS"), 26, "ssnnsss");
        JsonArray sides = records(lump(parts, "SIDEDEFS"), 30, "ssnnnu");
        // Side numbers are unsigned, so a missing back side stays 65535.
        JsonArray lines = records(lump(parts, "LINEDEFS"), 14, "uusssuu");
        root.add("vertices", vertices);
        root.add("sectors", sectors);
        root.add("sides", sides);
        root.add("lines", lines);
        root.add("floor_polygons", floors(parts, vertices, sides, lines));

        Set<String> used = new TreeSet<>();
        for (var side : sides) for (int i = 2; i < 5; i++) used.add("wall:" + side.getAsJsonArray().get(i).getAsString());
        for (var sector : sectors) for (int i = 2; i < 4; i++) used.add("flat:" + sector.getAsJsonArray().get(i).getAsString());
        // No side names the sky; the renderer looks it up as SKY plus the episode digit, else SKY1.
        used.add(textures.wallNames().contains("SKY" + id.charAt(1)) ? "wall:SKY" + id.charAt(1) : "wall:SKY1");
        for (String name : List.copyOf(used))
            for (String prefix : ANIMATED)
                if (name.matches(prefix + "[1-4]")) for (int i = 1; i <= 4; i++) used.add(prefix + i);
        JsonObject entries = new JsonObject();
        for (String name : used) {
            // "-" (no texture) and names the WAD does not define are left out; the renderer skips
            // faces whose texture is missing.
            String base = name.substring(5);
            if ((name.startsWith("wall:") ? textures.wallNames() : textures.flatNames()).contains(base))
                entries.add(name, textures.texture(name));
        }
        root.add("textures", entries);
        return root;
    }

    /**
     * Convex floor polygons from the node tree: a box around the map is cut by each partition line
     * down to a subsector, then by that subsector's segs, which keep it on their right. Each piece
     * is wound counter-clockwise in map coordinates, so it faces up once y becomes -z, and is split
     * into fans of at most 8 points.
     */
    private static JsonArray floors(Map<String, byte[]> parts, JsonArray vertices, JsonArray sides, JsonArray lines) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (var v : vertices) {
            double x = v.getAsJsonArray().get(0).getAsDouble(), y = v.getAsJsonArray().get(1).getAsDouble();
            minX = Math.min(minX, x); minY = Math.min(minY, y); maxX = Math.max(maxX, x); maxY = Math.max(maxY, y);
        }
        List<double[]> box = List.of(new double[] {minX - 8, minY - 8}, new double[] {maxX + 8, minY - 8},
                new double[] {maxX + 8, maxY + 8}, new double[] {minX - 8, maxY + 8});
        ByteBuffer nodes = little(lump(parts, "NODES"));
        JsonArray polygons = new JsonArray();
        // The root is the last node; a map without nodes is one subsector.
        int nodeCount = nodes.capacity() / 28;
        cut(nodeCount == 0 ? 0x8000 : nodeCount - 1, box, nodes, nodeCount, parts, vertices, sides, lines, polygons);
        return polygons;
    }

    private static void cut(int child, List<double[]> region, ByteBuffer nodes, int depth, Map<String, byte[]> parts,
                            JsonArray vertices, JsonArray sides, JsonArray lines, JsonArray polygons) {
        if ((child & 0x8000) == 0) {
            // A well-formed tree is never deeper than its node count.
            if (depth < 0) throw new IllegalArgumentException("Node tree loops");
            int at = child * 28;
            double x = nodes.getShort(at), y = nodes.getShort(at + 2), dx = nodes.getShort(at + 4), dy = nodes.getShort(at + 6);
            // Child 0 lies on the partition's right, where dy * (px - x) - dx * (py - y) >= 0.
            // Both keep the line itself. The child that Doom gives points on the line goes first,
            // since ExactMap takes the first polygon holding a point: the left one, but the west
            // side of a vertical line and the south side of a horizontal one.
            int onLine = dx == 0 ? (dy < 0 ? 0 : 1) : dy == 0 ? (dx > 0 ? 0 : 1) : 1;
            for (int side : new int[] {onLine, 1 - onLine}) {
                cut(Short.toUnsignedInt(nodes.getShort(at + 24 + side * 2)), side == 0 ? clip(region, dy, -dx, dx * y - dy * x)
                        : clip(region, -dy, dx, dy * x - dx * y), nodes, depth - 1, parts, vertices, sides, lines, polygons);
            }
            return;
        }
        ByteBuffer subsectors = little(lump(parts, "SSECTORS")), segs = little(lump(parts, "SEGS"));
        int index = child & 0x7fff, count = Short.toUnsignedInt(subsectors.getShort(index * 4));
        int first = Short.toUnsignedInt(subsectors.getShort(index * 4 + 2));
        if (count == 0) return;
        for (int s = first; s < first + count; s++) {
            double[] a = point(vertices, Short.toUnsignedInt(segs.getShort(s * 12)));
            double[] b = point(vertices, Short.toUnsignedInt(segs.getShort(s * 12 + 2)));
            region = clip(region, b[1] - a[1], a[0] - b[0], (b[0] - a[0]) * a[1] - (b[1] - a[1]) * a[0]);
        }
        // The sector is the one on the first seg's side of its line.
        var line = lines.get(Short.toUnsignedInt(segs.getShort(first * 12 + 6))).getAsJsonArray();
        int side = line.get(segs.getShort(first * 12 + 8) == 0 ? 5 : 6).getAsInt();
        int sector = sides.get(side).getAsJsonArray().get(5).getAsInt();

        List<double[]> points = new ArrayList<>(region);
        // Drop repeated and collinear points left by the cuts.
        for (int i = 0; i < points.size() && points.size() >= 3; ) {
            double[] p = points.get((i + points.size() - 1) % points.size()), q = points.get(i), r = points.get((i + 1) % points.size());
            if (Math.abs((q[0] - p[0]) * (r[1] - q[1]) - (q[1] - p[1]) * (r[0] - q[0])) < 1.0e-6) points.remove(i);
            else i++;
        }
        double area = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i), q = points.get((i + 1) % points.size());
            area += p[0] * q[1] - q[0] * p[1];
        }
        if (points.size() < 3 || Math.abs(area) < 1.0e-3) return;
        if (area < 0) Collections.reverse(points);
        // Fans share point 0, so every piece stays convex: 0,1..7 then 0,7..13 and so on.
        for (int start = 1; start < points.size() - 1; start += 6) {
            JsonArray piece = new JsonArray();
            piece.add(row(points.get(0)[0], points.get(0)[1]));
            for (int i = start; i <= Math.min(start + 6, points.size() - 1); i++) piece.add(row(points.get(i)[0], points.get(i)[1]));
            JsonObject polygon = new JsonObject();
            polygon.addProperty("sector", sector);
            polygon.add("points", piece);
            polygons.add(polygon);
        }
    }

    /** The part of a convex polygon where a * x + b * y + c >= 0. */
    private static List<double[]> clip(List<double[]> polygon, double a, double b, double c) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < polygon.size(); i++) {
            double[] p = polygon.get(i), q = polygon.get((i + 1) % polygon.size());
            double sp = a * p[0] + b * p[1] + c, sq = a * q[0] + b * q[1] + c;
            if (sp >= 0) out.add(p);
            if ((sp >= 0) != (sq >= 0)) {
                double t = sp / (sp - sq);
                out.add(new double[] {p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1])});
            }
        }
        return out;
    }

    private static double[] point(JsonArray vertices, int index) {
        JsonArray v = vertices.get(index).getAsJsonArray();
        return new double[] {v.get(0).getAsDouble(), v.get(1).getAsDouble()};
    }

    /**
     * Fixed-size little-endian records as JSON rows. Each letter of the layout is one field:
     * s a signed 16-bit number, u an unsigned one, n an 8-byte name.
     */
    private static JsonArray records(byte[] data, int size, String layout) {
        ByteBuffer in = little(data);
        JsonArray rows = new JsonArray();
        for (int at = 0; at + size <= data.length; at += size) {
            JsonArray row = new JsonArray();
            int offset = at;
            for (char field : layout.toCharArray()) {
                if (field == 'n') row.add(WadArchive.name(data, offset, 8));
                else row.add(field == 's' ? in.getShort(offset) : Short.toUnsignedInt(in.getShort(offset)));
                offset += field == 'n' ? 8 : 2;
            }
            rows.add(row);
        }
        return rows;
    }

    private static JsonArray row(Number... values) {
        JsonArray row = new JsonArray();
        for (Number value : values) row.add(value);
        return row;
    }

    private static byte[] lump(Map<String, byte[]> parts, String name) {
        byte[] data = parts.get(name);
        if (data == null) throw new IllegalArgumentException("Map lump " + name + " missing");
        return data;
    }

    private static ByteBuffer little(byte[] data) { return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN); }

    private static byte[] gzip(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Writes to a temporary name first, then moves it over the file. */
    private static void write(Path path, byte[] bytes) throws IOException {
        Files.createDirectories(path.getParent());
        Path tmp = path.resolveSibling(path.getFileName() + ".tmp");
        Files.write(tmp, bytes);
        Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
