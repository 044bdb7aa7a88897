/*
 * Draws flying and exploding missiles as camera-facing textured quads cut from sprite patches
 * loaded from an imported effects folder. method_62354 copies kind, impact flag, horizontal
 * velocity and a rescaled animation clock into State. method_3936 then picks a frame letter and an
 * eight-way rotation from that State and the camera position, searches the static PATCHES map for
 * a matching name and draws it. PATCHES and the attempted flag are static, so every renderer
 * instance shares them; load runs lazily from patchCount or the first render, and clear empties
 * both so the next call loads again.
 */
package dev.ralnerex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import dev.ralnerex.DoomMissileEntity;
import dev.ralnerex.ExactMap;
import dev.ralnerex.RalneRex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12137;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public final class DoomMissileRenderer extends class_897<DoomMissileEntity, DoomMissileRenderer.State> {
    @Environment(EnvType.CLIENT)
    public static final class State extends class_10017 {
        /**
         * Per-frame values copied from the entity; method_3936 reads only these and the base state
         * fields, never the entity.
         */
        DoomMissileEntity.Kind kind;
        /**
         * Animation clock in rescaled ticks: the impact age while exploding, otherwise the base
         * state's field_53328, in both cases multiplied by 35/20.
         */
        float effectTic;
        boolean impact;
        double vx;
        double vz;
    }

    @Environment(EnvType.CLIENT)
    private record Patch(class_2960 texture, int width, int height, int left, int top) {}

    /**
     * Keyed by patch name; TreeMap iterates in sorted order, so when several names match in
     * method_3936 the alphabetically first one wins.
     */
    private static final Map<String, Patch> PATCHES = new TreeMap<>();
    /**
     * Set before the first attempt and reset only by clear, so a failed load is not retried on
     * every frame.
     */
    private static boolean attempted;

    public static int patchCount() {
        load();
        return PATCHES.size();
    }
    /**
     * Hands each loaded texture id to method_4615 on the client texture manager, then empties the
     * map and resets attempted so the next patchCount or render reloads from disk.
     */
    public static void clear() {
        class_1060 textures = class_310.method_1551().method_1531();
        for (Patch patch : PATCHES.values()) textures.method_4615(patch.texture);
        PATCHES.clear();
        attempted = false;
    }

    /**
     * Reads effects/manifest.json, validates each entry and registers it as a texture; any
     * exception stops the loop and is logged, and entries registered before the failure stay in
     * PATCHES.
     */
    private static void load() {
        if (attempted) return;
        attempted = true;
        try {
            Path base = ExactMap.directory().resolve("effects");
            Path manifestPath = base.resolve("manifest.json");
            // The manifest is capped at 262144 bytes before it is read into a string.
            if (Files.size(manifestPath) > 262_144L) throw new IOException("Effects manifest too large");
            JsonObject manifest = JsonParser.parseString(Files.readString(manifestPath)).getAsJsonObject();
            if (manifest.get("schema").getAsInt() != 1) throw new IOException("Effects schema");
            Path uiPath = ExactMap.directory().resolve("ui/manifest.json");
            // The UI manifest is optional; when present, its wad_sha256 must equal the effects
            // manifest's, so both imports come from the same source file.
            if (Files.exists(uiPath) && !JsonParser.parseString(Files.readString(uiPath)).getAsJsonObject()
                    .get("wad_sha256").getAsString().equals(manifest.get("wad_sha256").getAsString())) {
                throw new IOException("Effects WAD differs from UI WAD");
            }
            JsonObject entries = manifest.getAsJsonObject("patches");
            if (entries.size() > 128) throw new IOException("Too many effect patches");
            for (java.util.Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                String name = entry.getKey();
                JsonObject meta = entry.getValue().getAsJsonObject();
                String file = meta.get("file").getAsString();
                // The name must be one of four prefixes followed by 2 to 4 characters from A-Z and
                // 0-8, and the file must be exactly patches/ plus the lowercased name, e.g. MISLA1
                // gives patches/misla1.png, which also keeps the path inside the effects folder.
                if (!name.matches("(BAL[127]|MISL)[A-Z0-8]{2,4}")
                        || !file.equals("patches/" + name.toLowerCase(Locale.ROOT) + ".png")) {
                    throw new IOException("Invalid patch path");
                }
                int width = meta.get("width").getAsInt(), height = meta.get("height").getAsInt();
                int left = meta.get("left").getAsInt(), top = meta.get("top").getAsInt();
                // Size and offsets are bounded to 256 and the file to 1 MiB before any bytes are
                // read.
                if (width < 1 || height < 1 || width > 256 || height > 256 || Math.abs(left) > 256
                        || Math.abs(top) > 256 || Files.size(base.resolve(file)) > 1_048_576L) {
                    throw new IOException("Invalid effect dimensions");
                }
                byte[] bytes = Files.readAllBytes(base.resolve(file));
                // Lowercase hex SHA-256 of the raw PNG bytes, compared against the manifest's
                // sha256 string.
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
                if (!hash.equals(meta.get("sha256").getAsString())) throw new IOException("Effect checksum");
                class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
                // The decoded image must match the declared size; it is closed here because it is
                // never handed to a texture.
                if (image.method_4307() != width || image.method_4323() != height) {
                    image.close();
                    throw new IOException("Effect size mismatch");
                }
                class_2960 id = class_2960.method_60655("ralnerex", "original_effect/" + name.toLowerCase(Locale.ROOT));
                // Overrides the sampler with nearest-neighbour filtering so the small sprites are
                // not blurred when scaled up.
                class_1043 texture = new class_1043(id::toString, image) {
                    @Override public class_12137 method_75484() {
                        return RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST);
                    }
                };
                class_310.method_1551().method_1531().method_4616(id, texture);
                PATCHES.put(name, new Patch(id, width, height, left, top));
            }
        } catch (Exception exception) {
            RalneRex.LOGGER.warn("Original attack effects unavailable; rerun the WAD importer", exception);
        }
    }

    public DoomMissileRenderer(class_5617.class_5618 context) { super(context); }
    @Override public State method_55269() { return new State(); }

    @Override public void method_62354(DoomMissileEntity entity, State state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.kind = entity.kind();
        state.impact = entity.impacted();
        // Example: impactAge 4 with tickDelta 0 gives 4 * 35 / 20 = 7.0; base-state fields are
        // read after the super call.
        state.effectTic = (state.impact ? entity.impactAge() + tickDelta : state.field_53328) * 35f / 20f;
        state.vx = entity.method_18798().field_1352;
        state.vz = entity.method_18798().field_1350;
    }

    @Override public void method_3936(State state, class_4587 matrices, class_11659 queue,
                                      class_12075 camera) {
        load();
        boolean rocket = state.kind == DoomMissileEntity.Kind.ROCKET;
        // Each missile kind maps to a patch-name prefix, covering all four kinds.
        String prefix = switch (state.kind) {
            case IMP -> "BAL1";
            case CACODEMON -> "BAL2";
            case BARON -> "BAL7";
            case ROCKET -> "MISL";
        };
        // In flight, rockets use A and the others alternate A/B every 4 ticks (effectTic 5 gives 5
        // / 4 = 1, so B). On impact, rockets step B, C, D at 8 and 14 (effectTic 10 gives C); the
        // others step C, D, E every 6, capped at E (effectTic 13 gives 13 / 6 = 2, so E).
        char phase = state.impact
            ? (char) ((rocket ? 'B' : 'C') + (rocket ? (state.effectTic < 8 ? 0 : state.effectTic < 14 ? 1 : 2)
                : Math.min(2, (int) state.effectTic / 6)))
            : rocket ? 'A' : (char) ('A' + (int) state.effectTic / 4 % 2);
        int rotation = 1;
        if (!state.impact) {
            double world = Math.atan2(state.vz, state.vx);
            double view = Math.atan2(camera.field_63078.field_1350 - state.field_53327,
                    camera.field_63078.field_1352 - state.field_53325);
            // The angle between the missile's horizontal heading and the direction from missile to
            // camera, bucketed into eight 45° sectors centred on each direction, giving 1 to 8;
            // equal angles give floor(0.5) = 0, so rotation 1, and impacts always keep 1.
            rotation = 1 + Math.floorMod((int) Math.floor((world - view + Math.PI / 8.0) / (Math.PI / 4.0)), 8);
        }
        Patch patch = null;
        boolean mirror = false;
        for (java.util.Map.Entry<String, Patch> entry : PATCHES.entrySet()) {
            if (!entry.getKey().startsWith(prefix)) continue;
            String code = entry.getKey();
            // After the 4-character prefix come letter-digit pairs; a match on the pair at index 4
            // is drawn as is and one at index 6 is mirrored. Digit 0 matches every rotation.
            for (int index = 4; index + 1 < code.length(); index += 2) {
                char rotate = code.charAt(index + 1);
                if (code.charAt(index) == phase && (rotate == '0' || rotate - '0' == rotation)) {
                    patch = entry.getValue();
                    mirror = index == 6;
                    break;
                }
            }
            if (patch != null) break;
        }
        // Used when nothing matches, including when loading failed and PATCHES is empty: a 16x16
        // item texture centred on the entity.
        if (patch == null) patch = new Patch(class_2960.method_60656("textures/item/fire_charge.png"), 16, 16, 8, 8);

        // Effectively final copy for the vertex lambda.
        boolean flipped = mirror;
        // Patch offsets are in texture pixels at 32 per block unit, and they place the anchor at
        // the origin; for example width 16 with left 8 spans -0.25 to 0.25, and top 16 with height
        // 16 spans 0.5 down to 0.
        float left = -patch.left / 32f;
        float right = (patch.width - patch.left) / 32f;
        float top = patch.top / 32f;
        float bottom = (patch.top - patch.height) / 32f;
        // Paired with method_22909 at the end so the camera rotation stays local to this quad.
        matrices.method_22903();
        matrices.method_22907(camera.field_63081);
        queue.method_73483(matrices, class_12249.method_75994(patch.texture), (entry, vertices) -> {
            // Swapping the U ends mirrors the patch horizontally for matches on the second
            // letter-digit pair.
            float minU = flipped ? 1f : 0f, maxU = flipped ? 0f : 1f;
            // Corners go bottom-left, bottom-right, top-right, top-left, with V 1 at the bottom
            // and 0 at the top.
            vertices.method_56824(entry, left, bottom, 0f).method_39415(-1).method_22913(minU, 1f)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0f, 0f, 1f);
            vertices.method_56824(entry, right, bottom, 0f).method_39415(-1).method_22913(maxU, 1f)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0f, 0f, 1f);
            vertices.method_56824(entry, right, top, 0f).method_39415(-1).method_22913(maxU, 0f)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0f, 0f, 1f);
            vertices.method_56824(entry, left, top, 0f).method_39415(-1).method_22913(minU, 0f)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_60831(entry, 0f, 0f, 1f);
        });
        matrices.method_22909();
    }
}
