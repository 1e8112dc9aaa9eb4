/*
 * Draws an animated status panel for a molten-salt solar tower from values pushed in by setServer.
 * Each render eases three springs toward targets derived from those values: the hot tank's fill,
 * the cold tank's fill as its complement, and the receiver heat. It then lays out the glass panel,
 * text, mirror rays, two tanks and a glowing receiver in an 854×480 reference frame scaled to the
 * widget. Display strings come from the injected Words and are cached in refreshTexts until their
 * inputs change. setOpen's fade drives every alpha and a short upward slide.
 */
package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The molten-salt solar tower's page: springs drive the tank levels and the receiver glow, the
 * shared {@link GlassPanel} gives the look.
 */
public final class MoltenSaltPage extends MachinePage {
  public interface Words {
    String status(int status);

    String hero(long stStPerTick);

    String detail(int mirrors, int mirrorsMax, int fillPct);
  }

  /**
   * Reference frame; render scales it uniformly by the smaller axis ratio, so a 1708×720 widget
   * gives s = min(2, 1.5) = 1.5.
   */
  private static final int FRAME_W = 854;
  private static final int FRAME_H = 480;
  private static final double PANEL_X = 177, PANEL_Y = 70, PANEL_W = 500, PANEL_H = 340;
  private static final double PANEL_R = 44;

  // Baselines and text sizes in frame px.
  private static final double HERO_Y = 128, HERO_PX = 52;
  private static final double TITLE_Y = 52, TITLE_PX = 13;
  private static final double STATE_Y = 282, STATE_PX = 12.5;
  private static final double DETAIL_Y = 306, DETAIL_PX = 11;

  // Receiver and tank geometry in frame px.
  private static final double GLOW_X = 250, GLOW_Y = 232, GLOW_R = 22;
  private static final double TANK_TOP = 196, TANK_H = 72, TANK_W = 50, TANK_R = 12;
  private static final double HOT_X = 150, COLD_X = 300;

  private static final int TITLE = 0xFFF5F5F7;
  private static final int SECONDARY = 0xFF86868B;
  private static final int TEXT = 0xFFC7C7CC;
  private static final int ACCENT = 0xFFFFB23A;
  private static final int VESSEL = 0x33FFFFFF;
  private static final int LINE = 0xFFFFC46B;

  /**
   * Compared against the state from setServer; render treats both 2 and 3 as generating and
   * colours the status line with ACCENT.
   */
  private static final int STATE_GENERATING = 2;
  private static final int STATE_NIGHT = 3;
  private static final int STATE_HEATING = 1;

  /**
   * Only passed to words.detail as the mirror maximum.
   */
  private static final int MIRRORS_MAX = 96;
  /**
   * Heat per mirror that maps to a full glow: with 10 mirrors, heat 40000 gives 40000 / 80000 =
   * 0.5.
   */
  private static final double TRACKING_HEAT = 8000.0;

  /** Most mirror rays drawn around the receiver. */
  private static final int MAX_LINES = 12;

  /**
   * Two-point buffers that drawLines refills for every ray, so drawing rays allocates no arrays
   * per frame.
   */
  private final double[] lineX = new double[2];
  private final double[] lineY = new double[2];
  private final double[] lineW = new double[2];

  private static final double FILL_OMEGA = 5.0, GLOW_OMEGA = 6.0, ZETA = 1.0;
  private final Spring hot = new Spring(0, FILL_OMEGA, ZETA);
  private final Spring cold = new Spring(1, FILL_OMEGA, ZETA);
  private final Spring glow = new Spring(0, GLOW_OMEGA, ZETA);
  /**
   * False until the first render, which snaps the springs to their targets instead of easing from
   * their start values.
   */
  private boolean primed;
  /**
   * Clamped to 0..1 by setOpen; used as the opacity multiplier and to derive the slide offset.
   */
  private double fade;

  private int state;
  private long output;
  private long heat;
  private int fillPermille;
  private int mirrors;

  public MoltenSaltPage(Words words) {
    super(0);
    this.words = words;
  }

  private final Words words;

  // memoised display strings, regenerated only on change
  private String heroText = "", stateText = "", detailText = "";
  private long heroValue = -1;
  private int stateKey = -1;
  private int detailKey = -1;

  @Override
  public String title() {
    return "Molten-Salt Solar Tower";
  }

  public void setOpen(double v) {
    fade = Math.clamp(v, 0, 1);
  }

  /**
   * Only stores the values; springs, targets and cached strings pick them up on the next render.
   */
  public void setServer(
      int state, long outputStStPerTick, long heat, int fillPermille, int mirrors) {
    this.state = state;
    this.output = outputStStPerTick;
    this.heat = heat;
    this.fillPermille = fillPermille;
    this.mirrors = mirrors;
  }

  public int state() {
    return state;
  }

  /**
   * Calls words.status on every invocation, unlike the cached stateText used while drawing.
   */
  public String statusLine() {
    return words.status(state);
  }

  public String heroLine() {
    return words.hero(output);
  }

  @Override
  public void press(double x, double y) {}

  @Override
  public void drag(double x, double y) {}

  @Override
  public void release() {}

  @Override
  public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
    // Limits one frame's step to 50 ms so a stall doesn't throw the springs far, and a negative dt
    // becomes zero.
    dt = Math.clamp(dt, 0, 0.05);

    final double s = Math.min(width / (double) FRAME_W, height / (double) FRAME_H);
    final double o = fade;
    final boolean generating = state == STATE_GENERATING || state == STATE_NIGHT;

    // springs: first sample snaps so the first frame doesn't animate from 0
    final double fillNorm = Math.clamp(fillPermille / 1000.0, 0, 1);
    // Math.max(1, mirrors) keeps the divisor at least 8000 when there are no mirrors.
    final double heatNorm = Math.clamp(heat / ((double) Math.max(1, mirrors) * TRACKING_HEAT), 0, 1);
    if (!primed) {
      hot.jumpTo(fillNorm);
      cold.jumpTo(1.0 - fillNorm);
      glow.jumpTo(heatNorm);
      primed = true;
    }
    hot.setTarget(fillNorm);
    hot.step(dt);
    // the cold tank holds what the hot tank does not
    cold.setTarget(1.0 - fillNorm);
    cold.step(dt);
    glow.setTarget(heatNorm);
    glow.step(dt);

    refreshTexts();

    // Centres the scaled frame, then offsets to the panel: width 1708 at s 1.5 gives (1708 − 1281)
    // / 2 + 177 × 1.5 = 479.
    final double px0 = (width - FRAME_W * s) / 2 + PANEL_X * s;
    final double py0 = (height - FRAME_H * s) / 2 + PANEL_Y * s;
    final double px1 = px0 + PANEL_W * s;
    final double py1 = py0 + PANEL_H * s;

    g.pose().pushMatrix();
    // Lowers the panel by 16 frame px when closed, shrinking to zero as fade reaches 1.
    g.pose().translate(0, (float) ((1 - o) * 16 * s));
    GlassPanel.shadows(
        g,
        (int) Math.round(px0),
        (int) Math.round(py0),
        (int) Math.round(px1),
        (int) Math.round(py1),
        s,
        o);
    GlassPanel.body(
        g,
        (int) Math.round(px0),
        (int) Math.round(py0),
        (int) Math.round(px1),
        (int) Math.round(py1),
        (int) Math.round(PANEL_R * s),
        o);

    drawTitle(g, px0, py0, s, o);
    drawHero(g, px0, py0, s, o);
    // Rays are drawn before the tanks and receiver, so the receiver discs cover the rays' inner
    // ends.
    drawLines(g, px0, py0, s, o);
    drawTank(g, px0, py0, s, o, HOT_X, hot.position(), 0xFFFF7A1A, 0xFFFFD36B);
    drawTank(g, px0, py0, s, o, COLD_X, cold.position(), 0xFF8FC2EA, 0xFFEEF8FF);
    drawReceiver(g, px0, py0, s, o);

    drawLine(g, px0, py0, s, o, STATE_Y, STATE_PX, stateText, generating ? ACCENT : TEXT);
    drawLine(g, px0, py0, s, o, DETAIL_Y, DETAIL_PX, detailText, SECONDARY);

    g.pose().popMatrix();
  }

  /** Regenerate only on change. */
  private void refreshTexts() {
    if (output != heroValue) {
      heroValue = output;
      heroText = words.hero(output);
    }
    if (state != stateKey) {
      stateKey = state;
      stateText = words.status(state);
    }
    // Combines mirror count and whole fill percent into one key: 12 mirrors at 537‰ give 12053, so
    // fill changes within the same percent don't rebuild the text.
    int detKey = mirrors * 1000 + fillPermille / 10;
    if (detKey != detailKey) {
      detailKey = detKey;
      detailText = words.detail(mirrors, MIRRORS_MAX, fillPermille / 10);
    }
  }

  private void drawTitle(GuiGraphicsExtractor g, double px0, double py0, double s, double o) {
    // The title's pixel size over 9 gives GlassPanel's scale; 13 px at s = 1 is about 1.44.
    final double scale = TITLE_PX / 9.0 * s;
    final int w = GlassPanel.textWidth(title(), scale);
    final int left = (int) Math.round(px0 + PANEL_W * s / 2) - w / 2;
    final int top = (int) Math.round(py0 + TITLE_Y * s);
    GlassPanel.text(g, title(), left, top, scale, GlassPanel.scaleAlpha(TITLE, o));
  }

  private void drawHero(GuiGraphicsExtractor g, double px0, double py0, double s, double o) {
    final double em = HERO_PX / 9.0 * s;
    final int w =
        Math.round((float) GlassPanel.font().width(OrreryText.cachedDisplay(heroText)) * (float) em);
    final int left = (int) Math.round(px0 + PANEL_W * s / 2) - w / 2;
    // HERO_Y is the number's vertical centre, so half of HERO_PX is subtracted to find the top
    // edge.
    final int top = (int) Math.round(py0 + HERO_Y * s - HERO_PX * 0.5 * s);
    GlassPanel.metalNumber(g, heroText, left, top, (int) Math.round(2 * s), em, o);
  }

  private void drawTank(
      GuiGraphicsExtractor g,
      double px0,
      double py0,
      double s,
      double o,
      double cx,
      double level,
      int fullColour,
      int emptyColour) {
    final int x0 = (int) Math.round(px0 + cx * s);
    final int y0 = (int) Math.round(py0 + TANK_TOP * s);
    final int x1 = (int) Math.round(px0 + (cx + TANK_W) * s);
    final int y1 = (int) Math.round(py0 + (TANK_TOP + TANK_H) * s);
    final int r = (int) Math.round(TANK_R * s);

    Squircle.fill(g, x0, y0, x1, y1, r, GlassPanel.scaleAlpha(VESSEL, o));

    // The liquid is painted in horizontal bands blending from the bottom colour to the top colour.
    final double clamped = Math.clamp(level, 0, 1);
    // Below 0.2% the tank is drawn empty, with no liquid or surface line.
    if (clamped > 0.002) {
      // Liquid height is measured up from the tank bottom: at s = 1 with px0, py0 = 0, y1 = 268,
      // height 72 and level 0.5, the top is 232.
      final int liquidTop = (int) Math.round(y1 - (y1 - y0) * clamped);
      // Liquid is inset from the vessel edges by 3 frame px, never less than 2 screen px.
      final int walls = Math.max(2, (int) Math.round(3 * s));
      final int bands = 14;
      for (int band = 0; band < bands; band++) {
        final double t0 = band / (double) bands;
        // Bands run from the inner floor (y1 − walls) up to liquidTop; since y grows downward, top
        // is each band's lower edge and bottom its upper edge.
        final int top = y1 - walls - (int) Math.round((y1 - walls - liquidTop) * t0);
        final int bottom = y1 - walls - (int) Math.round((y1 - walls - liquidTop) * (band + 1.0) / bands);
        // Skips bands that round to zero height, or where liquidTop sits at or below the inner
        // floor.
        if (bottom >= top) continue;
        // t0 runs from 0 in the floor band to 13/14 in the highest band, so the bottom band takes
        // fullColour and higher bands move toward emptyColour.
        final int colour = AntiAliasedShapes.mix(fullColour, emptyColour, t0);
        g.fill(x0 + walls, Math.max(bottom, liquidTop), x1 - walls, top, GlassPanel.scaleAlpha(colour, o));
      }
      // the surface lifts a touch brighter than the depth beneath it
      g.fill(x0 + walls, liquidTop, x1 - walls, liquidTop + Math.max(1, (int) Math.round(s)),
          GlassPanel.scaleAlpha(0x80FFFFFF, o));
    }
    // The rim is painted last, over the liquid.
    Squircle.rim(g, x0, y0, x1, y1, r, GlassPanel.scaleAlpha(0x8CFFFFFF, o), GlassPanel.scaleAlpha(0x0AFFFFFF, o));
  }

  private void drawReceiver(GuiGraphicsExtractor g, double px0, double py0, double s, double o) {
    final double cx = px0 + GLOW_X * s;
    final double cy = py0 + GLOW_Y * s;
    final double heat01 = Math.clamp(glow.position(), 0, 1);
    // The halo uses alpha 60 × heat, so it vanishes when cold; its colour runs from dark red
    // toward near-white as heat rises.
    final int rayColour = GlassPanel.lerp(0xFF8A1E12, 0xFFFFFFF6, heat01);
    // halo, body, then the white-hot core
    AntiAliasedShapes.disc(
        g, cx, cy, GLOW_R * s * 1.5, GlassPanel.scaleAlpha((int) Math.round(60 * heat01) << 24 | (rayColour & 0xFFFFFF), o));
    // Body alpha is 255 × (0.35 + 0.65 × heat): about 89 when cold, 255 at full heat.
    AntiAliasedShapes.disc(
        g, cx, cy, GLOW_R * s, GlassPanel.scaleAlpha((int) Math.round(255 * (0.35 + 0.65 * heat01)) << 24 | (rayColour & 0xFFFFFF), o));

    // Core opacity scales by heat as well as fade, so the white core appears only as the receiver
    // heats.
    AntiAliasedShapes.disc(g, cx, cy, GLOW_R * s * 0.45, GlassPanel.scaleAlpha(0xFFFFFFF6, o * heat01));
  }

  private void drawLines(GuiGraphicsExtractor g, double px0, double py0, double s, double o) {
    // Ray angles are always 30° apart and start straight up, so fewer mirrors leave a partial fan:
    // with 5 mirrors, k = 0..4 covers up to 120°, and k = 3 points right.
    final int n = Math.min(mirrors, MAX_LINES);
    final double brightness = Math.clamp(glow.position(), 0, 1);
    if (n <= 0 || brightness <= 0.01) return;
    final double cx = px0 + GLOW_X * s;
    final double cy = py0 + GLOW_Y * s;
    for (int k = 0; k < n; k++) {
      final double a = 2 * Math.PI * k / MAX_LINES - Math.PI / 2;
      // The outer end is 86 frame px out; the inner end sits at 1.4 × GLOW_R = 30.8, past the
      // body's radius of 22.
      lineX[0] = cx + Math.cos(a) * 86 * s;
      lineY[0] = cy + Math.sin(a) * 86 * s;
      lineX[1] = cx + Math.cos(a) * (GLOW_R * 1.4) * s;
      lineY[1] = cy + Math.sin(a) * (GLOW_R * 1.4) * s;
      lineW[0] = 1.0 * s;
      lineW[1] = 0.6 * s;
      // One colour is fully transparent and the other's alpha is 150 × brightness, so each ray
      // fades along its length.
      AntiAliasedShapes.polyline(
          g,
          lineX,
          lineY,
          lineW,
          2,
          GlassPanel.scaleAlpha(0x00FFC46B, o),
          GlassPanel.scaleAlpha((int) Math.round(150 * brightness) << 24 | (LINE & 0xFFFFFF), o));
    }
  }

  private void drawLine(
      GuiGraphicsExtractor g,
      double px0,
      double py0,
      double s,
      double o,
      double frameY,
      double px,
      String text,
      int colour) {
    // Same centring as drawTitle: the measured width is halved and placed around the panel's
    // middle.
    final double scale = px / 9.0 * s;
    final int w = GlassPanel.textWidth(text, scale);
    final int left = (int) Math.round(px0 + PANEL_W * s / 2) - w / 2;
    final int top = (int) Math.round(py0 + frameY * s);
    GlassPanel.text(g, text, left, top, scale, GlassPanel.scaleAlpha(colour, o));
  }

}
