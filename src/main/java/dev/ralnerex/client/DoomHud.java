/*
 * Keeps a client-side copy of the arena status sent by the server and draws it as a 320×32 status
 * bar at the bottom of the screen, with run text above and a short banner when a new augment
 * appears. Payloads arrive through the global receiver and are handed to the client thread, where
 * receive compares each one with the previous state to pick the face expression and detect augment
 * gains. The tick handler advances the shared tick counter that all timers, fades and face
 * animation read. register must run once so that payloads, disconnect clearing and ticking happen
 * at all.
 */
package dev.ralnerex.client;

import dev.ralnerex.Augment;
import dev.ralnerex.DoomHudPayload;
import dev.ralnerex.DoomSessions;
import dev.ralnerex.RalneRex;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_408;
import net.minecraft.class_7532;

/** The original STBAR status bar drawn at its 320×32 geometry. */
@Environment(EnvType.CLIENT)
public final class DoomHud {
    /**
     * An empty map in this payload means the HUD is off; receive replaces it only after the
     * comparisons that need the old value.
     */
    private static DoomHudPayload state = DoomHudPayload.clear();
    /**
     * Hash whose asset load threw; receive skips loading that hash again until a disconnect or
     * resetSetupRetry sets this back to empty.
     */
    private static String failedHash = "";
    /**
     * ticks counts END_CLIENT_TICK events; faceUntil is the tick at which a temporary face
     * expression ends.
     */
    private static long ticks, faceUntil;
    private static String expression = "";
    /**
     * previousHealth of -1 means there is no baseline yet, so the first payload after a clear
     * never shows a pain face.
     */
    private static int renderedFrames, skinFrames, previousHealth = -1, previousWeapons, firingTicks;
    /** Whether the automap overlay is drawn; cleared when the map state is cleared. */
    public static boolean automap;
    public static final int H = 32;

    /**
     * Banner lifetime in ticks; every fade and spread in renderAcquisition is measured against it.
     */
    private static final int ACQ_TICKS = 32;
    private static final int[] TIER_COLORS = {0xFFBDC6CF, 0xFFFFCE55, 0xFF76E8FF};
    private static final float[] TIER_PITCH = {1.0F, 1.25F, 1.5F};

    private static final Augment[] AUGMENTS = Augment.values();
    private static long acqStart = -1L;
    private static Augment acqAugment;
    /**
     * Null means there is no baseline yet, so the first payload after a clear records counts
     * without showing a banner.
     */
    private static Map<Augment, Integer> ownedCounts;

    /**
     * Label keys matching ammo slots 0 to 3 of the payload's ammo and capacity arrays.
     */
    private static final String[] AMMO = {"arrows", "bolts", "tnt", "energy"};

    public static int acquisitionTicks() {
        // Example: acqStart 100 at tick 110 gives 100+32-110 = 22; from tick 132 on it stays at 0,
        // and an acqStart of -1 gives 0 at once.
        return acqStart < 0L ? 0 : (int) Math.max(0L, acqStart + ACQ_TICKS - ticks);
    }

    public static boolean acquisitionActive() {
        return acqAugment != null && acquisitionTicks() > 0;
    }

    public static String renderedAugmentId() {
        return acquisitionActive() ? acqAugment.name() : "";
    }

    public static DoomHudPayload state() {
        return state;
    }

    /**
     * Does the same reset as the disconnect handler, so the next payload tries to load its assets
     * again.
     */
    static void resetSetupRetry() {
        receive(DoomHudPayload.clear());
        DoomUiAssets.clear();
        failedHash = "";
    }

    public static int renderedFrames() {
        return renderedFrames;
    }

    public static int skinFrames() {
        return skinFrames;
    }

    /**
     * Every check must pass: world and player present, the current dimension equal to the arena, a
     * non-empty map, and assets ready.
     */
    public static boolean active() {
        var client = class_310.method_1551();
        return client.field_1687 != null && client.field_1724 != null
                && client.field_1687.method_27983().equals(DoomSessions.ARENA)
                && !state.map().isEmpty() && DoomUiAssets.ready();
    }

    public static void register() {
        // The handler hands the payload to the client thread, so the static state is only changed
        // there.
        ClientPlayNetworking.registerGlobalReceiver(DoomHudPayload.ID,
                (p, c) -> c.client().execute(() -> receive(p)));
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> c.execute(() -> {
            receive(DoomHudPayload.clear());
            DoomUiAssets.clear();
            failedHash = "";
        }));
        // Any tick that is inactive or has no item in use sets firingTicks back to 0, so only
        // unbroken use counts toward the firing face.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            ticks++;
            if (active() && c.field_1724.method_6115()) firingTicks++;
            else firingTicks = 0;
        });
    }

    private static void receive(DoomHudPayload next) {
        // A cleared payload also resets every derived value, so the next map starts without stale
        // faces, banners or baselines.
        if (next.map().isEmpty()) {
            state = next;
            previousHealth = -1;
            previousWeapons = 0;
            faceUntil = 0L;
            expression = "";
            firingTicks = 0;
            automap = false;
            clearAcquisition();
            return;
        }
        // On a map change values can jump, so the pain face, the weapon face and the banner are
        // all suppressed for that payload.
        boolean newMap = !state.map().equals(next.map());
        if (!next.wadHash().equals(failedHash)) {
            try {
                DoomUiAssets.load(next.wadHash());
            } catch (Exception e) {
                failedHash = next.wadHash();
                RalneRex.LOGGER.error("Original UI unavailable", e);
            }
        }
        // Damage takes priority over a weapon pickup. Example: health 80 to 55 loses 25, at least
        // 20, so OUCH for 20 ticks; 80 to 70 gives KILL.
        if (!newMap && previousHealth >= 0 && next.health() < previousHealth) {
            expression = previousHealth - next.health() >= 20 ? "OUCH" : "KILL";
            faceUntil = ticks + 20L;
        } else if (!newMap && (next.weaponMask() & ~previousWeapons) != 0) {
            expression = "EVL";
            faceUntil = ticks + 40L;
        }

        var nextCounts = counts(next);
        int prevTotal = total(ownedCounts), nextTotal = total(nextCounts);
        // A drop in the total cancels any banner, and the baseline is rebuilt below. A rise starts
        // one banner for the first augment, in payload order, whose rank went up.
        if (ownedCounts != null && nextTotal < prevTotal) clearAcquisition();
        else if (!newMap && ownedCounts != null && nextTotal > prevTotal)
            for (var e : nextCounts.entrySet())
                if (e.getValue() > ownedCounts.getOrDefault(e.getKey(), 0)) {
                    startAcquisition(e.getKey());
                    break;
                }
        ownedCounts = nextCounts;

        // Baselines are stored only after all the comparisons above have used the old values.
        previousHealth = next.health();
        previousWeapons = next.weaponMask();
        state = next;
    }

    /** Picks the face patch from health, recent damage and sustained item use. */
    public static String facePatch() {
        if (state.health() <= 0) return "STFDEAD0";
        // Maps health to pain 0 to 4: 100 gives 0, 60 gives 40*5/101 = 1, and 1 gives 99*5/101 =
        // 4; health above 100 counts as 100.
        int pain = Math.clamp((100 - Math.min(100, state.health())) * 5 / 101, 0, 4);
        // A temporary expression keeps the pain suffix, for example STFOUCH2.
        if (ticks < faceUntil) return "STF" + expression + pain;
        // 40 unbroken ticks of item use show the kill face.
        if (firingTicks >= 40) return "STFKILL" + pain;
        // The glance index steps 0, 1, 2 once every 10 ticks.
        int glance = (int) ((ticks / 10L) % 3);
        return "STFST" + pain + glance;
    }

    private static boolean original(class_310 client) {
        String language = client.method_1526().method_4669();
        // The original bar is chosen for a null or English language code, or when either localized
        // patch is missing.
        return language == null || language.startsWith("en_")
                || DoomUiAssets.get("STBARLOC") == null || DoomUiAssets.get("STARMSLC") == null;
    }

    private static void face(class_332 graphics, class_310 client) {
        boolean dead = state.health() <= 0;
        boolean hurt = ticks < faceUntil && !expression.equals("EVL");
        // The EVL face does not count as hurt, so a weapon pickup keeps the plain tint.
        int tint = dead ? 0xFF5A5A5A : hurt ? 0xFFFF8080 : 0xFFFFFFFF;
        int size = 30;
        float fh = size / 1.2F;
        graphics.method_51448().pushMatrix();
        // Centers a 30-unit square in the 34-wide slot at x 143, offset (34-30)/2 = 2. Its height
        // 30/1.2 = 25 and the 0.8333 y scale undo the bar's 1.2 stretch so the square stays
        // square.
        graphics.method_51448().translate(143.0F + (34 - size) / 2.0F, (H - fh) / 2.0F);
        graphics.method_51448().scale(1.0F, 0.8333333F);
        class_7532.method_44443(graphics, client.field_1724.method_52814(), 0, 0, size, tint);
        graphics.method_51448().popMatrix();
        skinFrames++;
    }

    public static void render(class_332 graphics) {
        var client = class_310.method_1551();
        if (!active() || client.field_1690.field_1842) return;
        // Draws only when no screen is open or the open screen is an instance of class_408.
        if (client.field_1755 != null && !(client.field_1755 instanceof class_408)) return;
        // The automap is drawn first so that the bar lies on top of it.
        if (automap) DoomAutomap.render(graphics);
        int w = graphics.method_51421(), bottom = graphics.method_51443();
        float scale = DoomUiAssets.scale(w, bottom);
        // The bar is stretched vertically by 1.2.
        int barHeight = (int) Math.ceil(H * scale * 1.2F);
        // The full-width black fill covers the sides when the centered 320*scale bar is narrower
        // than the screen.
        graphics.method_25294(0, bottom - barHeight, w, bottom, 0xFF000000);
        boolean orig = original(client);
        graphics.method_51448().pushMatrix();
        // Centers the bar horizontally; every coordinate after this is in 320×32 bar units.
        graphics.method_51448().translate((w - 320.0F * scale) / 2.0F, bottom - H * scale * 1.2F);
        graphics.method_51448().scale(scale, scale * 1.2F);
        DoomUiAssets.patch(graphics, orig ? "STBAR" : "STBARLOC", 0, 0);
        DoomUiAssets.patch(graphics, orig ? "STARMS" : "STARMSLC", 104, 0);
        DoomUiAssets.number(graphics, "STTNUM", state.readyAmmo(), 44, 3, 3);
        DoomUiAssets.number(graphics, "STTNUM", state.health(), 90, 3, 3);
        DoomUiAssets.patch(graphics, "STTPRCNT", 90, 3);
        DoomUiAssets.number(graphics, "STTNUM", state.armor(), 221, 3, 3);
        DoomUiAssets.patch(graphics, "STTPRCNT", 221, 3);
        // Slots 2 to 7 read mask bits 1 to 6 in three columns 12 apart and two rows 10 apart; i=4
        // is bit 5, drawn at x 123, y 14.
        for (int i = 0; i < 6; i++)
            DoomUiAssets.patch(graphics, ((state.weaponMask() & (1 << (i + 1))) != 0 ? "STYSNUM" : "STGNUM") + (i + 2), 111 + i % 3 * 12, 4 + i / 3 * 10);
        face(graphics, client);
        for (int i = 0; i < 3; i++) {
            // For key i, bit i+3 wins over bit i, choosing patch STKEYS(i+3) or STKEYSi; with
            // neither bit set, nothing is drawn.
            int key = (state.keyMask() & (1 << (i + 3))) != 0 ? i + 3
                    : (state.keyMask() & (1 << i)) != 0 ? i : -1;
            if (key >= 0) DoomUiAssets.patch(graphics, "STKEYS" + key, 239, 3 + 10 * i);
        }
        for (int i = 0; i < 4; i++) {
            DoomUiAssets.number(graphics, "STYSNUM", state.ammo()[i], 288, 5 + 6 * i, 3);
            DoomUiAssets.number(graphics, "STYSNUM", state.capacity()[i], 314, 5 + 6 * i, 3);
        }
        // Text labels are drawn only over the localized bar, which needs them.
        if (!orig) {
            DoomUiAssets.label(graphics, class_2561.method_43471("hud.ralnerex.ammo"), 7, 22, 33, 7, 1);
            DoomUiAssets.label(graphics, class_2561.method_43471("hud.ralnerex.health"), 54, 22, 43, 7, 1);
            DoomUiAssets.label(graphics, class_2561.method_43471("hud.ralnerex.arms"), 106, 22, 35, 7, 1);
            DoomUiAssets.label(graphics, class_2561.method_43471("hud.ralnerex.armor"), 186, 22, 43, 7, 1);
            for (int i = 0; i < 4; i++)
                DoomUiAssets.label(graphics, class_2561.method_43471("ammo.ralnerex." + AMMO[i]), 252, 5 + 6 * i, 20, 6, 0);
        }
        graphics.method_51448().popMatrix();

        var renderer = client.field_1772;
        int y = 8;
        // Wraps the run info to the screen width minus 16, at least 80, in 10-pixel lines from y
        // 8.
        for (var line : renderer.method_1728(state.runInfo(), Math.max(80, w - 16))) {
            graphics.method_35720(renderer, line, 8, y, 0xFFFFDCA8);
            y += 10;
        }
        // A negative remaining count leaves the kill count out.
        var stats = state.remaining() >= 0
                ? class_2561.method_43469("hud.ralnerex.kills_count", state.remaining()).method_27693(" · ")
                    .method_10852(class_2561.method_43469("hud.ralnerex.augments", state.augments()))
                : class_2561.method_43469("hud.ralnerex.augments", state.augments());
        // Each stat is appended with a separator only when it is positive.
        if (state.momentum() > 0)
            stats.method_27693(" · ").method_10852(class_2561.method_43469("hud.ralnerex.momentum", state.momentum()));
        if (state.fever() > 0)
            stats.method_27693(" · ").method_10852(class_2561.method_43469("hud.ralnerex.fever", state.fever()));
        if (state.souls() > 0)
            stats.method_27693(" · ").method_10852(class_2561.method_43469("hud.ralnerex.souls", state.souls()));
        if (state.execution() > 0)
            stats.method_27693(" · ").method_10852(class_2561.method_43469("hud.ralnerex.execution", state.execution()));
        if (state.heat() > 0)
            stats.method_27693(" · ").method_10852(class_2561.method_43469("hud.ralnerex.heat", state.heat()));
        for (var line : renderer.method_1728(stats, Math.max(80, w - 16))) {
            graphics.method_35720(renderer, line, 8, y + 2, 0xFFECE0D6);
            y += 10;
        }
        // Drawn after the text so the banner sits above it.
        renderAcquisition(graphics, renderer, w, bottom, barHeight);
        renderedFrames++;
    }

    private static class_1799 icon(Augment augment) {
        return new class_1799(augment.icon);
    }

    private static class_2561 augmentName(Augment augment) {
        return augment.titleText();
    }

    private static class_2561 tierTitle(Augment augment) {
        return augment.tier.titleText();
    }

    private static int tierIndex(Augment augment) {
        // Tiers beyond the color table reuse its last entry.
        return Math.clamp(augment.tier.ordinal(), 0, TIER_COLORS.length - 1);
    }

    /**
     * Pairs order[i], an augment ordinal, with ranks[i] up to the shortest length, capped at the
     * augment count. It skips bad ordinals and ranks of zero or less; a repeated ordinal keeps the
     * later rank.
     */
    private static Map<Augment, Integer> counts(DoomHudPayload payload) {
        var result = new LinkedHashMap<Augment, Integer>();
        int[] order = payload.augmentOrder(), ranks = payload.augmentRanks();
        if (order == null || ranks == null) return result;
        for (int i = 0, n = Math.min(Math.min(order.length, ranks.length), AUGMENTS.length); i < n; i++) {
            int ord = order[i], rank = ranks[i];
            if (ord < 0 || ord >= AUGMENTS.length || rank <= 0) continue;
            result.put(AUGMENTS[ord], rank);
        }
        return result;
    }

    private static int total(Map<Augment, Integer> counts) {
        return counts == null ? 0 : counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    private static void clearAcquisition() {
        acqStart = -1L;
        acqAugment = null;
        ownedCounts = null;
    }

    /** Starts the acquisition banner and plays a sound pitched by tier;
     *  the top tier adds a second, quieter sound. */
    private static void startAcquisition(Augment augment) {
        acqAugment = augment;
        acqStart = ticks;
        var player = class_310.method_1551().field_1724;
        if (player == null) return;
        int t = tierIndex(augment);
        // The top tier, index 2, also adds the quieter second sound.
        float pitch = TIER_PITCH[Math.min(t, TIER_PITCH.length - 1)];
        player.method_5783(class_3417.field_26980, 0.7F, pitch);
        if (t == 2) player.method_5783(class_3417.field_14931, 0.15F, 1.8F);
    }

    private static int argb(float alpha, int rgb) {
        // Example: alpha 0.5 gives 127 in the top byte, over the 24-bit color.
        return ((int) (Math.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24) | (rgb & 0xFFFFFF);
    }

    private static void renderAcquisition(class_332 graphics, class_327 tr, int w, int bottom, int barHeight) {
        int left = acquisitionTicks();
        if (left <= 0 || acqAugment == null) return;
        int age = ACQ_TICKS - left;
        // Fades in over ages 0 to 3 (0.25 to 1.0) and out over the last 8 ticks; with 4 ticks
        // left, alpha is 0.5.
        float alpha = age < 4 ? (age + 1) / 4.0F : left < 8 ? left / 8.0F : 1.0F;
        if (alpha < 0.06F) return;
        int boxW = Math.min(220, w - 24), boxH = 30;
        // The banner is skipped on screens too narrow for a 90-wide box.
        if (boxW < 90) return;
        int cx = w / 2, x0 = cx - boxW / 2, y0 = bottom - barHeight - boxH - 8;
        if (y0 < bottom / 2 + 14) return; // skip when the banner would reach the upper half of the screen
        int color = TIER_COLORS[tierIndex(acqAugment)];

        // The accent lines widen over 10 ticks up to boxW/2+10; a 220-wide box reaches 120 on each
        // side.
        int spread = (int) (Math.min(1.0F, (age + 1) / 10.0F) * (boxW / 2 + 10));
        // The lines stay full until age 14, then fade to nothing by age 24.
        float lineA = alpha * (age < 14 ? 1.0F : Math.max(0.0F, 1.0F - (age - 14) / 10.0F));
        if (lineA > 0.05F) {
            graphics.method_25294(cx - spread, y0 - 3, cx + spread, y0 - 2, argb(lineA, color));
            graphics.method_25294(cx - spread, y0 + boxH + 2, cx + spread, y0 + boxH + 3, argb(lineA, color));
        }
        graphics.method_25294(x0, y0, x0 + boxW, y0 + boxH, argb(alpha * 0.72F, 0x000000));
        graphics.method_25294(x0, y0, x0 + 2, y0 + boxH, argb(alpha, color));
        int ix = x0 + 7, iy = y0 + 7;
        // A halo around the icon shrinks from 4 pixels at age 0 to 0 at age 12.
        int pulse = age < 12 ? (12 - age) / 3 : 0;
        graphics.method_25294(ix - 1 - pulse, iy - 1 - pulse, ix + 17 + pulse, iy + 17 + pulse,
                argb(alpha * 0.35F, color));
        // The item icon is drawn only at half alpha or more, since it cannot fade.
        if (alpha >= 0.5F) graphics.method_51427(icon(acqAugment), ix, iy);
        int tx = ix + 22, tw = x0 + boxW - 6 - tx;
        var head = class_2561.method_43471("hud.ralnerex.augment_acquired").method_27693(" · ").method_10852(tierTitle(acqAugment));
        var headLines = tr.method_1728(head, tw);
        // Only the first wrapped line is drawn, so longer text is cut to the box width.
        if (!headLines.isEmpty()) graphics.method_35720(tr, headLines.get(0), tx, y0 + 5, argb(alpha, color));
        var nameLines = tr.method_1728(augmentName(acqAugment), tw);
        if (!nameLines.isEmpty()) graphics.method_35720(tr, nameLines.get(0), tx, y0 + 17, argb(alpha, 0xF2ECE4));
    }
}
