package dev.ralnerex.client;

import dev.ralnerex.DoomHudPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_746;

/**
 * The Esc menu in Doom style: the {@code M_DOOM} logo, a list of items and
 * {@code M_SKULL1}/{@code M_SKULL2} as the cursor. Items: Resume / Options /
 * Current augments / Abandon lobby / Leave game; the last two ask for
 * confirmation first. Keyboard + mouse.
 */
@Environment(EnvType.CLIENT)
public final class DoomPauseScreen extends class_437 {
  /** Row keys, top to bottom. */
  private static final String[] ITEMS = {"resume", "options", "augments", "abandon", "leave"};

  /**
   * Canvas units, like every coordinate below.
   */
  private static final int TOP = 62, ROW = 20;

  /** Abandon lobby / Leave game confirm row (yes/no buttons). */
  private static final int BTN_Y = 170, BTN_H = 18, BTN_W = 64;
  private static final int YES_X = 88, NO_X = 168;

  /** Minimum time between opening a confirm and accepting a click on it. */
  private static final long CONFIRM_GUARD_MS = 300L;

  private int selected = -1;
  private int hoverBtn = -1;
  private int lastMx = Integer.MIN_VALUE, lastMy = Integer.MIN_VALUE;
  /** {@link #ITEMS} index being confirmed (3 abandon / 4 leave), else -1. */
  private int confirm = -1;

  private long confirmOpenedAt;

  public DoomPauseScreen() {
    super(class_2561.method_43471("screen.ralnerex.pause"));
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    if (field_22787 != null) {
      field_22787.field_1729.method_1610();
    }
  }

  @Override
  public boolean method_25421() {
    return true;
  }

  @Override
  public void method_25420(class_332 ctx, int mouseX, int mouseY, float d) {}

  /** Canvas x for a screen x, under the pushed pixel canvas (DoomUiAssets model). */
  private double cx(double mx) {
    float s = DoomUiAssets.scale(field_22789, field_22790);
    // The canvas is 320 * s wide and centred. At width 960 and s 2 the offset is 160, so screen x
    // 290 maps to canvas x 65.
    return (mx - (field_22789 - 320.0f * s) / 2.0f) / s;
  }

  /** Canvas y for a screen y; the canvas is stretched vertically by 1.2. */
  private double cy(double my) {
    float s = DoomUiAssets.scale(field_22789, field_22790);
    // The canvas is 240 * s tall and centred, with the 1.2 stretch divided out.
    return (my - (field_22790 - 240.0f * s) / 2.0f) / (s * 1.2);
  }

  private int row(double mx, double my) {
    double x = cx(mx), y = cy(my);
    // The span starts at 65, where the skull is drawn, so the cursor area is clickable too.
    if (x < 65 || x >= 300 || y < (double) TOP) {
      return -1;
    }
    // y 100 gives (100 - 62) / 20 = 1.9, which is row 1.
    int r = (int) Math.floor((y - TOP) / ROW);
    return r >= 0 && r < ITEMS.length ? r : -1;
  }

  private int button(double mx, double my) {
    double x = cx(mx), y = cy(my);
    if (y < BTN_Y || y >= BTN_Y + BTN_H) {
      return -1;
    }
    if (x >= YES_X && x < YES_X + BTN_W) {
      return 0;
    }
    if (x >= NO_X && x < NO_X + BTN_W) {
      return 1;
    }
    return -1;
  }

  private void drawButton(class_332 ctx, class_2561 t, int x, boolean hot) {
    ctx.method_25294(x, BTN_Y, x + BTN_W, BTN_Y + BTN_H,
        hot ? 0xC0602010 : 0x80301008);
    DoomUiAssets.fit(ctx, t, x + 4, BTN_Y + 1, BTN_W - 8, BTN_H - 2,
        hot ? 0xFFFFD040 : 0xFFD03C28, 1.4f, true);
  }

  @Override
  public void method_25394(class_332 ctx, int mouseX, int mouseY, float d) {
    // Dim the world behind the menu.
    ctx.method_25294(0, 0, field_22789, field_22790, 0x90000000);
    DoomUiAssets.pushCanvas(ctx);
    DoomUiAssets.patch(ctx, "M_DOOM", 94, 2);
    if (confirm >= 0) {
      hoverBtn = button(mouseX, mouseY);
      DoomUiAssets.centered(ctx,
          class_2561.method_43471(confirm == 3
              ? "pause.ralnerex.abandon.confirm" : "pause.ralnerex.leave.confirm"),
          110, 18, 0xFFFFD786);
      drawButton(ctx, class_2561.method_43471("gui.yes"), YES_X, hoverBtn == 0);
      drawButton(ctx, class_2561.method_43471("gui.no"), NO_X, hoverBtn == 1);
    } else {
      // The mouse only changes the selection when it moves, so a still cursor does not undo
      // arrow-key selection.
      if (mouseX != lastMx || mouseY != lastMy) {
        lastMx = mouseX;
        lastMy = mouseY;
        selected = row(mouseX, mouseY);
      }
      // Item labels, fitted into their rows; the selected one is highlighted.
      for (int i = 0; i < ITEMS.length; i++) {
        DoomUiAssets.fit(ctx,
            class_2561.method_43471("pause.ralnerex." + ITEMS[i]),
            97, TOP + i * ROW, 200, 18,
            i == selected ? 0xFFFFD040 : 0xFFD03C28, 1.6f, false);
      }
      // Pulsing selection cursor: alternate the two skull frames every
      // 230 ms, left of the selected row.
      if (selected >= 0 && selected < ITEMS.length) {
        // Alternates the two frames every 230 ms.
        int frame = (int) ((System.nanoTime() / 230_000_000L) % 2);
        DoomUiAssets.patch(ctx, frame == 0 ? "M_SKULL1" : "M_SKULL2",
            65, TOP - 3 + selected * ROW);
      }
    }
    DoomUiAssets.popCanvas(ctx);
  }

  private void activate(int i) {
    // Every item does nothing without a player.
    if (field_22787 == null || field_22787.field_1724 == null) {
      return;
    }
    switch (i) {
      case 0: // Resume
        method_25419();
        break;
      case 1: // Options
        field_22787.method_1507(new class_429(this, field_22787.field_1690));
        break;
      case 2: { // Current augments
        DoomHudPayload s = DoomHud.state();
        field_22787.method_1507(new DoomOwnedAugmentsScreen(s.augmentOrder(), s.augmentRanks()));
        break;
      }
      case 3: // Abandon lobby
      case 4: // Leave game
        confirm = i;
        // Start of the click guard for the confirm buttons.
        confirmOpenedAt = class_156.method_658();
        hoverBtn = -1;
        break;
      default:
        break;
    }
  }

  private void confirmed() {
    if (field_22787 == null) {
      return;
    }
    if (confirm == 4) { // Leave game: the normal disconnect path
      // Leaving does not need a player, so it is checked before the player test.
      field_22787.method_1592();
      return;
    }
    if (field_22787.field_1724 == null) {
      return;
    }
    // Abandon lobby: close the menu, then send /doom lobby.
    class_746 p = field_22787.field_1724;
    // The menu is closed before the command is sent.
    method_25419();
    p.field_3944.method_45730("doom lobby");
  }

  private void backToList() {
    confirm = -1;
    hoverBtn = -1;
    // Forces the next frame to re-read the row under the cursor.
    lastMx = lastMy = Integer.MIN_VALUE;
  }

  @Override
  public boolean method_25404(class_11908 key) {
    int k = key.comp_4795();
    if (confirm >= 0) {
      if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE
          || k == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
        backToList();
      }
      // While confirming, every key is swallowed. Only Esc and Backspace return to the list; no
      // key accepts.
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) {
      // Wraps around. With nothing selected, Up goes to the last row and Down to the first.
      selected = selected < 0 ? ITEMS.length - 1 : (selected + ITEMS.length - 1) % ITEMS.length;
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
      selected = selected < 0 ? 0 : (selected + 1) % ITEMS.length;
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
        || k == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER
        || k == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE) {
      if (selected >= 0 && selected < ITEMS.length) {
        activate(selected);
      }
      return true;
    }
    return super.method_25404(key); // Esc closes the menu, same as Resume
  }

  @Override
  public boolean method_25402(class_11909 click, boolean doubled) {
    // Only the left button is handled here.
    if (click.method_74245() != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) {
      return super.method_25402(click, doubled);
    }
    if (confirm >= 0) {
      // Double clicks and clicks within 300 ms of opening are ignored, so a quick extra click
      // cannot answer the prompt.
      if (doubled || class_156.method_658() - confirmOpenedAt < CONFIRM_GUARD_MS) {
        return true;
      }
      int b = button(click.comp_4798(), click.comp_4799());
      if (b == 0) {
        confirmed();
      } else if (b == 1) {
        backToList();
      }
      return true;
    }
    int r = row(click.comp_4798(), click.comp_4799());
    if (r >= 0) {
      selected = r;
      activate(r);
      return true;
    }
    return false;
  }
}
