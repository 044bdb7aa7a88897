/*
 * Turns decoded DOOM maps into textured quads and draws them, with a surrounding sky, whenever the
 * client is in the arena dimension. A warmup payload from the server queues a Warmup, which
 * decodes the map on a background thread. Each client tick then uploads a few of its textures,
 * builds the mesh, caches the result, and echoes the payload back. Later state payloads pick a
 * cached map, copy in the server's floor and ceiling heights, rebuild the mesh when they differ,
 * and make it current for rendering and for ExactGeometry. Any failure clears every cache and
 * sends the doom leave command.
 */
package dev.ralnerex.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ralnerex.ArenaLayout;
import dev.ralnerex.DoomSessions;
import dev.ralnerex.ExactGeometry;
import dev.ralnerex.ExactMap;
import dev.ralnerex.ExactStatePayload;
import dev.ralnerex.MapWarmupPayload;
import dev.ralnerex.RalneRex;
import dev.ralnerex.mixin.RenderLayerInvoker;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10789;
import net.minecraft.class_12247;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class OriginalMapRenderer {
    /**
     * Map being drawn and bound to ExactGeometry; null when nothing is active, which makes render
     * a no-op.
     */
    private static Prepared current;
    /**
     * Fully prepared maps keyed by map id, kept across arena visits until a disconnect or failure
     * clears them.
     */
    private static final Map<String, Prepared> cachedMaps = new HashMap<>();
    /**
     * Layers keyed by texture name such as flat:NUKAGE1, plus a wall:SKYn:sky entry for each sky
     * texture. They are shared by all cached maps, so a texture used by several maps is uploaded
     * once.
     */
    private static final Map<String, class_1921> layers = new TreeMap<>();
    /**
     * Cache of animation frame lists per texture name. It depends on which layers exist, so it is
     * emptied before each new map is built.
     */
    private static final Map<String, List<String>> animations = new HashMap<>();
    /**
     * Every texture id registered by prepareNext, so clear can pass each one back to the manager
     * that received it.
     */
    private static final List<class_2960> registered = new ArrayList<>();
    /**
     * Pending warmups in arrival order; prepareNext only ever works on the oldest one.
     */
    private static final LinkedHashMap<String, Warmup> warmups = new LinkedHashMap<>();
    /**
     * A single daemon thread, so map decodes run one at a time and never keep the JVM alive.
     */
    private static final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        var thread = new Thread(r, "DOOM client map decoding");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The sky variant draws with no culling, no depth write and no depth test, so the dome is
     * never clipped and leaves the depth buffer to the world. The world variant culls back faces
     * and uses a less-or-equal depth test.
     */
    private static RenderPipeline originalPipeline(boolean sky) {
        return RenderPipeline.builder()
                .withLocation(class_2960.method_60655("ralnerex", sky ? "original_sky" : "original_world"))
                .withVertexShader("core/position_tex_color")
                .withFragmentShader("core/position_tex_color")
                .withUniform("DynamicTransforms", class_10789.field_60031)
                .withUniform("Projection", class_10789.field_60031)
                .withSampler("Sampler0")
                .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
                .withCull(!sky)
                .withDepthWrite(!sky)
                .withDepthTestFunction(sky ? DepthTestFunction.NO_DEPTH_TEST : DepthTestFunction.LEQUAL_DEPTH_TEST)
                .build();
    }
    private static final RenderPipeline ORIGINAL = originalPipeline(false);
    private static final RenderPipeline SKY = originalPipeline(true);

    public static String loadedMap() {
        return current == null ? "" : current.map.id;
    }

    public static int faceCount() {
        // Counts stored quads. Floor and ceiling triangles count as one face each.
        return current == null ? 0
                : current.mesh.values().stream().mapToInt(List::size).sum();
    }

    public static int preparedCount() {
        return cachedMaps.size();
    }

    // 입장 전 준비가 끝나 캐시에 올라간 맵인지 확인합니다.
    public static boolean prepared(String id) {
        return cachedMaps.containsKey(id);
    }

    public static void register() {
        // Both handlers hop onto the client thread, because the static maps here are only touched
        // from that thread.
        ClientPlayNetworking.registerGlobalReceiver(ExactStatePayload.ID, (payload, context) ->
                context.client().execute(() -> receive(payload)));
        ClientPlayNetworking.registerGlobalReceiver(MapWarmupPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    // Ignores requests whose map id or WAD hash is malformed before any file work
                    // starts.
                    if (!payload.map().matches("E[1-9]M[1-9]") || !payload.wadHash().matches("[a-f0-9]{64}")) return;
                    var ready = cachedMaps.get(payload.map());
                    if (ready != null && ready.map.wadHash.equals(payload.wadHash())) {
                        // The map is already prepared for this exact WAD, so the payload is echoed
                        // straight back as the ready reply.
                        ClientPlayNetworking.send(payload);
                    } else {
                        // A second request for a map that is already queued is dropped, even if
                        // its hash differs.
                        warmups.computeIfAbsent(payload.map(), key -> new Warmup(payload));
                    }
                }));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(OriginalMapRenderer::clear));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Advances texture uploads every tick. Geometry is rebound every tick while in the
            // arena, so a world change still ends up pointing at the current map.
            prepareNext();
            if (client.field_1687 != null && client.field_1687.method_27983().equals(DoomSessions.ARENA)) {
                ExactGeometry.bind(client.field_1687, current == null ? null : current.map);
            }
        });
        WorldRenderEvents.BEFORE_ENTITIES
                .register(OriginalMapRenderer::render);
    }

    private static void deactivate() {
        var client = class_310.method_1551();
        // Unbinds collision geometry before dropping the current map, so the two are not left out
        // of step.
        if (client.field_1687 != null) ExactGeometry.bind(client.field_1687, null);
        current = null;
    }

    /**
     * Package-level entry point that drops everything, letting the next warmup start from scratch.
     */
    static void resetSetupRetry() {
        clear();
    }

    private static void clear() {
        deactivate();
        warmups.clear();
        var client = class_310.method_1551();
        // Each id that prepareNext registered is passed back to the texture manager before its
        // list is emptied.
        for (var id : registered) client.method_1531().method_4615(id);
        registered.clear();
        layers.clear();
        cachedMaps.clear();
        animations.clear();
    }

    private static void prepareNext() {
        if (warmups.isEmpty()) return;
        var job = warmups.values().iterator().next();
        // Waits on the decode without blocking the tick. A decode that failed counts as done, and
        // join below rethrows its error into the catch.
        if (!job.decoded.isDone()) return;
        try {
            if (job.model == null) {
                var map = job.decoded.join();
                if (!map.wadHash.equals(job.request.wadHash())) throw new IllegalStateException("서버와 클라이언트의 WAD가 다릅니다");
                // The first pass over a job creates its model and texture iterator. Later ticks
                // resume from the same iterator.
                job.model = new Prepared(map);
                job.textures = map.textures.entrySet().iterator();
            }
            // 한 틱에 텍스처를 최대 8개 또는 약 3ms 동안만 올립니다.
            long deadline = System.nanoTime() + 3_000_000L;
            int count = 0;
            while (job.textures.hasNext()) {
                var entry = job.textures.next();
                var name = entry.getKey();
                if (!layers.containsKey(name)) {
                    var texture = entry.getValue();
                    var path = ExactMap.directory().resolve(texture.file());
                    // Rejects texture files over 64 MiB before reading them.
                    if (Files.size(path) > 64L * 1024L * 1024L) throw new IllegalStateException("Texture exceeds size limit");
                    class_1011 pixels;
                    try (var stream = Files.newInputStream(path)) {
                        pixels = class_1011.method_4309(stream);
                    }
                    // The decoded image must match the size recorded in the map, because wall UVs
                    // are computed from those numbers.
                    if (pixels.method_4307() != texture.width() || pixels.method_4323() != texture.height()) {
                        pixels.close();
                        throw new IllegalStateException("Texture dimensions differ");
                    }
                    // The id is built from the texture file name with its first nine characters
                    // removed.
                    var id = class_2960.method_60655("ralnerex", "original/" + texture.file().substring(9));
                    class_310.method_1551().method_1531()
                            .method_4616(id, new class_1043(id::toString, pixels));
                    registered.add(id);
                    layers.put(name, RenderLayerInvoker.originalMapLayer("doom_" + name,
                            class_12247.method_75927(ORIGINAL).method_76560("Sampler0", id,
                                    () -> RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST)).method_75929(262144).method_75938()));
                    // Sky walls also get a sky layer that uses the no-depth pipeline. Both layers
                    // sample the same uploaded image.
                    if (name.startsWith("wall:SKY")) {
                        layers.put(name + ":sky", RenderLayerInvoker.originalMapLayer(
                                "original_doom_sky", class_12247.method_75927(SKY).method_76560("Sampler0", id,
                                        () -> RenderSystem.getSamplerCache().method_75297(FilterMode.NEAREST)).method_75938()));
                    }
                }
                // The budget is checked after every entry, even one that was skipped. So a tick
                // handles at most eight entries and then returns, and the next tick continues the
                // iterator.
                if (++count >= 8 || System.nanoTime() >= deadline) return;
            }
            // Picks the sky by episode digit: for E2M3, charAt(1) is '2', giving wall:SKY2:sky. If
            // that layer is missing it falls back to SKY1.
            job.model.skyLayer = layers.getOrDefault("wall:SKY" + job.model.map.id.charAt(1) + ":sky", layers.get("wall:SKY1:sky"));
            animations.clear();
            job.model.build();
            // Fills the animation cache now that every layer this map needs is present.
            for (var textureName : job.model.mesh.keySet()) animated(textureName, 0);
            // Keeps the freshly built mesh as the revision-zero state. Later builds assign a new
            // map, so this reference is left untouched.
            job.model.baseline = job.model.mesh;
            cachedMaps.put(job.request.map(), job.model);
            warmups.remove(job.request.map());
            // Sends the request back only after the map is cached, so the server knows this client
            // is ready.
            ClientPlayNetworking.send(job.request);
        } catch (Exception e) {
            failed(e);
        }
    }

    private static void receive(ExactStatePayload payload) {
        // An empty map id switches rendering off but keeps every cache.
        if (payload.map().isEmpty()) {
            deactivate();
            return;
        }
        try {
            var next = cachedMaps.get(payload.map());
            // State for a map that was not warmed up, or that came from a different WAD, is
            // treated as fatal.
            if (next == null || !next.map.wadHash.equals(payload.wadHash())) {
                throw new IllegalStateException("입장 전 맵 준비가 끝나지 않았습니다");
            }
            var map = next.map;
            if (payload.floors().length != map.floors.length) throw new IllegalArgumentException("Sector count mismatch");
            // Changes are measured before the copy, against the heights last applied to this
            // cached map.
            boolean changed = map.revision != payload.revision()
                    || !Arrays.equals(payload.floors(), map.floors)
                    || !Arrays.equals(payload.ceilings(), map.ceilings);
            // Writes straight into the cached map's arrays, so later builds and ExactGeometry see
            // the server's heights.
            System.arraycopy(payload.floors(), 0, map.floors, 0, map.floors.length);
            System.arraycopy(payload.ceilings(), 0, map.ceilings, 0, map.ceilings.length);
            map.revision = payload.revision();
            // Revision zero reuses the warmup mesh instead of rebuilding. Otherwise the mesh is
            // rebuilt only when the revision or a height changed.
            if (map.revision == 0) next.mesh = next.baseline;
            else if (changed) next.build();
            current = next;
            var client = class_310.method_1551();
            if (client.field_1687 != null && client.field_1687.method_27983().equals(DoomSessions.ARENA)) {
                ExactGeometry.bind(client.field_1687, map);
            }
        } catch (Exception e) {
            failed(e);
        }
    }

    private static void failed(Exception e) {
        // Clears everything first, so a later warmup starts clean, then asks the server to end the
        // session.
        clear();
        RalneRex.LOGGER.error("Original DOOM rendering unavailable", e);
        var client = class_310.method_1551();
        if (client.field_1724 != null) client.field_1724.field_3944.method_45730("doom leave");
    }

    private static void render(WorldRenderContext context) {
        var client = class_310.method_1551();
        if (current == null || client.field_1687 == null
                || !client.field_1687.method_27983().equals(DoomSessions.ARENA)) return;
        // Reads the mesh reference once. A rebuild assigns a new map rather than editing this one,
        // so the loop below sees a consistent set.
        var mesh = current.mesh;
        var sky = current.skyLayer;
        int offset = ArenaLayout.offsetX(current.map.id);
        var matrices = context.matrices();
        var camera = context.worldState().field_63082.field_63078;

        // Draws a 64-segment cylinder of radius 32 centred on the view, with no camera
        // translation. Each segment spans 1/16 of U, so the texture wraps four times around. The
        // second quad of each segment is a triangle from the centre, with one vertex repeated,
        // which caps the top using the texture's top row.
        if (sky != null) {
            var buffer = context.consumers().method_73477(sky);
            var pose = matrices.method_23760();
            int steps = 64;
            float radius = 32;
            for (int i = 0; i < steps; i++) {
                double a0 = Math.PI * i / (steps / 2.0);
                double a1 = Math.PI * (i + 1) / (steps / 2.0);
                float x0 = (float) (Math.cos(a0) * radius), z0 = (float) (Math.sin(a0) * radius);
                float x1 = (float) (Math.cos(a1) * radius), z1 = (float) (Math.sin(a1) * radius);
                float u0 = i / 16.0f, u1 = (i + 1) / 16.0f;
                buffer.method_56824(pose, x0, -radius, z0).method_39415(-1).method_22913(u0, 1);
                buffer.method_56824(pose, x1, -radius, z1).method_39415(-1).method_22913(u1, 1);
                buffer.method_56824(pose, x1, radius, z1).method_39415(-1).method_22913(u1, 0);
                buffer.method_56824(pose, x0, radius, z0).method_39415(-1).method_22913(u0, 0);
                buffer.method_56824(pose, 0, radius, 0).method_39415(-1).method_22913(u0, .005f);
                buffer.method_56824(pose, x0, radius, z0).method_39415(-1).method_22913(u0, .005f);
                buffer.method_56824(pose, x1, radius, z1).method_39415(-1).method_22913(u1, .005f);
                buffer.method_56824(pose, x1, radius, z1).method_39415(-1).method_22913(u1, .005f);
            }
        }

        matrices.method_22903();
        // The push and translate add offset, and each vertex subtracts it again, so every vertex
        // lands at its world position minus the camera.
        matrices.method_22904(offset - camera.field_1352, -camera.field_1351, -camera.field_1350);
        var pose = matrices.method_23760();
        for (var entry : mesh.entrySet()) {
            // Each texture name is swapped for its current animation frame, which must be a key in
            // layers.
            var textureName = animated(entry.getKey(), client.field_1687.method_75260());
            var consumer = context.consumers().method_73477(layers.get(textureName));
            for (var q : entry.getValue()) {
                for (int i = 0; i < 4; i++) {
                    Vertex v = switch (i) {
                        case 0 -> q.a;
                        case 1 -> q.b;
                        case 2 -> q.c;
                        default -> q.d;
                    };
                    consumer.method_56824(pose, (float) (v.x - offset), (float) v.y, (float) v.z)
                            .method_39415(q.color).method_22913((float) v.u, (float) v.v);
                }
            }
        }
        matrices.method_22909();
    }

    /**
     * Only names made of a known prefix plus one digit from 1 to 4 animate, and only when at least
     * two consecutive frames starting at 1 have layers. Otherwise the list is just the name
     * itself. The frame index is time*7/32 modulo the frame count: at time 64 with four frames,
     * that is 14 % 4 = 2, giving the third frame.
     */
    private static String animated(String textureName, long time) {
        var animation = animations.computeIfAbsent(textureName, name -> {
            for (var prefix : List.of("flat:NUKAGE", "flat:FWATER", "flat:SWATER", "flat:LAVA", "flat:BLOOD",
                    "wall:BLODGR", "wall:SLADRIP", "wall:BLODRIP", "wall:FIREWALA", "wall:FIREWALL", "wall:FIREBLU")) {
                if (!name.startsWith(prefix) || name.length() != prefix.length() + 1
                        || name.charAt(prefix.length()) < '1' || name.charAt(prefix.length()) > '4') continue;
                var frames = new ArrayList<String>();
                for (int i = 1; layers.containsKey(prefix + i); i++) frames.add(prefix + i);
                if (frames.size() > 1) return List.copyOf(frames);
            }
            return List.of(name);
        });
        return animation.get((int) ((time * 7 / 32) % animation.size()));
    }

    @Environment(EnvType.CLIENT)
    private record Vertex(double x, double y, double z, double u, double v) {
    }

    @Environment(EnvType.CLIENT)
    private record Quad(Vertex a, Vertex b, Vertex c, Vertex d, int color, float nx, float ny, float nz) {
    }

    @Environment(EnvType.CLIENT)
    private static final class Warmup {
        final MapWarmupPayload request;
        final CompletableFuture<ExactMap> decoded;
        Prepared model;
        Iterator<Map.Entry<String, ExactMap.Texture>> textures;

        Warmup(MapWarmupPayload payload) {
            this.request = payload;
            this.decoded = CompletableFuture.supplyAsync(() -> {
                try {
                    return ExactMap.load(payload.map()).inArena();
                } catch (Exception e) {
                    // Wraps checked exceptions so that join in prepareNext rethrows them.
                    throw new CompletionException(e);
                }
            }, io);
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Prepared {
        final ExactMap map;
        Map<String, List<Quad>> mesh = new TreeMap<>();
        Map<String, List<Quad>> baseline;
        class_1921 skyLayer;

        Prepared(ExactMap map) {
            this.map = map;
        }

        private int color(int sector) {
            // Sector light is clamped to 40..255 and used as an opaque grey. For light 20, c
            // becomes 40, giving 0xff282828.
            int c = Math.clamp(map.sectors.get(sector).light(), 40, 255);
            return 0xff000000 | (c << 16) | (c << 8) | c;
        }

        private void add(String textureName, Quad quad) {
            // Quads whose texture has no layer are dropped, so render never looks up a missing
            // layer.
            if (layers.containsKey(textureName)) mesh.computeIfAbsent(textureName, k -> new ArrayList<>()).add(quad);
        }

        private Vertex flat(ExactMap.Point p, double y) {
            // Flats repeat every two world units. The arena offset is taken out of U, so the
            // pattern does not shift with the arena placement.
            return new Vertex(p.x(), y, p.z(), (p.x() - ArenaLayout.offsetX(map.id)) / 2.0, p.z() / 2.0);
        }

        private void plane(ExactMap.Polygon p, boolean ceiling) {
            int sector = p.sector();
            // Sky ceilings are left open so the dome shows through.
            if (ceiling && map.sky(sector)) return;
            double y = ceiling ? map.ceilings[sector] : map.floors[sector];
            var name = "flat:" + (ceiling ? map.sectors.get(sector).ceilingTexture()
                    : map.sectors.get(sector).floorTexture());
            var points = p.points();
            // Fan triangulation from point 0: a five-point polygon gives the triangles (0,1,2),
            // (0,2,3) and (0,3,4). Ceilings reverse the order so they face downward.
            for (int i = 1; i < points.size() - 1; i++) {
                var a = flat(points.get(0), y);
                var b = flat(points.get(i), y);
                var c = flat(points.get(i + 1), y);
                add(name, ceiling ? new Quad(c, b, a, a, color(sector), 0, -1, 0)
                        : new Quad(a, b, c, c, color(sector), 0, 1, 0));
            }
        }

        private void wall(ExactMap.Point a, ExactMap.Point b, ExactMap.Side side,
                          String texture, double low, double high, double v0, boolean middle) {
            if (high <= low || texture.equals("-")) return;
            var name = "wall:" + texture;
            var image = map.textures.get(name);
            if (image == null) return;
            if (middle) {
                // A middle texture does not tile vertically. It spans one image height down from
                // its top edge v0, and the opening is clamped to that span.
                low = Math.max(low, v0 - image.height() / 32.0);
                high = Math.min(high, v0);
                if (high <= low) return;
            }
            double length = Math.hypot(b.x() - a.x(), b.z() - a.z());
            // Degenerate edges are skipped, which also avoids dividing by zero in the UV and
            // normal maths.
            if (length < 1.0e-10) return;
            double u0 = side.xOffset() / (double) image.width();
            double u1 = (side.xOffset() + length * 32.0) / image.width();
            // Thirty-two texels per world unit, measured down from v0. With v0 = 4, low = 2 and
            // height 128, vHigh = 2*32/128 = 0.5.
            double vHigh = (v0 - low) * 32.0 / image.height();
            double vLow = (v0 - high) * 32.0 / image.height();
            float nx = (float) ((a.z() - b.z()) / length), nz = (float) ((b.x() - a.x()) / length);
            add(name, new Quad(
                    new Vertex(a.x(), low, a.z(), u0, vHigh),
                    new Vertex(b.x(), low, b.z(), u1, vHigh),
                    new Vertex(b.x(), high, b.z(), u1, vLow),
                    new Vertex(a.x(), high, a.z(), u0, vLow),
                    color(side.sector()), nx, 0, nz));
        }

        private double height(String texture) {
            var image = map.textures.get("wall:" + texture);
            // Texture height in world units, or 0 when the texture is unknown.
            return image == null ? 0 : image.height() / 32.0;
        }

        private void edge(ExactMap.Edge edge, boolean back) {
            int sideId = back ? edge.backSide() : edge.frontSide();
            if (sideId < 0) return;
            var side = map.sides.get(sideId);
            int sector = side.sector();
            int other = back ? map.front(edge) : map.back(edge);
            // The back side swaps the endpoints, so its quad winds the other way and faces the
            // back sector.
            var a = back ? edge.b() : edge.a();
            var b = back ? edge.a() : edge.b();
            double floor = map.floors[sector], ceiling = map.ceilings[sector];
            double yOff = side.yOffset() / 32.0;
            boolean lowerUnpegged = (edge.flags() & 0x0010) != 0;
            boolean upperUnpegged = (edge.flags() & 0x0008) != 0;

            // A one-sided line gets a full middle wall. Its top is anchored at the ceiling, or at
            // the floor plus the texture height when the line is lower unpegged.
            if (other < 0) {
                wall(a, b, side, side.middle(), floor, ceiling,
                        (lowerUnpegged ? floor + height(side.middle()) : ceiling) + yOff, false);
                return;
            }

            double otherFloor = map.floors[other], otherCeiling = map.ceilings[other];
            // Upper walls are omitted where both sectors have sky ceilings, so the sky continues
            // across the gap.
            if (otherCeiling < ceiling && !(map.sky(sector) && map.sky(other))) {
                wall(a, b, side, side.upper(), Math.max(floor, otherCeiling), ceiling,
                        (upperUnpegged ? ceiling : otherCeiling + height(side.upper())) + yOff, false);
            }
            if (otherFloor > floor) {
                wall(a, b, side, side.lower(), floor, Math.min(ceiling, otherFloor),
                        (lowerUnpegged ? ceiling : otherFloor) + yOff, false);
            }
            double low = Math.max(floor, otherFloor);
            double high = Math.min(ceiling, otherCeiling);
            // Middle textures on two-sided lines cover only the shared opening, further clipped to
            // one image height.
            wall(a, b, side, side.middle(), low, high,
                    (lowerUnpegged ? low + height(side.middle()) : high) + yOff, true);
        }

        private void build() {
            // Starts from a new map, so the baseline and any mesh already read by render stay as
            // they were.
            mesh = new TreeMap<>();
            for (var polygon : map.polygons) {
                plane(polygon, false);
                plane(polygon, true);
            }
            for (var edge : map.edges) {
                edge(edge, false);
                edge(edge, true);
            }
            RalneRex.LOGGER.info("Original {} mesh: {} faces, {} original textures",
                    map.id, mesh.values().stream().mapToInt(List::size).sum(), layers.size());
        }
    }
}
