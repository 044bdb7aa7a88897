/*
 * Loads DOOM status-bar and menu patch images from the ui folder under ExactMap's directory,
 * checks each one against its manifest entry and registers it as a nearest-filtered texture. It
 * also offers helpers that draw patches, numbers and scaled text. load is keyed by a WAD hash: it
 * returns early for the hash already loaded, otherwise it clears and reloads, and any failure
 * clears everything so ready() returns false. PATCHES and wadHash are the shared state, and
 * localized derives two extra patches from STBAR and STARMS. pushCanvas and popCanvas wrap drawing
 * in a 320-wide virtual canvas scaled to fit the screen.
 */
package dev.ralnerex.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import dev.ralnerex.ExactMap;
import dev.ralnerex.RalneRex;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_12137;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/** Loads the original DOOM UI patches extracted from the WAD; every patch file is checked against its SHA-256. */
@Environment(EnvType.CLIENT)
public final class DoomUiAssets {
    /**
     * left and top are offsets that patch subtracts from the draw position.
     */
    @Environment(EnvType.CLIENT)
    public record Patch(class_2960 texture, int width, int height, int left, int top) {}
    /**
     * Keyed by the upper-case manifest names plus the two derived names STBARLOC and STARMSLC.
     */
    private static final Map<String, Patch> PATCHES = new HashMap<>();
    /**
     * Set only after every check in load succeeds, so a non-empty value means a complete set is
     * registered.
     */
    private static String wadHash = "";

    public static boolean ready() { return !wadHash.isEmpty(); }
    public static int count() { return PATCHES.size(); }
    public static Patch get(String name) { return PATCHES.get(name); }
    /**
     * Frees every registered texture in the texture manager before emptying the map, so a reload
     * leaves no stale textures behind.
     */
    public static void clear() {
        var manager = class_310.method_1551().method_1531();
        PATCHES.values().forEach(patch -> manager.method_4615(patch.texture()));
        PATCHES.clear();
        wadHash = "";
    }

    public static void load(String hash) throws Exception {
        if (hash.equals(wadHash)) return;
        clear();
        var root = ExactMap.directory().resolve("ui");
        var manifestFile = root.resolve("manifest.json");
        // The size is checked before reading, so no file larger than 1,048,576 bytes is ever read
        // into memory; patch files get the same limit further down.
        if (Files.size(manifestFile) > 1024 * 1024)
            throw new java.io.IOException("UI manifest exceeds limit");
        var manifest = JsonParser.parseString(Files.readString(manifestFile)).getAsJsonObject();
        // Schema must be 1, and wad_sha256 must equal the given hash, so the patches and the map
        // come from the same WAD.
        if (manifest.get("schema").getAsInt() != 1
                || !hash.equals(manifest.get("wad_sha256").getAsString()))
            throw new java.io.IOException("UI and map must come from the same WAD");
        var patches = manifest.getAsJsonObject("patches");
        if (patches.size() > 1024) throw new java.io.IOException("Too many UI patches");
        // These copies of STBAR and STARMS feed localized; the finally block closes them whether
        // or not loading succeeds.
        var sources = new HashMap<String, class_1011>();
        try {
            for (var entry : patches.entrySet()) {
                var name = entry.getKey();
                var p = entry.getValue().getAsJsonObject();
                var file = p.get("file").getAsString();
                var width = p.get("width").getAsInt(); var height = p.get("height").getAsInt();
                var left = p.get("left").getAsInt(); var top = p.get("top").getAsInt();
                // The name must be 1 to 8 characters from A-Z, 0-9 and underscore, and the file
                // must be exactly patches/ plus the lower-case name plus .png (STTNUM0 maps to
                // patches/sttnum0.png). This keeps every file inside root. Sizes must be 1 to 320
                // by 1 to 200, with offsets within ±320 and ±200.
                if (!name.matches("[A-Z0-9_]{1,8}") || !file.equals(
                        "patches/" + name.toLowerCase(Locale.ROOT) + ".png")
                        || width < 1 || width > 320 || height < 1 || height > 200
                        || Math.abs(left) > 320 || Math.abs(top) > 200)
                    throw new java.io.IOException("Invalid UI patch " + name);
                var path = root.resolve(file);
                if (Files.size(path) > 1024 * 1024)
                    throw new java.io.IOException("UI patch exceeds limit");
                var bytes = Files.readAllBytes(path);
                // HexFormat.of() produces lower-case hex, so the manifest's sha256 value must be
                // lower-case to match.
                if (!HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                        .digest(bytes)).equals(p.get("sha256").getAsString()))
                    throw new java.io.IOException("UI patch checksum differs: " + name);
                var pixels = class_1011.method_4309(new ByteArrayInputStream(bytes));
                // The decoded image is closed before throwing, because no texture holds it yet.
                if (pixels.method_4307() != width || pixels.method_4323() != height) {
                    pixels.close(); throw new java.io.IOException("UI patch dimensions differ");
                }
                // Separate copies go into sources, so localized reads from images that have not
                // been handed to a texture.
                if (name.equals("STBAR") || name.equals("STARMS")) {
                    var copy = new class_1011(width, height, true); copy.method_4317(pixels);
                    sources.put(name, copy);
                }
                var id = class_2960.method_60655("ralnerex", "original_ui/" + name.toLowerCase(Locale.ROOT));
                // The sampler override selects NEAREST filtering, so patch pixels stay sharp when
                // scaled.
                var texture = new class_1043(id::toString, pixels) {
                    @Override public class_12137 method_75484() {
                        return RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST);
                    }
                };
                class_310.method_1551().method_1531().method_4616(id, texture);
                PATCHES.put(name, new Patch(id, width, height, left, top));
            }
            // Required names are checked only after every entry is registered; a missing one
            // throws into the catch, which unregisters everything.
            for (var required : List.of("STBAR", "STARMS", "STTNUM0", "STYSNUM0", "STFST00",
                    "M_DOOM", "M_SKULL1", "M_SKULL2")) {
                if (!PATCHES.containsKey(required))
                    throw new java.io.IOException("Missing original UI patch " + required);
            }
            // wadHash is assigned last, so ready() turns true only after localized has also
            // succeeded.
            localized(sources); wadHash = hash;
            RalneRex.LOGGER.info("Original DOOM UI: {} palette-exact patches loaded", PATCHES.size());
        } catch (Exception e) {
            clear(); throw e;
        } finally { sources.values().forEach(class_1011::close); }
    }

    /** Builds STBARLOC and STARMSLC by painting over the bar's label rows with neighbouring bar pixels. */
    private static void localized(Map<String, class_1011> source) throws java.io.IOException {
        var bar = source.get("STBAR"); var arms = source.get("STARMS");
        // STARMS may be narrower than 40 (Freedoom's is 38): the arms rows below need 37 columns.
        if (bar == null || arms == null || bar.method_4307() != 320 || bar.method_4323() != 32
                || arms.method_4307() < 37 || arms.method_4323() != 32)
            throw new java.io.IOException("Unexpected STBAR/STARMS dimensions");
        // A manifest entry with either derived name would otherwise be overwritten by register.
        if (PATCHES.containsKey("STBARLOC") || PATCHES.containsKey("STARMSLC"))
            throw new java.io.IOException("Reserved UI patch name in manifest");
        var localBar = new class_1011(320, 32, true); localBar.method_4317(bar);
        // For three column ranges, rows 22 to 28 take the bar's pixels from seven rows higher;
        // reads come from the untouched bar, so copies never cascade. For example, (7,22) gets bar
        // (7,15).
        for (var group : new int[][] {{7, 39}, {54, 96}, {186, 228}}) {
            for (int x = group[0]; x <= group[1]; x++) for (int y = 22; y <= 28; y++)
                localBar.method_61941(x, y, bar.method_61940(x, y - 7));
        }
        // Columns 252 to 271 and rows 5 to 28 repeat a 13-column strip that starts at column 273:
        // x=252 reads 273, x=264 reads 285, and x=265 wraps back to 273.
        for (int x = 252; x <= 271; x++) for (int y = 5; y <= 28; y++)
            localBar.method_61941(x, y, bar.method_61940(273 + (x - 252) % 13, y));
        // The copy keeps STARMS's own width. Its columns 2 to 36 take bar columns 106 to 140 from
        // seven rows up, which is why arms must be at least 37 wide.
        var localArms = new class_1011(arms.method_4307(), 32, true); localArms.method_4317(arms);
        for (int x = 2; x <= 36; x++) for (int y = 22; y <= 28; y++)
            localArms.method_61941(x, y, bar.method_61940(104 + x, y - 7));
        register("STBARLOC", localBar, PATCHES.get("STBAR"));
        register("STARMSLC", localArms, PATCHES.get("STARMS"));
    }

    /**
     * The image is handed to the new texture, not closed here; an existing entry under the same
     * name is replaced in PATCHES.
     */
    private static void register(String name, class_1011 image, Patch base) {
        var id = class_2960.method_60655("ralnerex", "original_ui/" + name.toLowerCase(Locale.ROOT));
        var texture = new class_1043(id::toString, image) {
            @Override public class_12137 method_75484() {
                return RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST);
            }
        };
        class_310.method_1551().method_1531().method_4616(id, texture);
        // Reuses the base size and offsets. localized() has already checked that the images are
        // 320 by 32 and at least 37 by 32.
        PATCHES.put(name, new Patch(id, base.width(), base.height(), base.left(), base.top()));
    }

    /**
     * Draws a dark copy one unit down and to the right, then the light text on top. The scale fits
     * both width and height, for example height 8, width 30 and text width 40 give min(1, 1.2,
     * 0.75) = 0.75. The 1/1.2 vertical factor cancels pushCanvas's 1.2 stretch, and label_y puts
     * the bottom of a 7-unit glyph at the box's bottom edge. align 1 centres; any other value
     * left-aligns.
     */
    public static void label(class_332 context, class_2561 text, int x, int y, int width, int height, int align) {
        var text_renderer = class_310.method_1551().field_1772;
        // The floor of 1 avoids dividing by zero for empty text.
        int text_w = Math.max(1, text_renderer.method_27525(text));
        float scale = Math.min(Math.min(1.0f, height * 1.2f / 8.0f), (float) width / text_w);
        float label_x = align == 1 ? x + (width - text_w * scale) / 2.0f : x;
        float label_y = y + height - 7.0f * scale / 1.2f;
        context.method_51448().pushMatrix();
        context.method_51448().translate(label_x, label_y);
        context.method_51448().scale(scale, scale / 1.2f);
        context.method_51439(text_renderer, text, 1, 1, 0xFF2C2C2C, false);
        context.method_51439(text_renderer, text, 0, 0, 0xFFC4C4C4, false);
        context.method_51448().popMatrix();
    }
    public static void patch(class_332 context, String name, int x, int y) {
        patch(context, name, x, y, 0xFFFFFFFF);
    }
    /**
     * Subtracting the offsets makes x,y the patch's origin rather than its corner; unknown names
     * draw nothing.
     */
    public static void patch(class_332 context, String name, int x, int y, int color) {
        var p = PATCHES.get(name);
        if (p == null) return;
        context.method_25291(class_10799.field_56883, p.texture,
                x - p.left, y - p.top, 0.0f, 0.0f, p.width, p.height, p.width, p.height, color);
    }

    /**
     * Draws value right-aligned so it ends at right, stepping left by digit 0's width for every
     * digit. It clamps to the capacity, so digits 3 with 1234 draws 999. A negative value draws
     * nothing, and 0 draws a single 0 because the do-while runs once. Missing digit patches are
     * skipped silently.
     */
    public static void number(class_332 context, String font, int value, int right, int y, int digits) {
        if (value < 0) return;
        var zero = PATCHES.get(font + "0"); if (zero == null) return;
        int x = right; int n = Math.min(value, (int) Math.pow(10, digits) - 1);
        do { x -= zero.width(); patch(context, font + n % 10, x, y); n /= 10; }
        while (n > 0 && --digits > 0);
    }

    /**
     * Wraps the text at width/scale (never below 8), then shrinks the scale by 0.05 from max until
     * the lines fit the height or the scale is at most 0.4. Example: with max 1 and height 20,
     * three lines need 3*9/1.2 = 22.5, so it rewraps at 0.95. The block is then centred
     * vertically, and each line is centred horizontally when center is set.
     */
    public static void fit(class_332 context, class_2561 text, int x, int y, int width, int height, int color, float max, boolean center) {
        var renderer = class_310.method_1551().field_1772;
        float scale = max; List<class_5481> lines;
        do { lines = renderer.method_1728(text, Math.max(8, (int) (width / scale)));
            if (lines.size() * 9 * scale / 1.2f <= height || scale <= 0.4f) break;
            scale -= 0.05f;
        } while (true);
        float line_h = 9f * scale / 1.2f;
        float top = y + (height - lines.size() * line_h) / 2f;
        for (int i = 0; i < lines.size(); i++) {
            class_5481 line = lines.get(i);
            float line_x = center ? x + (width - renderer.method_30880(line) * scale) / 2f : x;
            context.method_51448().pushMatrix();
            context.method_51448().translate(line_x, top + i * line_h);
            context.method_51448().scale(scale, scale / 1.2f);
            context.method_51430(renderer, line, 0, 0, color, true);
            context.method_51448().popMatrix();
        }
    }

    /**
     * Spans canvas columns 10 to 310, starting at scale 1, centred.
     */
    public static void centered(class_332 context, class_2561 text, int y, int height, int color) {
        fit(context, text, 10, y, 300, height, color, 1f, true);
    }

    /**
     * Largest uniform factor that fits 320 by 240 into the given size; for 1920 by 1080 that is
     * min(6, 4.5) = 4.5.
     */
    public static float scale(int width, int height) {
        return Math.min(width / 320f, height / 240f);
    }
    /**
     * Centres a 320 by 240 area and scales y by 1.2 times s, so canvas y from 0 to 200 fills the
     * full height. For 1920 by 1080 the offset is (240, 0) and the y scale is 5.4. Every call
     * needs a matching popCanvas.
     */
    public static void pushCanvas(class_332 context) {
        float s = scale(context.method_51421(), context.method_51443());
        context.method_51448().pushMatrix();
        context.method_51448().translate((context.method_51421() - 320f * s) / 2f,
                (context.method_51443() - 240f * s) / 2f);
        context.method_51448().scale(s, s * 1.2f);
    }
    public static void popCanvas(class_332 context) { context.method_51448().popMatrix(); }
}
