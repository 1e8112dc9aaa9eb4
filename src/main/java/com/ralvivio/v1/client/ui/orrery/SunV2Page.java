package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.OukaMod;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * A compact glass panel for the sun machine. It holds the hero readout of the current output, a
 * caption, a state line, two readout pills, and a tall vertical control tile whose warm fill shows
 * the setpoint. The sun itself is the emblem in the panel corner, breathing gently and brightening
 * with the output.
 *
 * <p>Every rectangle it draws comes from {@link SunV2Layout}, and rendering goes through
 * {@link GlassPanel}. Dragging the tile sets the value; on release it is committed as a permille
 * setpoint and the page waits briefly for the echo.
 */
public final class SunV2Page extends MachinePage {

    /** The page's single live value, the setpoint slot. */
    public static final int KEY_LIMIT = 0;

    /** Seconds to wait for the echo before the page stops treating its setpoint as pending. */
    public static final double ECHO_TIMEOUT = 1.0;

    /**
     * Tuning for the fill spring, passed as its second and third constructor arguments. sqrt(420)
     * is about 20.49.
     */
    private static final double FILL_OMEGA = Math.sqrt(420.0);
    private static final double FILL_ZETA = 0.82;
    /**
     * Slide-in offset in layout units. At fade 0 and unit 1 the panel sits 16 px lower, and at
     * fade 1 it is not offset.
     */
    private static final double LIFT = 16.0;

    /** Text sizes in pixels at unit scale; dividing by the font's em gives the draw scale. */
    private static final double FONT_EM = 9.0;
    /**
     * Each size over FONT_EM gives a scale factor. For example, the hero is 76 / 9, about 8.44
     * times the unit.
     */
    private static final double HERO_PX = 76.0;
    private static final double UNIT_PX = 26.0;
    private static final double LABEL_PX = 11.0;
    private static final double STATE_PX = 12.0;
    private static final double PILL_PX = 11.5;

    static final Identifier DISC = OukaMod.id("textures/gui/sun_v2/disc.png");
    static final Identifier CORONA = OukaMod.id("textures/gui/sun_v2/corona.png");
    static final Identifier GLYPH = OukaMod.id("textures/gui/sun_v2/glyph.png");
    private static final int DISC_SIZE = 128;
    private static final int CORONA_SIZE = 256;
    private static final int GLYPH_SIZE = 64;

    /** Colours only this page uses: the caption grey, the pill text, the state dot colours, the
     *  tile's fill and rim, and the glyph. */
    private static final int SECONDARY = 0xFF86868B;
    private static final int PILL_TEXT = 0xFFC7C7CC;
    private static final int DOT_LIT = 0xFFFFD27A;
    private static final int DOT_COLD = 0xFF48484C;
    private static final int DOT_GLOW = 0x66FFB040;
    private static final int TILE_FILL = 0x14FFFFFF;
    private static final int TILE_RIM_LIT = 0x4DFFFFFF;
    private static final int TILE_RIM_SHADE = 0x14FFFFFF;

    /** The tile's fill ramp from top to bottom: a pale near-white surface over deepening amber and
     *  rose. */
    private static final int[] FILL_STOPS = {0xFFFFF6E0, 0xFFFFD27A, 0xFFFF9A3C, 0xFFE2551B};
    private static final float[] FILL_AT = {0.0f, 0.2f, 0.6f, 1.0f};
    private static final int FILL_GLOW = 0x59FFA050;
    private static final int GLYPH_COLOUR = 0xF2FFFFFF;

    /** The two pills: a faint surface with a light border. Widths are the real text width plus
     *  padding, so a long string grows its pill instead of overflowing it. */
    private static final int PILL_FILL = 0x0FFFFFFF;
    private static final int PILL_LIGHT = 0x24FFFFFF;

    /** The corner sun: the disc is tinted from grey toward white as the output rises, over a warm
     *  corona. */
    private static final int SUN_GREY = 0xFF8E8E93;
    private static final int SUN_CORONA = 0xFFFFC870;

    private final Words words;
    private final String heroCaption;
    private final String labelUpper;
    /**
     * Indexed as phase, ignition, fuel. Only the fuel entry gets a pill; the other two build
     * stateLine.
     */
    private final String[] details = {"", "", ""};
    private String stateLine = "";

    private String heroNumber = "";
    private String heroUnit = "";
    /**
     * Long.MIN_VALUE works as a sentinel that ordinary rounded values never match, so the first
     * refresh always builds the text.
     */
    private long heroKey = Long.MIN_VALUE;
    private long limitKey = Long.MIN_VALUE;
    private String limitText = "";

    private SunV2Layout geo;

    private double outputGigawatts;
    private double value;
    private boolean dragging;
    /**
     * -1 means nothing is pending. Otherwise it holds the committed permille, 0 to 1000, awaiting
     * its echo.
     */
    private int pending = -1;
    private double pendingAge;

    private final Spring heroSpring = new Spring(0, 14, 1.0);
    private final Spring fillSpring = new Spring(0, FILL_OMEGA, FILL_ZETA);
    /**
     * The first render snaps both springs to their targets, so an opening page does not animate up
     * from zero.
     */
    private boolean primed;

    private double clock;

    private double fade;

    /** Positions in the panel's design space. */
    private static final double TEXT_X_DESIGN = 186.0;
    private static final double LABEL_Y_DESIGN = 44.0;
    private static final double HERO_Y_DESIGN = 64.0;
    private static final double STATE_Y_DESIGN = 160.0;
    private static final double PILL_Y1_DESIGN = 214.0;
    private static final double PILL_Y2_DESIGN = 250.0;

    public SunV2Page(Words words, String heroCaption) {
        super(1);
        this.words = words;
        this.heroCaption = heroCaption;
        this.labelUpper = heroCaption.toUpperCase(Locale.ROOT);
    }

    @Override public String title() {
        return heroCaption;
    }

    @Override public void layout(int width, int height) {
        // This must run before super.layout, which presumably updates width and height. Geometry
        // is rebuilt only when the size changes.
        if (geo == null || width != this.width || height != this.height) {
            geo = SunV2Layout.of(width, height);
        }
        super.layout(width, height);
    }

    /** Render-time geometry. Normally {@link #layout} has built it already; this covers a page
     *  drawn before any layout pass. */
    private SunV2Layout geo() {
        if (geo == null) {
            // At least 1x1, so a page drawn before layout never builds zero-sized geometry.
            geo = SunV2Layout.of(Math.max(1, width), Math.max(1, height));
        }
        return geo;
    }

    /** Opening progress; anything short of 1 slides and fades the panel in. */
    public void setOpen(double progress) {
        this.fade = Math.clamp(progress, 0, 1);
    }

    /** The gigawatts the sun is actually radiating; drives the hero and the sun, never the setpoint. */
    public void setOutput(double gigawatts) {
        this.outputGigawatts = gigawatts;
    }

    public void setDetails(String phase, String ignition, String fuel) {
        details[0] = phase;
        details[1] = ignition;
        details[2] = fuel;
        stateLine = ignition.isEmpty() ? phase : phase + " · " + ignition;
    }

    public void acceptEcho(int permille) {
        // Only an exact match clears the pending setpoint, so an echo of an older value leaves it
        // pending. After ECHO_TIMEOUT, pending stays set but awaitingEcho turns false.
        if (pending >= 0 && permille == pending) {
            pending = -1;
        }
    }

    /** True while a committed setpoint has not been echoed back yet and has not timed out. */
    public boolean awaitingEcho() {
        return pending >= 0 && pendingAge < ECHO_TIMEOUT;
    }

    @Override public void setInput(int key, double received) {
        super.setInput(key, received);
        // While dragging, incoming values must not overwrite the user's value. The received value
        // is permille and is stored as gigawatts.
        if (key == KEY_LIMIT && !dragging) {
            value = SunV2Scale.gigawatts(received);
        }
    }

    @Override public void press(double x, double y) {
        SunV2Layout l = geo();
        // The hit test includes the tile's edges. A press outside the tile starts no drag.
        if (x >= l.tileX() && x <= l.tileX() + l.tileW() && y >= l.tileTop() && y <= l.tileBottom()) {
            dragging = true;
            // A press jumps the value straight to the pressed height, snapped, before any drag.
            value = SunV2Layout.snapGw(l.fractionAt(y), SunV2Scale.NAMEPLATE_GW);
        }
    }

    @Override public void drag(double x, double y) {
        if (dragging) {
            value = SunV2Layout.snapGw(geo().fractionAt(y), SunV2Scale.NAMEPLATE_GW);
        }
    }

    @Override public void release() {
        if (dragging) {
            dragging = false;
            // Commits permille, not gigawatts. For example, 15000 GW is sent as 500.
            commit(KEY_LIMIT, commitValue(value));
        }
    }

    private double commitValue(double shown) {
        int permille = SunV2Scale.permille(shown);
        pending = permille;
        pendingAge = 0;
        return permille;
    }

    @Override public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        // dt is capped at 0.05 s, so a frame stall cannot jolt the springs. The echo timeout is
        // measured in this capped time.
        double step = Math.min(dt, 0.05);
        if (pending >= 0) {
            pendingAge += step;
        }
        clock += step;

        double nameplate = SunV2Scale.NAMEPLATE_GW;
        // Fraction of nameplate. For example, 7500 / 30000 = 0.25.
        double fillTarget = Math.clamp(value / nameplate, 0, 1);
        heroSpring.setTarget(outputGigawatts);
        fillSpring.setTarget(fillTarget);
        if (!primed) {
            heroSpring.jumpTo(outputGigawatts);
            fillSpring.jumpTo(fillTarget);
            primed = true;
        }
        heroSpring.step(step);
        fillSpring.step(step);
        // The hero follows the spring, while the limit pill tracks the raw value at once.
        refreshHero(heroSpring.position());
        refreshLimit(value);

        SunV2Layout l = geo();
        double u = l.unit();
        double f = fade;
        g.pose().pushMatrix();
        g.pose().translate(0, (float) ((1.0 - f) * LIFT * u));

        int px0 = l.panelX();
        int py0 = l.panelY();
        int px1 = px0 + l.panelW();
        int py1 = py0 + l.panelH();
        // Draw order is paint order. Shadows and body go first, and everything after sits on top.
        GlassPanel.shadows(g, px0, py0, px1, py1, u, f);
        GlassPanel.body(g, px0, py0, px1, py1, l.panelR(), f);

        drawTile(g, l, f);
        drawHero(g, l, f);
        drawState(g, l, f);
        drawPill(g, l, l.panelX(TEXT_X_DESIGN), l.panelY(PILL_Y1_DESIGN), limitText, f);
        drawPill(g, l, l.panelX(TEXT_X_DESIGN), l.panelY(PILL_Y2_DESIGN), details[2], f);
        drawSun(g, l, f);

        g.pose().popMatrix();
    }

    private void drawTile(GuiGraphicsExtractor g, SunV2Layout l, double f) {
        int x0 = l.tileX();
        int y0 = l.tileTop();
        int x1 = x0 + l.tileW();
        int y1 = l.tileBottom();
        Squircle.fill(g, x0, y0, x1, y1, l.tileR(), GlassPanel.scaleAlpha(TILE_FILL, f));
        double share = Math.clamp(fillSpring.position(), 0, 1);
        // Example: share 0.25 and tileH 200 give a 50 px fill, so fillTop = y1 - 50.
        int fillTop = y1 - (int) Math.round(share * l.tileH());
        // Skipped when the fill rounds to zero height.
        if (fillTop < y1) {
            GlassPanel.gradientRows(g, x0, y0, x1, y1, l.tileR(), fillTop, FILL_STOPS, FILL_AT, y0, y1, f);
            // The glow is centred on the fill's top edge, 2.2 times the tile width across.
            OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, l.tileCentreX(), fillTop, 2.2 * l.tileW(),
                    GlassPanel.scaleAlpha(FILL_GLOW, f));
        }
        Squircle.rim(g, x0, y0, x1, y1, l.tileR(), GlassPanel.scaleAlpha(TILE_RIM_LIT, f),
                GlassPanel.scaleAlpha(TILE_RIM_SHADE, f));
        int gs = l.len(34);
        // The glyph is 34 units square, centred, with its bottom 26 units above the tile bottom.
        OrreryImage.blit(g, GLYPH, GLYPH_SIZE, l.tileCentreX() - gs / 2, y1 - l.len(26) - gs, gs, gs,
                GlassPanel.scaleAlpha(GLYPH_COLOUR, f));
    }

    private void drawHero(GuiGraphicsExtractor g, SunV2Layout l, double f) {
        int x = l.panelX(TEXT_X_DESIGN);
        double u = l.unit();
        drawText(g, labelUpper, x, l.panelY(LABEL_Y_DESIGN), LABEL_PX / FONT_EM * u,
                GlassPanel.scaleAlpha(SECONDARY, f));

        int y = l.panelY(HERO_Y_DESIGN);
        double hs = HERO_PX / FONT_EM * u;
        String number = heroNumber;
        int numberW = GlassPanel.metalNumber(g, number, x, y, l.len(2), hs, f);
        double us = UNIT_PX / FONT_EM * u;
        // Aligns the unit's bottom with the number's, using 7 px glyph height at scale 1. At unit
        // 1: round(7 * 8.44) - round(7 * 2.89) = 59 - 20 = 39 px down.
        int unitY = y + (int) Math.round(7 * hs) - (int) Math.round(7 * us);
        drawText(g, heroUnit, x + numberW + l.len(3), unitY, us, GlassPanel.scaleAlpha(SECONDARY, f));
    }

    private void drawState(GuiGraphicsExtractor g, SunV2Layout l, double f) {
        double u = l.unit();
        double ts = STATE_PX / FONT_EM * u;
        int y = l.panelY(STATE_Y_DESIGN);
        int x = l.panelX(TEXT_X_DESIGN);
        int dot = l.len(7);
        int cx = x + dot / 2;
        // 3.5 * ts is half the 7 px glyph height, so the dot centres on the text row.
        int cy = y + (int) Math.round(3.5 * ts);
        // The lit dot is keyed to actual output of at least 0.5 GW, not to the setpoint.
        boolean hot = outputGigawatts >= 0.5;
        if (hot) {
            OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, cx, cy, 4.0 * dot, GlassPanel.scaleAlpha(DOT_GLOW, f));
        }
        AntiAliasedShapes.disc(g, cx, cy, dot / 2.0, GlassPanel.scaleAlpha(hot ? DOT_LIT : DOT_COLD, f));

        // Clips a long state line 20 units short of the panel's right edge.
        g.enableScissor(x, y - l.len(2), l.panelX() + l.panelW() - l.len(20), y + l.len(18));
        drawText(g, stateLine, x + l.len(14), y, ts, GlassPanel.scaleAlpha(PILL_TEXT, f));
        g.disableScissor();
    }

    private void drawPill(GuiGraphicsExtractor g, SunV2Layout l, int x, int y, String s, double f) {
        if (s.isEmpty()) {
            return;
        }
        int h = l.len(28);
        double ps = PILL_PX / FONT_EM * l.unit();
        // Width is the scaled text width plus 22 units, which is 11 on each side to match the text
        // inset below.
        int w = Math.round(font().width(OrreryText.cached(s)) * (float) ps) + l.len(22);
        GlassPanel.pill(g, x, y, x + w, y + h, h / 2,
                GlassPanel.scaleAlpha(PILL_FILL, f), GlassPanel.scaleAlpha(PILL_LIGHT, f));
        // Centres the 7 px glyph height vertically in the pill.
        int ty = y + (h - (int) Math.round(7 * ps)) / 2;
        drawText(g, s, x + l.len(11), ty, ps, GlassPanel.scaleAlpha(PILL_TEXT, f));
    }

    private void drawSun(GuiGraphicsExtractor g, SunV2Layout l, double f) {
        double o = Math.clamp(outputGigawatts / SunV2Scale.NAMEPLATE_GW, 0, 1);
        double t = clock;
        // The two sines keep the scale between 0.95 and 1.05.
        double breath = 1.0 + 0.035 * Math.sin(2.1 * t) + 0.015 * Math.sin(5.3 * t);
        // 0.18 at zero output and 1 at nameplate. The 0.6 power lifts low outputs: o = 0.25 gives
        // about 0.54.
        double opacity = 0.18 + 0.82 * Math.pow(o, 0.6);
        double size = 44.0 * l.unit() * breath;
        int cx = l.panelX(448.0);
        int cy = l.panelY(56.0);
        // The corona first, as a halo; the disc sits over it, so only the reach shows around the rim.
        OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, cx, cy, 2.2 * size,
                GlassPanel.scaleAlpha(SUN_CORONA, opacity * 0.55 * f));
        // The tint runs from 30% of the way to white at zero output to pure white at nameplate.
        int tint = GlassPanel.lerp(SUN_GREY, 0xFFFFFFFF, 0.3 + 0.7 * o);
        OrreryImage.blitCentred(g, DISC, DISC_SIZE, cx, cy, size, GlassPanel.scaleAlpha(tint, opacity * f));
    }

    private void refreshHero(double shown) {
        // Text is reformatted only when the rounded gigawatts change, not every frame.
        long key = Math.round(shown);
        if (key != heroKey) {
            heroKey = key;
            String[] parts = SunV2Layout.splitUnit(words.hero(key));
            heroNumber = parts[0];
            heroUnit = parts[1];
        }
    }

    private void refreshLimit(double shown) {
        long key = Math.round(shown);
        if (key != limitKey) {
            limitKey = key;
            limitText = words.limit(key);
        }
    }

    private static void drawText(GuiGraphicsExtractor g, String s, int x, int y, double size, int colour) {
        GlassPanel.text(g, s, x, y, size, colour);
    }

    private static void drawDisplay(GuiGraphicsExtractor g, String s, int x, int y, double size, int colour) {
        GlassPanel.display(g, s, x, y, size, colour);
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    /** Screen box around the hero number, at least as wide as "888", with a small margin. */
    public int[] heroBox() {
        SunV2Layout l = geo();
        double hs = HERO_PX / FONT_EM * l.unit();
        int x = l.panelX(TEXT_X_DESIGN);
        int y = l.panelY(HERO_Y_DESIGN);
        // At least as wide as "888", so the box does not shrink for short numbers.
        int wide = Math.max(
                Math.round(font().width(OrreryText.cachedDisplay(heroNumber)) * (float) hs),
                Math.round(font().width(OrreryText.cachedDisplay("888")) * (float) hs));
        // 9 * hs is the full font line height at the hero scale. Margins are 4 px on the left and
        // 8 px elsewhere.
        return new int[]{x - 4, y - 8, x + wide + 8, y + (int) Math.round(9 * hs) + 8};
    }

    /** Screen spot for a slider position {@code t}, taken from the layout. */
    public int[] sliderSpot(double t) {
        return geo().sliderSpot(t);
    }

    /** Every string the page shows, supplied by the caller. */
    public interface Words {
        /** The hero readout for the given output. */
        String hero(double gigawatts);

        /** The limit pill for the given setpoint. */
        String limit(double gigawatts);
    }
}
