package dev.ralnerex.client;

import dev.ralnerex.Augment;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The augments owned this run, shown as a horizontal strip of full-size
 * cards inside a clipped viewport. The strip scrolls with the wheel, the
 * arrow / Home / End keys, or by holding the cursor near a side edge.
 */
@Environment(EnvType.CLIENT)
public final class DoomOwnedAugmentsScreen extends class_437 {
  private static final int M = 8;
  private static final int GAP = 8;
  private static final int TOP = 26;
  private static final int HINT = 12;
  private static final int LH = 10;
  /** Fraction of each side edge that starts autoscroll. */
  private static final double EDGE_FRAC = 0.2;
  /** Full-speed edge autoscroll (px/s); ramps linearly into the band. */
  private static final double EDGE_SPEED = 350.0;
  /**
   * Frame-dt cap for edge scrolling, so a frame stall does not lurch the
   * strip.
   */
  private static final double DT_MAX = 0.05;
  /**
   * One card per kept entry, in acquisition order. Card x and y are unscrolled strip coordinates;
   * the scroll is subtracted only when drawing, hit-testing and reporting.
   */
  private final List<DoomAugmentScreen.Card> cards = new ArrayList<>();
  private final int[] ids;
  private boolean columns;
  private boolean details;
  private boolean armed;
  private int hover = -1;
  /** Scroll offset, double for smooth edge drift; window pixels, clamped to 0..max. */
  private double scroll;
  private int contentW;
  private int viewTop, viewBottom;
  private long lastNanos;

  /** Build from the run's acquisition order + ranks; both lists parallel. */
  public DoomOwnedAugmentsScreen(int[] ids, int[] ranks) {
    super(class_2561.method_43471("screen.ralnerex.owned"));
    Augment[] all = Augment.values();
    // Only the common prefix of the two arrays is read. Extra entries in the longer one are
    // ignored.
    int n = Math.min(ids.length, ranks.length);
    List<Integer> kept = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      int id = ids[i];
      if (id < 0 || id >= all.length) {
        continue; // unknown ordinal; skip rather than crash
      }
      DoomAugmentScreen.Card c = new DoomAugmentScreen.Card();
      c.a = all[id];
      // A rank below 1 is shown as 1.
      c.rank = Math.max(1, ranks[i]);
      cards.add(c);
      kept.add(id);
    }
    // Holds only the ordinals that produced a card, so index i matches cards.get(i) even when
    // entries were skipped.
    this.ids = kept.stream().mapToInt(Integer::intValue).toArray();
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  @Override
  protected void method_25426() {
    // A zero clock makes the first edge-scroll frame after init use dt 0, instead of the whole
    // time since the last frame.
    lastNanos = 0L;
    if (field_22787 != null) {
      field_22787.field_1729.method_1610();
    }
    layout();
  }

  @Override
  public void method_25420(class_332 ctx, int mouseX, int mouseY, float d) {}

  private void layout() {
    viewTop = TOP;
    // Keeps the viewport at least LH tall on a very short window.
    viewBottom = Math.max(viewTop + LH, field_22790 - M - HINT - 4);
    details =
        field_22787 != null && field_22787.method_1569() && field_22787.method_74187();
    columns = DoomAugmentScreen.columns(field_22789);
    int cw = DoomAugmentScreen.cardWidth(field_22789);
    int maxH = 0;
    for (DoomAugmentScreen.Card c : cards) {
      c.w = cw;
      DoomAugmentScreen.measure(field_22793, c, columns, details);
      maxH = Math.max(maxH, c.h);
    }
    // In column mode every card gets this height: the tallest card, but at least the viewport
    // height minus 4, capped at 200. For example, a 150 px viewport and tallest card 120 give
    // min(146, 200) = 146.
    int h = Math.max(maxH, Math.min(viewBottom - viewTop - 4, 200));
    for (int i = 0; i < cards.size(); i++) {
      DoomAugmentScreen.Card c = cards.get(i);
      if (columns) {
        c.h = h;
      }
      c.x = M + i * (cw + GAP);
      c.y = viewTop + 2;
    }
    // For 3 cards 100 wide: 3 * 108 - 8 + 2 * 8 = 332. With no cards it is 0, so max() is 0.
    contentW = cards.isEmpty() ? 0 : cards.size() * (cw + GAP) - GAP + 2 * M;
    // A resize can shrink max(), so the old offset is pulled back into range.
    clamp();
  }

  private double max() {
    // Zero whenever the strip fits. That pins scroll at 0 and turns off edge scroll and the
    // indicator.
    return Math.max(0, contentW - field_22789);
  }

  private void clamp() {
    scroll = Math.max(0.0, Math.min(scroll, max()));
  }

  private int sx() {
    return (int) Math.round(scroll);
  }

  /** Cursor-at-edge autoscroll; frame-rate independent via the dt clock. */
  private void edgeScroll(int mx) {
    long now = System.nanoTime();
    boolean focused = field_22787 != null && field_22787.method_1569();
    if (!focused) {
      lastNanos = 0L; // no drift while unfocused
    } else {
      // dt is 0 on the first focused frame, and any longer gap counts as DT_MAX.
      double dt = lastNanos == 0L ? 0.0 : Math.min(DT_MAX, (now - lastNanos) / 1.0e9);
      lastNanos = now;
      // The clock is already updated, so time spent with the cursor outside is not added later.
      if (mx < 0 || mx >= field_22789 || max() <= 0.0) {
        return;
      }
      double edge = Math.max(1.0, field_22789 * EDGE_FRAC);
      double f = 0.0;
      if (mx >= field_22789 - edge) {
        // For width 500 the band is 100 px. mx 450 gives f = 0.5, i.e. 175 px/s, or 8.75 px in a
        // capped 0.05 s frame.
        f = Math.min(1.0, (mx - (field_22789 - edge)) / edge);
      } else if (mx < edge) {
        f = -Math.min(1.0, (edge - mx) / edge);
      }
      scroll += f * EDGE_SPEED * dt;
      clamp();
    }
  }

  private int hit(double mx, double my) {
    if (my < viewTop || my >= viewBottom || mx < 0 || mx >= field_22789) {
      return -1;
    }
    int s = sx();
    for (int i = 0; i < cards.size(); i++) {
      DoomAugmentScreen.Card c = cards.get(i);
      // Compared in screen space, so hover follows the scroll that was just applied.
      int x = c.x - s;
      if (mx >= x && mx < x + c.w && my >= c.y && my < c.y + c.h) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void method_25394(class_332 ctx, int mouseX, int mouseY, float d) {
    // Layout runs first so edge scroll and hit-testing use this frame's sizes. Hover is computed
    // after scrolling so it matches what is drawn.
    layout();
    edgeScroll(mouseX);
    hover = hit(mouseX, mouseY);
    ctx.method_25294(0, 0, field_22789, field_22790, 0xE0080605);
    // Centered title plate, inset from the screen edges.
    int titleWidth = Math.min(field_22789 - 2 * M, field_22793.method_27525(field_22785) + 24);
    int titleX = (field_22789 - titleWidth) / 2;
    DoomAugmentScreen.plate(ctx, titleX, 4, titleWidth, 18, 0xFF8A6A3A, false);
    ctx.method_27535(field_22793, field_22785, titleX + 12, 9, 0xFFFFD786);
    if (cards.isEmpty()) {
      class_2561 e = class_2561.method_43471("screen.ralnerex.owned.empty");
      ctx.method_27535(field_22793, e, (field_22789 - field_22793.method_27525(e)) / 2,
          (viewTop + viewBottom) / 2 - 4, 0xFFA89C8C);
    } else {
      int s = sx();
      ctx.method_44379(0, viewTop, field_22789, viewBottom); // the viewport window
      for (int i = 0; i < cards.size(); i++) {
        DoomAugmentScreen.Card c = cards.get(i);
        if (c.x - s + c.w + 2 < 0 || c.x - s - 2 > field_22789) {
          continue; // off-window: skip (the scissor would clip it anyway)
        }
        // drawCard places the card from c.x, so x is shifted for the call and restored in finally.
        c.x -= s;
        try {
          DoomAugmentScreen.drawCard(ctx, field_22793, c, c.y, columns, i == hover);
        } finally {
          c.x += s;
        }
      }
      ctx.method_44380();
    }
    // Bottom strip with the Shift-for-details hint, highlighted while details show.
    class_2561 t = class_2561.method_43471("screen.ralnerex.owned.hint");
    int w = Math.min(field_22789 - 2 * M, field_22793.method_27525(t) + 12);
    int x = (field_22789 - w) / 2;
    int y = field_22790 - M - HINT;
    ctx.method_25294(x, y, x + w, y + HINT, details ? 0xFFFFD786 : 0xFF0C0A08);
    ctx.method_25294(x + 1, y + 1, x + w - 1, y + HINT - 1, details ? 0xFF5A4626 : 0xFF221C18);
    ctx.method_44379(x + 1, y, x + w - 1, y + HINT);
    ctx.method_27535(field_22793, t, x + 6, y + 2, details ? 0xFFFFD786 : 0xFFA89C8C);
    ctx.method_44380();
    // Scroll indicator: a thin track with a proportional thumb, only when
    // the strip actually overflows.
    if (max() > 0.0) {
      int track = field_22789 - 2 * M;
      // Thumb width is proportional to the visible share, at least 12. For width 400 (track 384)
      // and contentW 800: 384 * 400 / 800 = 192.
      int bar = Math.max(12, (int) ((long) track * field_22789 / contentW));
      // max() > 0 here, so the division is defined. bx runs from M to M + track - bar.
      int bx = M + (int) ((track - bar) * scroll / max());
      int ty = viewBottom + 1;
      ctx.method_25294(M, ty, M + track, ty + 2, 0xFF2A241F);
      ctx.method_25294(bx, ty, bx + bar, ty + 2, 0xFFB0A090);
    }
  }

  private boolean isMapKey(class_11908 key) {
    return field_22787 != null && field_22787.field_1690.field_1907.method_1417(key);
  }

  @Override
  public boolean method_25404(class_11908 key) {
    if (isMapKey(key)) {
      // Only a press seen by this screen arms closing. A map key already held when the screen
      // opened does not close it on release.
      armed = true;
      return true;
    }
    int k = key.comp_4795();
    // One card plus its gap per arrow press.
    int step = DoomAugmentScreen.cardWidth(field_22789) + GAP;
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
      // Esc also clears the HUD automap flag.
      DoomHud.automap = false;
      method_25419();
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT) {
      scroll -= step;
      clamp();
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT) {
      scroll += step;
      clamp();
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_HOME) {
      // 0 and max() are already in range, so no clamp is needed.
      scroll = 0.0;
      return true;
    }
    if (k == org.lwjgl.glfw.GLFW.GLFW_KEY_END) {
      scroll = max();
      return true;
    }
    return super.method_25404(key);
  }

  /** Armed + matching map-key release closes the screen. */
  @Override
  public boolean method_16803(class_11908 key) {
    if (armed && isMapKey(key)) {
      armed = false;
      method_25419();
      return true;
    }
    return super.method_16803(key);
  }

  /** Wheel scrolls the strip horizontally; a horizontal wheel takes precedence. */
  @Override
  public boolean method_25401(double mx, double my, double horizontal, double vertical) {
    double amount = horizontal != 0.0 ? horizontal : vertical;
    // 30 px per wheel unit. A positive amount moves the strip toward its start.
    scroll -= amount * 10.0 * 3.0;
    clamp();
    return true;
  }

  @Override
  public boolean method_25402(class_11909 click, boolean doubled) {
    return true; // inert viewport; Esc / map key closes
  }

  public double scrollOffset() {
    return scroll;
  }

  public double maxScroll() {
    return max();
  }

  public int cardCount() {
    return cards.size();
  }

  /** {@code int[]{x, y, w, h}} for a card; x is the on-screen (scrolled) x. */
  public int[] cardBounds(int index) {
    if (index < 0 || index >= cards.size()) {
      // An out-of-range index gives an empty array, not an exception.
      return new int[0];
    }
    DoomAugmentScreen.Card c = cards.get(index);
    return new int[] {c.x - sx(), c.y, c.w, c.h};
  }

  /** The acquisition-ordered augment ordinals, in order. */
  public int[] acquisitionIds() {
    // A copy, so callers cannot change the stored order.
    return ids.clone();
  }
}
