/*
 * Shows a menu whose rows are the display names of fixed container slots, drawn on a 320 by 240
 * canvas scaled to the window. Each frame the hovered row becomes the selection, but arrow keys
 * take over selection until the mouse moves again. Enter, Space or a left click on a row calls
 * choose, which acts on that slot at most once per screen. A challenge title selects five slots;
 * any other title selects four.
 */
package dev.ralnerex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_476;
import net.minecraft.class_5250;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import org.lwjgl.glfw.GLFW;

/** Pixel-aligned menu rows backed by container slots, with mouse and keyboard input. */
@Environment(EnvType.CLIENT)
public final class DoomModeScreen extends class_476 {
    /**
     * Canvas coordinates: rows start at y 26, are 16 high, and span x 36 to 304.
     */
    private static final int TOP = 26, ROW = 16, X0 = 36, X1 = 304;
    private int selected = -1, lastMx = Integer.MIN_VALUE, lastMy = Integer.MIN_VALUE;
    /**
     * kbd keeps a keyboard selection from being overwritten by hover; sent lets only one choice
     * through per screen instance.
     */
    private boolean kbd, sent;
    private final int[] slots;
    private final boolean challenge;

    public DoomModeScreen(class_1707 h, class_1661 inv, class_2561 title) {
        super(h, inv, title);
        challenge = "screen.ralnerex.challenge".equals(RalneRexClient.titleKey(title));
        slots = challenge ? new int[]{1, 3, 5, 7, 8} : new int[]{2, 4, 6, 8};
    }

    @Override protected void method_25426() {
        super.method_25426();
        if (field_22787 != null) field_22787.field_1729.method_1610();
    }

    /**
     * Converts window x to canvas x by removing the centring margin and dividing by the scale; for
     * example, width 1280 at scale 2 leaves a 320 margin, so mx 392 maps to 36.
     */
    private double cx(double mx) {
        float scale = DoomUiAssets.scale(field_22789, field_22790);
        return (mx - (field_22789 - 320.0F * scale) / 2f) / scale;
    }

    /**
     * Same as cx, but divides by scale × 1.2, so the canvas is taller on screen than it is wide.
     */
    private double cy(double my) {
        float scale = DoomUiAssets.scale(field_22789, field_22790);
        return (my - (field_22790 - 240.0F * scale) / 2f) / (scale * 1.2);
    }

    private int row(double mx, double my) {
        double gx = cx(mx), gy = cy(my);
        if (gx < X0 || gx >= X1 || gy < TOP) return -1;
        // Example: gy 50 gives (50 - 26) / 16 = 1.5, so row 1; rows past the last slot give -1.
        int row = (int) Math.floor((gy - TOP) / ROW);
        return row < slots.length ? row : -1;
    }

    /**
     * Left empty; the dimming fill is drawn in method_25394 instead.
     */
    @Override public void method_25420(class_332 ctx, int mx, int my, float d) {}

    @Override public void method_25394(class_332 ctx, int mx, int my, float d) {
        // Any mouse move ends keyboard mode, so hover selection resumes.
        if (mx != lastMx || my != lastMy) { lastMx = mx; lastMy = my; kbd = false; }
        if (!kbd) selected = row(mx, my);
        ctx.method_25294(0, 0, field_22789, field_22790, 0xB0000000);
        DoomUiAssets.pushCanvas(ctx);
        DoomUiAssets.centered(ctx, field_22785, 6, 16, 0xFFFFD786);
        for (int index = 0; index < slots.length; index++) {
            class_1799 stack = field_2797.method_7611(slots[index]).method_7677();
            int y = TOP + index * ROW;
            if (index == selected) ctx.method_25294(X0, y, X1, y + ROW, 0xB0522525);
            DoomUiAssets.fit(ctx, stack.method_7964(), X0 + 6, y, X1 - X0 - 10, ROW,
                index == selected ? 0xFFFFD786 : 0xFFEEE0D2, 1f, false);
        }
        if (selected >= 0 && selected < slots.length) {
            // The cursor image alternates every 230 ms of System.nanoTime.
            DoomUiAssets.patch(ctx, System.nanoTime() / 230_000_000L % 2 == 0 ? "M_SKULL1" : "M_SKULL2",
                X0 - 20, TOP + selected * ROW - 1);
            class_9290 details = field_2797.method_7611(slots[selected]).method_7677().method_58694(class_9334.field_49632);
            // The lore area starts 4 below the last row and ends at canvas y 168; with four rows
            // it starts at 94 and gets 74 pixels.
            int lore = TOP + slots.length * ROW + 4;
            if (details != null && !details.comp_2400().isEmpty()) {
                class_5250 description = class_2561.method_43473();
                boolean first = true;
                for (class_2561 line : details.comp_2400()) {
                    if (!first) description.method_10852(class_2561.method_43470("\n"));
                    description.method_10852(line);
                    first = false;
                }
                DoomUiAssets.fit(ctx, description, X0 - 12, lore, X1 - X0 + 4,
                    168 - lore, 0xFFCEC5BC, 1f, false);
            }
        }
        class_2561 info = DoomHud.state().runInfo();
        if (info != null && !info.getString().isEmpty()) {
            DoomUiAssets.centered(ctx, info, 170, 16, 0xFFFFDCA8);
        }
        DoomUiAssets.popCanvas(ctx);
    }

    private void choose() {
        if (sent || selected < 0 || selected >= slots.length) return;
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1761 == null) return;
        sent = true;
        // Outside challenge mode the slot 8 row calls method_1592 instead of sending a slot click.
        if (!challenge && slots[selected] == 8) {
            field_22787.method_1592();
            return;
        }
        // Sends a click on the chosen slot with button 0 and action field_7790, tagged with the
        // handler's field_7763.
        field_22787.field_1761.method_2906(field_2797.field_7763, slots[selected], 0,
            class_1713.field_7790, field_22787.field_1724);
    }

    @Override public boolean method_25404(class_11908 input) {
        int key = input.comp_4795(), count = slots.length;
        if (key == GLFW.GLFW_KEY_UP) {
            kbd = true;
            // Wraps around: from row 0 of 4, (0 + 3) % 4 = 3. With no selection, Up starts at the
            // last row and Down at the first.
            selected = selected < 0 ? count - 1 : (selected + count - 1) % count;
            return true;
        }
        if (key == GLFW.GLFW_KEY_DOWN) {
            kbd = true;
            selected = selected < 0 ? 0 : (selected + 1) % count;
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_SPACE) {
            choose();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        // Other buttons and clicks outside the rows return false, so they are reported unhandled.
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
        int row = row(click.comp_4798(), click.comp_4799());
        if (row >= 0) {
            selected = row;
            choose();
            return true;
        }
        return false;
    }
}
