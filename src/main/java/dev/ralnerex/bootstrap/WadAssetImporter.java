/*
 * Converts palette-indexed graphics from a WAD archive into RGBA PNG files and JSON manifests
 * under exactRoot. The constructor loads the first palette, maps lump names to indexes, finds flat
 * and patch sections between marker lumps, and parses wall definitions that refer to patches
 * through the PNAMES list. texture() then builds a flat or a composite wall on demand, writes each
 * distinct PNG once and caches its JSON entry, while importUiAndEffects decodes status bar, menu
 * and projectile pictures into ui/ and effects/ with manifests. Decoded patches are shared through
 * patchCache, and every failed check in require raises IllegalArgumentException.
 */
package dev.ralnerex.bootstrap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class WadAssetImporter {
    /**
     * Upper bound on wall and patch sides used by validSize; UI pictures use their own tighter 320
     * by 200 limits.
     */
    private static final int MAX_TEX_DIM = 4096;
    /**
     * disableHtmlEscaping keeps characters such as < and = literal in manifest strings instead of
     * turning them into unicode escapes.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Names that must exist and decode; a failure among them aborts importUi, unlike optional
     * names, which are only recorded as skipped.
     */
    private static final Set<String> ESSENTIAL_UI = essentialUi();
    private static final Set<String> FULLSCREEN = Set.of(
            "TITLEPIC", "HELP1", "HELP2", "CREDIT", "INTERPIC");
    private static final Set<String> OPTIONAL_UI = Set.of(
            "STFB0", "STFB1", "STFB2", "STFB3", "STCFN121", "TITLEPIC",
            "HELP1", "HELP2", "CREDIT", "INTERPIC");
    /**
     * Fixed layout table copied verbatim into the UI manifest; its coordinates are in the 320 by
     * 200 canvas declared there.
     */
    private static final String UI_LAYOUT = """
            {"statusbar":{"STBAR":[0,168],"STARMS":[104,168],"face":[143,168]},
             "numbers":{"advance_rule":"constant_width_of_digit0","draw_rule":"subtract_left_top",
               "ammo":{"right_x":44,"y":171,"font":"STTNUM"},
               "health":{"right_x":90,"y":171,"font":"STTNUM","percent":"STTPRCNT"},
               "armor":{"right_x":221,"y":171,"font":"STTNUM","percent":"STTPRCNT"}},
             "keys":{"x":239,"y":[171,181,191]},
             "arms":{"columns":[111,123,135],"rows":[172,182],"font":"STGNUM"},
             "ammo_table":{"order":["bullets","shells","rockets","cells"],"rows":[173,179,185,191],
               "value_right_x":288,"max_right_x":314,"font":"STYSNUM"},
             "menu":{"logo":{"patch":"M_DOOM","xy":[94,2]},"main_items":{"x":97,"y0":64,"step":16,"count":6},
               "skull":{"patches":["M_SKULL1","M_SKULL2"],"dx":-32,"dy":-5}}}
            """;
    /**
     * Signed offset of one patch inside a wall; it may be negative and is clipped when
     * compositing.
     */
    private record Placement(int x, int y, String name) {}
    /**
     * Placements are kept in file order, so a later patch overwrites earlier pixels where they
     * overlap.
     */
    private record Wall(int width, int height, List<Placement> patches) {}
    /**
     * A vertical run of palette indexes starting at row top of its column.
     */
    private record Post(int top, byte[] pixels) {}
    private record Patch(int width, int height, int left, int top, List<List<Post>> columns) {}
    /**
     * Row-major RGBA, four bytes per pixel; left and top carry the patch header offsets, zero for
     * walls and flats.
     */
    private record Picture(int width, int height, int left, int top, byte[] rgba) {}

    private final WadArchive wad;
    private final Path exactRoot;
    /**
     * Each entry is RGB from PLAYPAL plus opaque alpha, so any pixel no post covers stays
     * all-zero, which is fully transparent.
     */
    private final byte[][] palette = new byte[256][4];
    /**
     * When names repeat, put overwrites, so the last lump with a given name wins.
     */
    private final Map<String, Integer> globals = new LinkedHashMap<>();
    private final Map<String, Integer> flats;
    private final Map<String, Integer> patchLumps;
    private final List<String> patchNames;
    /**
     * Filled with putIfAbsent, so a name defined in TEXTURE1 hides the same name in TEXTURE2.
     */
    private final Map<String, Wall> walls = new LinkedHashMap<>();
    private final Map<String, Patch> patchCache = new HashMap<>();
    /**
     * Keyed by the full logical id; callers only get deep copies, so they cannot change cached
     * entries.
     */
    private final Map<String, JsonObject> textureEntries = new HashMap<>();
    /**
     * PNG digest to relative path, letting different ids with identical pixels share one file.
     */
    private final Map<String, String> fileByDigest = new HashMap<>();
    /**
     * Paths already written; textureCount reports distinct files, not the number of ids requested.
     */
    private final Set<String> usedFiles = new HashSet<>();

    public WadAssetImporter(WadArchive wad, Path exactRoot) {
        this.wad = wad;
        this.exactRoot = exactRoot;
        byte[] playpal = wad.get("PLAYPAL");
        // Only the first 768 bytes, 256 colors of three bytes, are read; any further palettes in
        // the lump are ignored.
        require(playpal != null && playpal.length >= 768, "PLAYPAL missing or truncated");
        for (int i = 0; i < 256; i++) {
            System.arraycopy(playpal, i * 3, palette[i], 0, 3);
            palette[i][3] = (byte) 0xff;
        }
        for (int i = 0; i < wad.lumps().size(); i++) {
            globals.put(wad.lumps().get(i).name(), i);
        }
        flats = lumpsInRanges(Set.of("F_START", "FF_START"), Set.of("F_END", "FF_END"));
        patchLumps = lumpsInRanges(Set.of("P_START", "PP_START"), Set.of("P_END", "PP_END"));
        // Must run before readWalls, because placements resolve their patch index against this
        // list.
        patchNames = readPatchNames();
        for (String name : List.of("TEXTURE1", "TEXTURE2")) {
            byte[] bytes = wad.get(name);
            if (bytes != null) readWalls(name, bytes).forEach(walls::putIfAbsent);
        }
    }

    public Set<String> wallNames() { return Collections.unmodifiableSet(walls.keySet()); }
    public Set<String> flatNames() { return Collections.unmodifiableSet(flats.keySet()); }
    public int textureCount() { return usedFiles.size(); }

    /**
     * Takes an id like "wall:BRICK1": the part before the first colon selects flat or wall, the
     * rest is the lump or texture name. A cache hit returns without decoding or touching disk.
     */
    public JsonObject texture(String logical) throws IOException {
        JsonObject cached = textureEntries.get(logical);
        if (cached != null) return cached.deepCopy();
        int split = logical.indexOf(':');
        // split > 0 rejects ids with no colon or an empty kind; an empty name passes here and then
        // fails the lookup.
        require(split > 0, "Invalid texture id " + logical);
        String kind = logical.substring(0, split);
        String name = logical.substring(split + 1);
        require(kind.equals("flat") || kind.equals("wall"), "Unknown texture kind " + kind);
        Picture picture = kind.equals("flat") ? flat(name) : wall(name);
        byte[] png = png(picture);
        String digest = WadArchive.digest(png);
        // identical images share one file
        String relative = fileByDigest.get(digest);
        if (relative == null) {
            // For "flat:NUKAGE1" this gives "flat_nukage1"; every character outside a-z, 0-9 and
            // underscore becomes an underscore, so "wall:A-B" and "wall:A.B" both map to
            // "wall_a_b".
            String base = (kind + "_" + name).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
            relative = "textures/" + base + ".png";
            // On such a collision, the first eight characters of the digest of the logical id are
            // appended to keep the file name distinct.
            if (usedFiles.contains(relative)) {
                relative = "textures/" + base + "_" + WadArchive.digest(logical.getBytes(StandardCharsets.UTF_8)).substring(0, 8) + ".png";
            }
            write(exactRoot.resolve(relative), png);
            fileByDigest.put(digest, relative);
            usedFiles.add(relative);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("file", relative);
        entry.addProperty("width", picture.width);
        entry.addProperty("height", picture.height);
        textureEntries.put(logical, entry);
        return entry.deepCopy();
    }

    /**
     * Both steps write beneath exactRoot and fail on the first essential problem.
     */
    public void importUiAndEffects() throws IOException {
        importUi();
        importEffects();
    }

    /**
     * Layout is a little-endian int32 count followed by count fixed 8-byte names. A missing PNAMES
     * yields an empty list, so any wall with patches then fails its index check.
     */
    private List<String> readPatchNames() {
        byte[] data = wad.get("PNAMES");
        if (data == null) return List.of();
        require(data.length >= 4, "PNAMES truncated");
        ByteBuffer in = little(data);
        int count = in.getInt(0);
        // Long arithmetic keeps count * 8 from overflowing before the length comparison.
        require(count >= 0 && count <= 65535 && 4L + count * 8L <= data.length, "PNAMES count invalid");
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) names.add(WadArchive.name(data, 4 + i * 8, 8));
        return names;
    }

    /**
     * Layout is an int32 count, then count int32 offsets; each entry has an 8-byte name at 0,
     * width at 12, height at 14, patch count at 20, and 10-byte placement records from 22. Bytes 8
     * to 11 and 16 to 19 are not read.
     */
    private Map<String, Wall> readWalls(String label, byte[] data) {
        require(data.length >= 4, label + " truncated");
        ByteBuffer in = little(data);
        int count = in.getInt(0);
        require(count >= 0 && count <= 65535 && 4L + count * 4L <= data.length, label + " count invalid");
        Map<String, Wall> result = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            int offset = in.getInt(4 + i * 4);
            // The entry must start past the offset table and its 22-byte header must fit in the
            // lump.
            require(offset >= 4L + count * 4L && offset + 22L <= data.length, label + " entry offset invalid");
            String name = WadArchive.name(data, offset, 8);
            int width = Short.toUnsignedInt(in.getShort(offset + 12));
            int height = Short.toUnsignedInt(in.getShort(offset + 14));
            // Read as a signed short, so a value above 32767 becomes negative and is rejected
            // below.
            int patchCount = in.getShort(offset + 20);
            require(validSize(width, height), label + "/" + name + " invalid size");
            require(patchCount >= 0 && offset + 22L + patchCount * 10L <= data.length,
                    label + "/" + name + " patch list invalid");
            List<Placement> placements = new ArrayList<>(patchCount);
            for (int p = 0; p < patchCount; p++) {
                // Each record holds x at 0, y at 2 and the PNAMES index at 4; its last four bytes
                // are not read.
                int at = offset + 22 + p * 10;
                int index = in.getShort(at + 4);
                require(index >= 0 && index < patchNames.size(), label + "/" + name + " patch index out of range");
                placements.add(new Placement(in.getShort(at), in.getShort(at + 2), patchNames.get(index)));
            }
            // A name repeated within one lump keeps its first definition.
            result.putIfAbsent(name, new Wall(width, height, placements));
        }
        return result;
    }

    /**
     * Decodes a patch lump once per name and caches it; a lump inside the patch markers is
     * preferred over a global name match.
     */
    private Patch patch(String name) {
        Patch cached = patchCache.get(name);
        if (cached != null) return cached;
        Integer index = patchLumps.getOrDefault(name, globals.get(name));
        require(index != null, "Patch lump " + name + " missing");
        byte[] data = wad.lumps().get(index).data();
        require(data.length >= 8, "Patch " + name + " truncated");
        ByteBuffer in = little(data);
        // Header sizes are signed shorts, so negative values fail validSize.
        int width = in.getShort(0), height = in.getShort(2);
        require(validSize(width, height), "Patch " + name + " invalid size");
        // Width int32 column offsets follow the 8-byte header.
        require(8L + width * 4L <= data.length, "Patch " + name + " column table truncated");
        List<List<Post>> columns = new ArrayList<>(width);
        for (int column = 0; column < width; column++) {
            // Read unsigned so a large value fails the range check instead of wrapping to a
            // negative position.
            long offset = Integer.toUnsignedLong(in.getInt(8 + column * 4));
            require(offset >= 8L + width * 4L && offset < data.length, "Patch " + name + " column offset invalid");
            int position = (int) offset;
            List<Post> posts = new ArrayList<>();
            while (true) {
                require(position < data.length, "Patch " + name + " column runs past lump");
                int top = Byte.toUnsignedInt(data[position]);
                // 0xFF terminates the column's post list
                if (top == 255) break;
                // post layout: top, length, pad byte, pixels, pad byte
                require(position + 3L <= data.length, "Patch " + name + " post header truncated");
                int length = Byte.toUnsignedInt(data[position + 1]);
                // Needs three header bytes, length pixels and one trailing pad byte; for top 10
                // and length 5 at position 100 the pixels are 103 to 107 and the next post starts
                // at 109.
                require(position + 4L + length <= data.length, "Patch " + name + " post data truncated");
                posts.add(new Post(top, Arrays.copyOfRange(data, position + 3, position + 3 + length)));
                position += 4 + length;
                // Caps the post count so a malformed column fails instead of building an unbounded
                // list.
                require(posts.size() <= 256, "Patch " + name + " has too many posts");
            }
            columns.add(posts);
        }
        // Left and top offsets are the signed shorts at bytes 4 and 6.
        Patch result = new Patch(width, height, in.getShort(4), in.getShort(6), columns);
        patchCache.put(name, result);
        return result;
    }

    /**
     * Draws each placement onto a zeroed canvas of the wall's size, clipping per pixel; post rows
     * are not checked against the patch height, only against the wall bounds.
     */
    private Picture wall(String name) {
        Wall definition = walls.get(name);
        require(definition != null, "Wall texture " + name + " not defined");
        byte[] rgba = new byte[definition.width * definition.height * 4];
        for (Placement placement : definition.patches) {
            Patch patch = patch(placement.name);
            for (int column = 0; column < patch.width; column++) {
                // Columns that land left of zero or past the wall width are skipped, not wrapped.
                int x = placement.x + column;
                if (x < 0 || x >= definition.width) continue;
                for (Post post : patch.columns.get(column)) {
                    for (int k = 0; k < post.pixels.length; k++) {
                        // With placement y of -8 and a post top of 0, the first eight pixels fall
                        // at negative rows and are dropped.
                        int y = placement.y + post.top + k;
                        if (y < 0 || y >= definition.height) continue;
                        System.arraycopy(palette[Byte.toUnsignedInt(post.pixels[k])], 0, rgba,
                                (y * definition.width + x) * 4, 4);
                    }
                }
            }
        }
        return new Picture(definition.width, definition.height, 0, 0, rgba);
    }

    /**
     * A flat is exactly 4096 raw palette indexes forming a 64 by 64 image with no header.
     */
    private Picture flat(String name) {
        Integer index = flats.get(name);
        require(index != null, "Flat " + name + " not found between flat markers");
        byte[] pixels = wad.lumps().get(index).data();
        require(pixels.length == 4096, "Flat " + name + " must contain 4096 pixels");
        byte[] rgba = new byte[64 * 64 * 4];
        for (int i = 0; i < pixels.length; i++) {
            System.arraycopy(palette[Byte.toUnsignedInt(pixels[i])], 0, rgba, i * 4, 4);
        }
        return new Picture(64, 64, 0, 0, rgba);
    }

    /**
     * Decodes one specific lump index as a UI picture after checking its header against screen
     * limits. Because patch() finds lumps by name, it first confirms that the name resolves to
     * this same index.
     */
    private Picture uiPicture(String name, int index) {
        require(safeUiName(name), "Unsafe UI lump name " + name);
        byte[] data = wad.lumps().get(index).data();
        require(data.length >= 8, name + " header truncated");
        ByteBuffer in = little(data);
        int width = in.getShort(0), height = in.getShort(2);
        int left = in.getShort(4), top = in.getShort(6);
        // Each side must be 1 to 320 wide and 1 to 200 high, matching the 320 by 200 canvas.
        require(width >= 1 && width <= 320 && height >= 1 && height <= 200, name + " invalid UI size");
        require(Math.abs(left) <= 320 && Math.abs(top) <= 200, name + " offsets out of bounds");
        require(!FULLSCREEN.contains(name) || width == 320 && height == 200, name + " invalid full-screen size");
        Integer resolved = patchLumps.getOrDefault(name, globals.get(name));
        // Fails, for example, when a later lump reuses the name, since globals then maps it to
        // that later index.
        require(resolved != null && resolved == index, name + " resolves to the wrong lump");
        // force a fresh decode of this lump
        patchCache.remove(name);
        Patch patch = patch(name);
        byte[] rgba = new byte[width * height * 4];
        for (int x = 0; x < width; x++) {
            for (Post post : patch.columns.get(x)) {
                // Unlike wall(), posts past the height are rejected rather than clipped.
                require(post.top + post.pixels.length <= height, name + " post outside patch height");
                for (int dy = 0; dy < post.pixels.length; dy++) {
                    System.arraycopy(palette[Byte.toUnsignedInt(post.pixels[dy])], 0, rgba,
                            ((post.top + dy) * width + x) * 4, 4);
                }
            }
        }
        return new Picture(width, height, left, top, rgba);
    }

    private void importUi() throws IOException {
        // skip sprite, flat and patch sections including their markers
        Set<Integer> excluded = new HashSet<>();
        for (List<Set<String>> markers : List.of(
                List.of(Set.of("S_START", "SS_START"), Set.of("S_END", "SS_END")),
                List.of(Set.of("F_START", "FF_START"), Set.of("F_END", "FF_END")),
                List.of(Set.of("P_START", "PP_START"), Set.of("P_END", "PP_END")))) {
            for (int[] range : ranges(markers.get(0), markers.get(1))) {
                // range[0] - 1 is the start marker and range[1] the end marker, so both markers
                // and everything between them are excluded.
                for (int i = range[0] - 1; i <= range[1]; i++) excluded.add(i);
            }
        }
        // A TreeMap keeps names sorted for stable output; a repeated name keeps its last index.
        Map<String, Integer> found = new TreeMap<>();
        for (int i = 0; i < wad.lumps().size(); i++) {
            WadArchive.Lump lump = wad.lumps().get(i);
            String name = lump.name();
            // Empty lumps, such as markers, are never UI pictures.
            if (excluded.contains(i) || lump.data().length == 0 || !safeUiName(name)) continue;
            if (ESSENTIAL_UI.contains(name) || OPTIONAL_UI.contains(name)
                    || name.matches("(M_|WI)[A-Z0-9_]+")) {
                found.put(name, i);
            }
        }
        Set<String> missing = new TreeSet<>(ESSENTIAL_UI);
        missing.removeAll(found.keySet());
        // Checked before any decoding so a missing essential lump fails early.
        require(missing.isEmpty(), "Missing essential UI lumps: " + missing);

        Map<String, Picture> decoded = new TreeMap<>();
        JsonArray skipped = new JsonArray();
        for (Map.Entry<String, Integer> entry : found.entrySet()) {
            try {
                decoded.put(entry.getKey(), uiPicture(entry.getKey(), entry.getValue()));
            } catch (IllegalArgumentException error) {
                if (ESSENTIAL_UI.contains(entry.getKey())) throw error;
                JsonObject row = new JsonObject();
                row.addProperty("name", entry.getKey());
                row.addProperty("reason", error.getMessage());
                skipped.add(row);
            }
        }
        JsonObject manifest = baseManifest();
        manifest.add("canvas", JSON.toJsonTree(List.of(320, 200)));
        manifest.addProperty("pixel_aspect_y", 1.2d);
        // UI entries also carry an RGBA hash.
        manifest.add("patches", writePictures(exactRoot.resolve("ui"), decoded, true));
        JsonObject sources = new JsonObject();
        // Records a fixed reference location for each listed source file name.
        for (String file : List.of("st_stuff.c", "st_lib.c", "m_menu.c", "hu_stuff.c")) {
            sources.addProperty(file, "https://raw.githubusercontent.com/id-Software/DOOM/master/linuxdoom-1.10/" + file);
        }
        manifest.add("sources", sources);
        manifest.add("layout", JsonParser.parseString(UI_LAYOUT));
        manifest.add("skipped_optional", skipped);
        manifest.addProperty("note", "Import checks only; gameplay UI timing is not claimed to match.");
        writeJson(exactRoot.resolve("ui/manifest.json"), manifest);
    }

    /**
     * Collects lumps with names of length 6 or 8 whose first four characters are one of four
     * prefixes, decoding them with the same UI checks. Unlike importUi, any decode failure aborts
     * the whole step.
     */
    private void importEffects() throws IOException {
        Map<String, Picture> decoded = new TreeMap<>();
        for (Map.Entry<String, Integer> entry : globals.entrySet()) {
            String name = entry.getKey();
            if ((name.length() == 6 || name.length() == 8)
                    && Set.of("BAL1", "BAL2", "BAL7", "MISL").contains(name.substring(0, 4))) {
                decoded.put(name, uiPicture(name, entry.getValue()));
            }
        }
        // Checked after decoding, so a malformed lump fails before this check runs.
        require(decoded.keySet().containsAll(List.of(
                "BAL1A0", "BAL1C0", "BAL2A0", "BAL2C0", "BAL7A1A5", "BAL7C0", "MISLA1", "MISLB0")),
                "Missing original projectile sprites");
        JsonObject manifest = baseManifest();
        manifest.add("patches", writePictures(exactRoot.resolve("effects"), decoded, false));
        manifest.addProperty("note", "Original PLAYPAL pixels and offsets. Local WAD-derived data; exclude from releases.");
        writeJson(exactRoot.resolve("effects/manifest.json"), manifest);
    }

    /**
     * Writes each picture as patches/<lowercase name>.png under root and returns its entry with
     * size, offsets and the PNG hash. The optional RGBA hash lets consumers compare pixels
     * independently of how the PNG was compressed.
     */
    private JsonObject writePictures(Path root, Map<String, Picture> pictures, boolean rgbaHash) throws IOException {
        JsonObject entries = new JsonObject();
        for (Map.Entry<String, Picture> item : pictures.entrySet()) {
            Picture picture = item.getValue();
            byte[] bytes = png(picture);
            String relative = "patches/" + item.getKey().toLowerCase(Locale.ROOT) + ".png";
            write(root.resolve(relative), bytes);
            JsonObject entry = new JsonObject();
            entry.addProperty("file", relative);
            entry.addProperty("width", picture.width);
            entry.addProperty("height", picture.height);
            entry.addProperty("left", picture.left);
            entry.addProperty("top", picture.top);
            entry.addProperty("sha256", WadArchive.digest(bytes));
            if (rgbaHash) entry.addProperty("rgba_sha256", WadArchive.digest(picture.rgba));
            entries.add(item.getKey(), entry);
        }
        return entries;
    }

    /**
     * Every manifest records its schema number and the archive hash it was built from.
     */
    private JsonObject baseManifest() {
        JsonObject result = new JsonObject();
        result.addProperty("schema", 1);
        result.addProperty("wad_sha256", wad.sha256());
        return result;
    }

    /**
     * Maps names to indexes for non-empty lumps strictly between each marker pair; later repeats
     * overwrite earlier ones.
     */
    private Map<String, Integer> lumpsInRanges(Set<String> starts, Set<String> ends) {
        Map<String, Integer> result = new LinkedHashMap<>();
        for (int[] range : ranges(starts, ends)) {
            for (int i = range[0]; i < range[1]; i++) {
                WadArchive.Lump lump = wad.lumps().get(i);
                if (lump.data().length != 0) result.put(lump.name(), i);
            }
        }
        return result;
    }

    // returns [first lump after start marker, index of end marker) pairs
    private List<int[]> ranges(Set<String> starts, Set<String> ends) {
        // A start seen while a range is open is ignored, an end with none open is ignored, and an
        // unclosed start yields nothing; F_START at 3, lumps at 4 and 5, and F_END at 6 give [4,
        // 6].
        List<int[]> result = new ArrayList<>();
        int open = -1;
        for (int i = 0; i < wad.lumps().size(); i++) {
            String name = wad.lumps().get(i).name();
            if (starts.contains(name) && open < 0) {
                open = i;
            } else if (ends.contains(name) && open >= 0) {
                result.add(new int[] {open + 1, i});
                open = -1;
            }
        }
        return result;
    }

    /**
     * Builds 152 names: 13 fixed, 30 digits across three number fonts, 6 keys, 8 face names for
     * each of 5 levels, and 63 font characters.
     */
    private static Set<String> essentialUi() {
        Set<String> names = new HashSet<>(List.of("STBAR", "STARMS", "STTMINUS", "STTPRCNT",
                "STFGOD0", "STFDEAD0", "M_DOOM", "M_SKULL1", "M_SKULL2", "M_NGAME",
                "M_OPTION", "M_RDTHIS", "M_QUITG"));
        for (String prefix : List.of("STTNUM", "STYSNUM", "STGNUM")) {
            for (int i = 0; i < 10; i++) names.add(prefix + i);
        }
        for (int i = 0; i < 6; i++) names.add("STKEYS" + i);
        for (int p = 0; p < 5; p++) {
            for (int f = 0; f < 3; f++) names.add("STFST" + p + f);
            names.add("STFTR" + p + "0");
            names.add("STFTL" + p + "0");
            for (String prefix : List.of("STFOUCH", "STFEVL", "STFKILL")) names.add(prefix + p);
        }
        // Zero-padded to three digits, so 33 becomes STCFN033.
        for (int i = 33; i <= 95; i++) names.add("STCFN" + String.format(Locale.ROOT, "%03d", i));
        return Set.copyOf(names);
    }

    private static boolean safeUiName(String name) {
        // Allows one to eight uppercase letters, digits or underscores, and rejects any name
        // starting with STEP as well as STIMA0.
        return name.matches("[A-Z0-9_]{1,8}") && !name.matches("STEP.*|STIMA0");
    }

    private static boolean validSize(int width, int height) {
        return width >= 1 && width <= MAX_TEX_DIM && height >= 1 && height <= MAX_TEX_DIM;
    }

    private static ByteBuffer little(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Every validation in this class goes through here, which is why importUi can catch
     * IllegalArgumentException to skip optional pictures.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    /**
     * Creates missing parent directories and replaces any existing file.
     */
    private static void write(Path path, byte[] bytes) throws IOException {
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    }

    private static void writeJson(Path path, JsonObject json) throws IOException {
        write(path, (JSON.toJson(json) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Deflates the scanlines into a zlib stream, each prefixed with a filter byte, then wraps them
     * in signature, IHDR, IDAT and IEND chunks. The stride is width * 4 bytes, so a 64-wide
     * picture has 256-byte rows.
     */
    private static byte[] png(Picture picture) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try (DeflaterOutputStream out = new DeflaterOutputStream(compressed, deflater)) {
            int stride = picture.width * 4;
            for (int y = 0; y < picture.height; y++) {
                // filter type 0 (none) per scanline
                out.write(0);
                out.write(picture.rgba, y * stride, stride);
            }
        } finally {
            // Releases the deflater's native memory even when writing fails.
            deflater.end();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a});
        // 8-bit RGBA, no interlace
        ByteBuffer header = ByteBuffer.allocate(13).order(ByteOrder.BIG_ENDIAN);
        // Bit depth 8, color type 6, then zero compression, filter and interlace methods.
        header.putInt(picture.width).putInt(picture.height).put((byte) 8).put((byte) 6)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    /**
     * Writes the length, type, contents, then a CRC over type and contents; the int cast keeps all
     * 32 CRC bits for writeInt.
     */
    private static void chunk(DataOutputStream out, String type, byte[] contents) throws IOException {
        byte[] kind = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(kind);
        crc.update(contents);
        out.writeInt(contents.length);
        out.write(kind);
        out.write(contents);
        out.writeInt((int) crc.getValue());
    }
}
