// Stand-in for Minecraft's MinecraftClient (class_310): screen, options, player, world, textures, input and the client tick.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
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

    /** One client tick: the queued tasks, the open screen's tick, the player's, then END_CLIENT_TICK. */
    public void tick() {
        runTasks();
        if (field_1755 != null) field_1755.method_25393();
        if (field_1724 != null) field_1724.method_5773();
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
     * One frame: BEFORE_ENTITIES with the camera at the player's eyes (what it submits is dropped), then the open
     * screen's background and body. The returned context keeps the text drawn.
     */
    public class_332 render() {
        class_332 context = new class_332(width, height);
        if (field_1687 != null && field_1724 != null) {
            class_4587 matrices = new class_4587();
            class_11658 state = new class_11658();
            state.field_63082.field_63078 = field_1724.method_33571();
            WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(new WorldRenderContext() {
                @Override public class_4587 matrices() { return matrices; }
                @Override public class_11658 worldState() { return state; }
                @Override public class_4597 consumers() { return layer -> new class_4588() {}; }
            });
        }
        if (field_1755 != null) {
            int x = (int) field_1729.x, y = (int) field_1729.y;
            field_1755.method_25420(context, x, y, 0);
            field_1755.method_25394(context, x, y, 0);
        }
        return context;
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
