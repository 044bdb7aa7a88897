/*
 * Starts a dedicated world automatically from the title screen and keeps a black shield screen
 * over the game until the HUD reports that the arena is active. tick runs every client tick. The
 * first time it sees the plain title screen with no world, player or overlay, it calls launch,
 * which gets a plan from DoomStartup and then either creates or opens the named world, moving
 * DoomStartup.status through creating, opening, arena or error. The static flags attempted, ours,
 * seenWorld and arena record that progress, and filterScreen, allowExperimental and Failure's
 * retry button all read them.
 */
package dev.ralnerex.client;

import dev.ralnerex.DoomStartup;
import dev.ralnerex.RalneRex;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7196;
import net.minecraft.class_7712;

/** Client-side auto-start of the dedicated world and the shield screen shown until the arena is entered. */
@Environment(EnvType.CLIENT)
public final class DoomStartupClient {
    /**
     * Set once the title-screen condition has been met and launch has run; nothing resets it, so
     * later launches come only from retry.
     */
    private static boolean attempted;
    /**
     * True while the world in play is the one launch started; it is cleared when that world closes
     * after being seen, or when launch throws.
     */
    private static boolean ours;
    /**
     * Lets tick tell the null world during loading apart from a null world after the owned world
     * has closed.
     */
    private static boolean seenWorld;
    /**
     * Latched once the HUD is active; after that, tick and filterScreen pass everything through.
     */
    private static boolean arena;
    /**
     * One counter shared by both retry stages; retry stops at 3, and Failure disables its button
     * at the same bound.
     */
    private static int retries;
    /**
     * Counts ticks spent in the owned world while the HUD is inactive; launch and an arena-stage
     * retry reset it.
     */
    private static int waitTicks;
    public static volatile boolean blockedWorld;
    public static volatile int expectedExperimentalPrompts;
    private DoomStartupClient() {}
    /**
     * Turns a request to close every screen (next is null) into a new Shield while an owned world
     * is loaded and the arena has not been reached. Non-null screens, worlds that launch did not
     * start, and an already active HUD all pass through unchanged.
     */
    public static class_437 filterScreen(class_437 next) {
        if (next != null || !ours || arena) return next;
        var client = class_310.method_1551();
        if (client == null || client.field_1687 == null || DoomHud.active()) return next;
        blockedWorld = true;
        return new Shield();
    }
    /** Accepts the experimental-settings prompt only for the owned world that is being opened. */
    public static boolean allowExperimental(Path root) {
        if (!DoomStartup.enabled() || !ours || arena
                || !"opening".equals(DoomStartup.status) || root == null) return false;
        try {
            // Normalizing first means a path such as saves/x/../World yields the leaf World and
            // the parent saves before they are compared.
            var owned = root.toAbsolutePath().normalize();
            var name = owned.getFileName(); var saves = owned.getParent();
            if (name == null || saves == null || DoomStartup.worldName.isEmpty()
                    || !name.toString().equals(DoomStartup.worldName)) return false;
            if (!DoomStartup.owned(owned)) return false;
            // toRealPath on both sides resolves symbolic links, so the world must sit directly in
            // the client's actual saves directory; a missing directory throws, and the catch then
            // refuses the prompt.
            var savesDir = class_310.method_1551().method_1586().method_19636().toRealPath();
            if (!saves.toRealPath().equals(savesDir)) return false;
        } catch (Exception e) {
            return false;
        }
        // Counts each accepted prompt; nothing in this class decrements it.
        expectedExperimentalPrompts++;
        RalneRex.LOGGER.info(
                "RalneRex: auto-continuing experimental-settings prompt for owned world {}",
                DoomStartup.worldName);
        return true;
    }
    /**
     * Receives a supplier for whether the HUD is active. Before the first launch it only waits for
     * the title screen; afterwards it acts only for an owned world that has not yet reached the
     * arena.
     */
    public static void tick(class_310 c, BooleanSupplier hud) {
        if (!DoomStartup.enabled()) return;
        if (!attempted) {
            if (c.method_18506() == null && c.field_1687 == null && c.field_1724 == null
                    && c.field_1755 instanceof class_442) { attempted = true; launch(c); }
            return;
        }
        if (!ours || arena) return;
        // A null world before seenWorld is set is just the loading gap and is ignored; after that
        // it means the world was left, so ownership ends and later ticks return early.
        if (c.field_1687 == null) { if (seenWorld) ours = false; return; }
        seenWorld = true;
        if (hud.getAsBoolean()) {
            arena = true; DoomStartup.status = "arena";
            if (c.field_1755 instanceof Shield) c.method_1507(null);
            return;
        }
        // Keeps the shield up whenever no other screen is open.
        if (c.field_1755 == null) c.method_1507(new Shield());
        // After more than 600 ticks behind the shield, this shows an arena-stage Failure. The
        // Shield check stops a Failure that is already showing from being replaced again on every
        // later tick.
        if (++waitTicks > 600 && c.field_1755 instanceof Shield) {
            DoomStartup.status = "error"; DoomStartup.error = "Arena entry timed out";
            c.method_1507(new Failure(class_2561.method_43471("screen.ralnerex.startup.arena_failed"), true));
        }
    }
    /**
     * Resets the per-launch state before any loading begins, so a retried launch starts with fresh
     * stage tracking. Any exception ends ownership and shows a world-stage Failure carrying the
     * invalid message.
     */
    private static void launch(class_310 c) {
        try {
            var pointer = FabricLoader.getInstance().getConfigDir()
                    .resolve("ralnerex").resolve("dedicated-world.txt");
            var storage = c.method_1586();
            var plan = DoomStartup.plan(storage.method_19636(), pointer);
            DoomStartup.worldName = plan.leaf(); DoomStartup.error = "";
            ours = true; seenWorld = false; arena = false; waitTicks = 0;
            var load = new class_7196(c, storage);
            var fail = new Failure(class_2561.method_43471("screen.ralnerex.startup.failed"), false);
            // prepare runs before creation, and status becomes creating rather than opening, so
            // allowExperimental refuses prompts for a world that is being created.
            if (plan.create()) {
                DoomStartup.prepare(storage.method_19636(), pointer, plan.leaf());
                DoomStartup.status = "creating";
                var info = new class_1940("RalneRex", class_1934.field_9216,
                        false, class_1267.field_5802, false,
                        new class_1928(class_7712.field_40260.comp_1011()),
                        class_7712.field_40260);
                load.method_41895(plan.leaf(), info, new class_5285(0L, false, false),
                        class_5317::method_64225, fail);
            } else {
                DoomStartup.status = "opening";
                // This callback runs only if opening fails; it records the error and shows the
                // world-stage Failure.
                load.method_57784(plan.leaf(), () -> {
                    DoomStartup.status = "error"; DoomStartup.error = "World start failed";
                    c.method_1507(fail);
                });
            }
        } catch (Exception e) {
            ours = false; DoomStartup.status = "error";
            // For example, this gives "IOException: denied", or "IOException: null" when the
            // exception has no message.
            DoomStartup.error = e.getClass().getSimpleName() + ": " + e.getMessage();
            RalneRex.LOGGER.error("Dedicated startup failed", e);
            c.method_1507(new Failure(class_2561.method_43471("screen.ralnerex.startup.invalid"), false));
        }
    }
    /**
     * Invoked by Failure's retry button. At the arena stage with a player present, it resets the
     * wait, puts the shield back and sends the doom lobby command; at the world stage it
     * relaunches only if no world is loaded. The counter rises even when neither branch acts.
     */
    private static void retry(class_310 c, boolean arenaStage) {
        if (retries >= 3) return;
        retries++;
        if (arenaStage && c.field_1724 != null) {
            waitTicks = 0; c.method_1507(new Shield());
            c.field_1724.field_3944.method_45730("doom lobby");
        } else if (!arenaStage && c.field_1687 == null) launch(c);
    }
    @Environment(EnvType.CLIENT)
    static final class Shield extends class_437 {
        Shield() { super(class_2561.method_43471("screen.ralnerex.startup.loading")); }
        @Override public void method_25420(class_332 context, int mx, int my, float dt) {
            context.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
        }
        @Override public void method_25394(class_332 ctx, int mx, int my, float dt) {
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
            super.method_25394(ctx, mx, my, dt);
            ctx.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2, 0xFFFFFFFF);
        }
        @Override public boolean method_25422() { return false; }
        @Override public boolean method_25421() { return false; }
    }
    @Environment(EnvType.CLIENT)
    static final class Failure extends class_437 {
        private final class_2561 msg; private final boolean arenaStage;
        Failure(class_2561 message, boolean arenaStage) {
            super(class_2561.method_43471("screen.ralnerex.startup.error_title"));
            msg = message; this.arenaStage = arenaStage;
        }
        @Override protected void method_25426() {
            var r = class_4185.method_46430(
                    class_2561.method_43471("screen.ralnerex.startup.retry"),
                    b -> retry(field_22787, arenaStage))
                    .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 20, 98, 20).method_46431();
            // The button's active state is computed only when the widgets are built, so it
            // reflects the retry count at that moment.
            r.field_22763 = retries < 3;
            method_37063(r);
            method_37063(class_4185.method_46430(
                    class_2561.method_43471("screen.ralnerex.startup.quit"), b -> field_22787.method_1592())
                    .method_46434(field_22789 / 2 + 2, field_22790 / 2 + 20, 98, 20).method_46431());
        }
        @Override public void method_25420(class_332 context, int mx, int my, float dt) {
            context.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
        }
        @Override public void method_25394(class_332 ctx, int mx, int my, float dt) {
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
            super.method_25394(ctx, mx, my, dt);
            ctx.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 30, 0xFFFFFFFF);
            ctx.method_27534(field_22793, msg, field_22789 / 2, field_22790 / 2 - 14, 0xFFAAAAAA);
        }
        @Override public boolean method_25422() { return false; }
        @Override public boolean method_25421() { return false; }
    }
}
