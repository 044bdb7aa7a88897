// Stand-in for Minecraft's MinecraftClient (class_310): screen, options, player, world, textures, input, the client
// tick and the frame (with what it drew).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public class class_310 extends class_4093<Runnable> {
    private static class_310 instance;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public final class_312 field_1729 = new class_312();
    public class_437 field_1755;
    public class_636 field_1761;
    public final class_327 field_1772 = new class_327();
    /** The integrated server of the open world. */
    public class_1132 server;
    /** The window's size in scaled (GUI) units: 854×480 at GUI scale 2. */
    public int width = 427, height = 240;
    private final class_32 levelStorage;
    private final class_3300 resources = id -> Optional.ofNullable(class_310.class.getClassLoader()
            .getResource("assets/" + id.method_12836() + "/" + id.method_12832())).map(class_3298::new);
    private final class_1060 textures = new class_1060();
    private final class_1076 language = new class_1076("en_us");
    private final class_898 entityRenderers = new class_898();
    private final class_759 heldItems = new class_759();
    public final class_329 field_1705 = new class_329();
    /** The view, as F5 cycles it: 0 first person, 1 third person from behind, 2 from the front. */
    public int perspective;
    /** What the last frame's world pass, entities and hand drew, in drawing order. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    private boolean running = true;

    public class_310(class_32 levelStorage) {
        this.levelStorage = levelStorage;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_3300 method_1478() { return resources; }

    public class_1076 method_1526() { return language; }

    public class_1060 method_1531() { return textures; }

    public class_898 method_1561() { return entityRenderers; }

    /** The stand-in window always has the focus. */
    public boolean method_1569() { return true; }

    public class_1132 method_1576() { return server; }

    /** The game is paused while the open screen pauses it, in singleplayer. */
    public boolean method_1493() { return server != null && field_1755 != null && field_1755.method_25421(); }

    public class_32 method_1586() { return levelStorage; }

    public void method_1592() { running = false; }

    /** False once the game was asked to quit. */
    public boolean isRunning() { return running; }

    /** No resources reload here, so no loading overlay is ever shown. */
    public class_4071 method_18506() { return null; }

    public boolean method_74187() { return heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT); }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            class_304.unpressAll();
            screen.method_25423(this, width, height);
        } else {
            field_1729.locked = true;
        }
    }

    /** One client tick: the queued tasks, the open screen's tick, the keys, the player's and the world's entities' (unless paused), then END_CLIENT_TICK. */
    public void tick() {
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        while (field_1690.togglePerspective.method_1436()) perspective = (perspective + 1) % 3;
        if (!method_1493()) {
            if (field_1724 != null) field_1724.method_5773();
            if (field_1687 != null) field_1687.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** A key goes down: the open screen gets it; without one, Esc opens the game menu and bindings on the key count a press. */
    public void keyPressed(int key) {
        heldKeys.add(key);
        if (field_1755 != null) {
            field_1755.method_25404(new class_11908(key));
        } else if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_1507(new class_433());
        } else {
            class_304.setKeyPressed(key, true);
            class_304.onKeyPressed(key);
        }
    }

    public void keyReleased(int key) {
        heldKeys.remove(key);
        class_304.setKeyPressed(key, false);
        if (field_1755 != null) field_1755.method_16803(new class_11908(key));
    }

    /** The mouse moves to (x, y) in scaled units and clicks there. */
    public void click(double x, double y, int button) {
        field_1729.x = x;
        field_1729.y = y;
        if (field_1755 != null) field_1755.method_25402(new class_11909(x, y, button), false);
    }

    /**
     * One frame: the world pass (BEFORE_ENTITIES) from the camera, each entity of the world (and the player himself
     * when seen from outside) through its renderer, the item in hand in first person, the in-game HUD, then the open
     * screen's background and body. The returned context keeps the text and pictures drawn; drawn the rest.
     */
    public class_332 render() {
        class_332 context = new class_332(width, height);
        drawn.clear();
        if (field_1687 != null && field_1724 != null) {
            class_4587 matrices = new class_4587();
            class_11658 state = new class_11658();
            class_12075 camera = state.field_63082;
            float yaw = field_1724.method_36454() + (perspective == 2 ? 180 : 0), pitch = field_1724.method_36455() * (perspective == 2 ? -1 : 1);
            camera.field_63078 = field_1724.method_33571().method_1019(field_1724.method_5828(0).method_1021(perspective == 0 ? 0 : perspective == 1 ? -4 : 4));
            camera.field_63081.rotationYXZ((float) Math.toRadians(180 - yaw), (float) Math.toRadians(-pitch), 0);
            Map<class_1921, Drawn> map = new HashMap<>();
            WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(new WorldRenderContext() {
                @Override public class_4587 matrices() { return matrices; }
                @Override public class_11658 worldState() { return state; }
                @Override public class_4597 consumers() { return layer -> map.computeIfAbsent(layer, l -> add(new Drawn("map", name(l)))); }
            });
            Queue queue = new Queue();
            for (class_1297 entity : field_1687.method_18112()) draw(entity, camera, queue);
            if (perspective != 0) draw(field_1724, camera, queue);
            queue.run();
            if (perspective == 0) {
                queue.part = "hand";
                heldItems.method_3228(field_1724, 0, field_1724.method_36455(), class_1268.field_5808, 0, field_1724.method_6047(), 0, new class_4587(), queue, 0xF000F0);
                queue.run();
            }
            field_1705.method_1753(context, new class_9779() {});
        }
        if (field_1755 != null) {
            int x = (int) field_1729.x, y = (int) field_1729.y;
            field_1755.method_25420(context, x, y, 0);
            field_1755.method_25394(context, x, y, 0);
        }
        return context;
    }

    /** An entity through the renderer of its type: its state created and updated, then submitted, from the camera. */
    private <E extends class_1297, S extends class_10017> void draw(E entity, class_12075 camera, Queue queue) {
        @SuppressWarnings("unchecked")
        class_897<E, S> renderer = (class_897<E, S>) entityRenderers.method_3953(entity);
        if (renderer == null) return;
        S state = renderer.method_55269();
        renderer.method_62354(entity, state, 0);
        class_4587 matrices = new class_4587();
        matrices.method_22904(entity.method_23317() - camera.field_63078.field_1352, entity.method_23318() - camera.field_63078.field_1351,
                entity.method_23321() - camera.field_63078.field_1350);
        queue.part = entity.method_5864().toString().replaceFirst(".*:", "");
        renderer.method_3936(state, matrices, queue, camera);
    }

    private Drawn add(Drawn part) {
        drawn.add(part);
        return part;
    }

    private static String name(class_1921 layer) { return layer.texture == null ? layer.toString() : layer.texture.toString(); }

    /** What a part of the frame (the map, an entity, the hand, the player) drew with one texture or as one thing: its vertices and their height. */
    public static final class Drawn implements class_4588 {
        public final String part, what;
        public int vertices;
        private float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;

        Drawn(String part, String what) {
            this.part = part;
            this.what = what;
        }

        /** From the lowest vertex to the highest, in blocks. */
        public float height() { return vertices == 0 ? 0 : high - low; }

        @Override
        public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) { return method_61032(pose, new Vector3f(x, y, z)); }

        @Override
        public class_4588 method_61032(class_4587.class_4665 pose, Vector3f position) {
            float y = pose.position.transformPosition(position, new Vector3f()).y;
            vertices++;
            low = Math.min(low, y);
            high = Math.max(high, y);
            return this;
        }
    }

    /** The frame's command queue: each submission is kept with a copy of its pose and runs when the pass ends. */
    private final class Queue implements class_11659 {
        private final List<Runnable> submitted = new ArrayList<>();
        String part;

        private void submit(class_4587 matrices, String what, class_11659.class_11660 renderer) {
            Drawn drawn = add(new Drawn(part, what));
            class_4587.class_4665 pose = new class_4587.class_4665(new Matrix4f(matrices.method_23760().position));
            if (renderer != null) submitted.add(() -> renderer.render(pose, drawn));
        }

        void run() {
            submitted.forEach(Runnable::run);
            submitted.clear();
        }

        @Override
        public void method_73481(class_4587 matrices, class_2680 state, int light, int overlay, int outlineColor) { submit(matrices, "block " + state, null); }

        @Override
        public void method_73483(class_4587 matrices, class_1921 layer, class_11659.class_11660 renderer) { submit(matrices, name(layer), renderer); }

        @Override
        public <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 layer, int light, int overlay, int tintedColor,
                class_1058 sprite, int outlineColor, class_11683.class_11792 crumblingOverlay) { submit(matrices, name(layer), null); }

        @Override
        public void submitItem(class_4587 matrices, class_1799 stack) { submit(matrices, "item " + stack.method_7909(), null); }
    }

    /** Leaves the world: DISCONNECT fires, then the world, player and server are dropped and the title screen opens. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(field_1724 == null ? null : field_1724.field_3944, this);
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        server = null;
        method_1507(null);
    }
}
