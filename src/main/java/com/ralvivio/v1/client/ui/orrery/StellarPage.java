package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.OukaMod;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The Stellar inspector page: a glass panel with a draggable fill tile that sets the output limit, a
 * hero readout of the observed output, a state line, two pills and a breathing sun emblem.
 *
 * <p>Sizes are authored in design units and multiplied by the layout's fit. Every string the player
 * sees is produced by the injected {@link #words} strategy; nothing here phrases the page.
 */
public final class StellarPage extends MachinePage {

    /** Channel index {@code 0} carries the output limit. */
    public static final int KEY_LIMIT = 0;
    /** Seconds after which an unanswered write is no longer awaited. */
    public static final double ECHO_TIMEOUT = 1.0;

    /** The fill's slightly underdamped spring; it moves only the column, never the hero numeral. */
    private static final double FILL_OMEGA = Math.sqrt(420.0);
    private static final double FILL_ZETA = 0.82;

    /** Vertical slide-in distance while the page opens, in design units. */
    private static final double LIFT = 16.0;
    /** The font's em height in pixels at scale 1. */
    private static final double FONT_EM = 9.0;
    private static final double HERO_PX = 76.0;
    private static final double UNIT_PX = 26.0;
    private static final double LABEL_PX = 11.0;
    private static final double STATE_PX = 12.0;
    private static final double PILL_PX = 11.5;

    static final Identifier DISC = OukaMod.id("textures/gui/stellar/disc.png");
    static final Identifier CORONA = OukaMod.id("textures/gui/stellar/corona.png");
    static final Identifier GLYPH = OukaMod.id("textures/gui/stellar/glyph.png");
    private static final int DISC_SIZE = 128;
    private static final int CORONA_SIZE = 256;
    private static final int GLYPH_SIZE = 64;

    private static final int SECONDARY = -7960949;
    private static final int PILL_TEXT = -3684404;
    private static final int DOT_LIT = -3902;
    private static final int DOT_COLD = -12040116;
    private static final int DOT_GLOW = 1728045194;
    private static final int TILE_FILL = 352321535;
    private static final int TILE_RIM_LIT = 1308622847;
    private static final int TILE_RIM_SHADE = 352321535;
    private static final int[] FILL_STOPS = {-1040, -6232, -669862, -4617682};
    private static final float[] FILL_AT = {0.0F, 0.2F, 0.6F, 1.0F};
    private static final int FILL_GLOW = 1509937786;
    private static final int GLYPH_COLOUR = -218103809;
    private static final int PILL_FILL = 268435455;
    private static final int PILL_LIGHT = 620756991;
    private static final int SUN_GREY = -7434605;
    private static final int SUN_CORONA = -7520;

    private static final double TEXT_X_DESIGN = 186.0;
    private static final double LABEL_Y_DESIGN = 44.0;
    private static final double HERO_Y_DESIGN = 64.0;
    private static final double STATE_Y_DESIGN = 160.0;
    private static final double PILL_Y1_DESIGN = 214.0;
    private static final double PILL_Y2_DESIGN = 250.0;

    public interface Words {
        /** The hero readout: a number and its unit, separated by a space. */
        String hero(double gigawatts);

        /** The limit pill's text. */
        String limit(double gigawatts);
    }

    private final Words words;

    private final String heroCaption;
    private final String labelUpper;

    /** Phase, ignition, fuel. */
    private final String[] details = {"", "", ""};
    private String stateLine = "";

    private double outputGigawatts;  // observed — drives the hero and the sun
    private double value;            // the held target — drives the fill
    private boolean dragging;

    private final Spring heroSpring = new Spring(0.0, 14.0, 1.0);   // critically damped, never overshoots
    private final Spring fillSpring = new Spring(0.0, FILL_OMEGA, FILL_ZETA);
    private boolean primed;

    private double clock;
    private double fade;

    // ── Cached numeral splits — only re-derived when the rounded value changes ──────────────────────

    private long heroKey = Long.MIN_VALUE;
    private String heroNumber = "";
    private String heroUnit = "";

    private long limitKey = Long.MIN_VALUE;
    private String limitText = "";

    /** The geometry for the surface being rendered; built lazily. */
    private StellarLayout geo;

    public StellarPage(Words words, String heroCaption) {
        super(1);   // channel 0: output limit
        this.words = words;
        this.heroCaption = heroCaption;
        // The caption never changes, so it is uppercased once here rather than every frame.
        this.labelUpper = heroCaption.toUpperCase(Locale.ROOT);
    }

    @Override
    public String title() {
        return heroCaption;
    }

    /** Recompute the geometry when there is none yet or the surface size changed. */
    @Override
    public void layout(int w, int h) {
        if (geo == null || w != this.width || h != this.height) {
            geo = StellarLayout.of(w, h);
        }
        super.layout(w, h);
    }

    /** {@link #geo}, guarded — a render against a surface that was never laid out still gets a layout. */
    private StellarLayout geo() {
        if (geo == null) {
            geo = StellarLayout.of(Math.max(1, width), Math.max(1, height));
        }
        return geo;
    }

    public void setOpen(double progress) {
        this.fade = Math.clamp(progress, 0, 1);
    }

    public void setOutput(double gigawatts) {
        this.outputGigawatts = gigawatts;
    }

    public void setDetails(String phase, String ignition, String fuel) {
        details[0] = phase;
        details[1] = ignition;
        details[2] = fuel;
        if (ignition.isEmpty()) {
            stateLine = phase;
        } else {
            stateLine = phase + " \u00b7 " + ignition;
        }
    }

    /** A write was echoed back — stop waiting for it. */
    public void acceptEcho(int permille) {
        // Only the exact ‰ value most recently committed clears the wait; an echo of any other
        // value leaves it pending.
        if (pending >= 0 && permille == pending) {
            pending = -1;
        }
    }

    public boolean awaitingEcho() {
        // A write stays awaited for at most ECHO_TIMEOUT seconds of clamped frame time, so an echo
        // that never arrives stops blocking after about a second.
        return pending >= 0 && pendingAge < ECHO_TIMEOUT;
    }

    private int pending = -1;
    private double pendingAge;

    /** Incoming limit values retarget the fill, except while the player is dragging it. */
    @Override
    public void setInput(int key, double received) {
        super.setInput(key, received);
        // While dragging, the player's held value wins over incoming channel values, so the fill
        // does not jump back under the finger.
        if (key == KEY_LIMIT && !dragging) {
            value = StellarScale.gigawatts(received);
        }
    }

    @Override
    public void press(double x, double y) {
        StellarLayout geo = geo();
        if (x >= geo.tileX() && x <= geo.tileX() + geo.tileW()
                && y >= geo.tileTop() && y <= geo.tileBottom()) {
            dragging = true;
            value = StellarLayout.snapGw(geo.fractionAt(y), StellarScale.NAMEPLATE_GW);   // just retargets — never commits
        }
    }

    @Override
    public void drag(double x, double y) {
        if (dragging) {
            value = StellarLayout.snapGw(geo().fractionAt(y), StellarScale.NAMEPLATE_GW);
        }
    }

    @Override
    public void release() {
        if (dragging) {
            dragging = false;
            // The value is committed once, on release, as its ‰ of the nameplate; press and drag
            // only move the local target.
            commit(KEY_LIMIT, commitValue(value));
        }
    }

    private double commitValue(double shown) {
        // The commit is rounded to whole ‰, so the echo can differ from the snapped gigawatt
        // value; pending stores the ‰ that acceptEcho compares against.
        int permille = StellarScale.permille(shown);
        pending = permille;
        pendingAge = 0;
        return permille;
    }

    // ── Render ──────────────────────────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt) {
        // Clamping the frame step to 0.05 s keeps the springs stable after a stall and caps how
        // fast the echo timeout can run out.
        double step = Math.min(dt, 0.05);
        if (pending >= 0) {
            pendingAge += step;
        }
        clock += step;

        double nameplate = StellarScale.NAMEPLATE_GW;
        double fillTarget = Math.clamp(value / nameplate, 0, 1);   // already snapped to the step
        heroSpring.setTarget(outputGigawatts);
        fillSpring.setTarget(fillTarget);
        // The jump comes after setTarget and before the first step, so both springs start exactly
        // on their targets.
        if (!primed) {
            // First frame: start at rest on the targets instead of sweeping up from zero.
            heroSpring.jumpTo(outputGigawatts);
            fillSpring.jumpTo(fillTarget);
            primed = true;
        }
        heroSpring.step(step);
        fillSpring.step(step);

        // The hero reads the sprung output while the limit pill reads the held value directly, so
        // the pill never animates.
        refreshHero(heroSpring.position());
        refreshLimit(value);

        StellarLayout geo = geo();
        double m = geo.unit();
        double a = fade;

        g.pose().pushMatrix();
        // At fade 0 the page sits LIFT design units lower and rises to rest at fade 1; for
        // example, at fade 0.5 and unit 2 the offset is 16 pixels.
        g.pose().translate(0, (float) ((1 - a) * LIFT * m));

        int px0 = geo.panelX(), py0 = geo.panelY();
        int px1 = px0 + geo.panelW(), py1 = py0 + geo.panelH();

        GlassPanel.shadows(g, px0, py0, px1, py1, m, a);
        GlassPanel.body(g, px0, py0, px1, py1, geo.panelR(), a);
        drawTile(g, geo, a);
        drawHero(g, geo, a);
        drawState(g, geo, a);
        drawPill(g, geo, geo.panelX(TEXT_X_DESIGN), geo.panelY(PILL_Y1_DESIGN), limitText, a);
        drawPill(g, geo, geo.panelX(TEXT_X_DESIGN), geo.panelY(PILL_Y2_DESIGN), details[2], a);
        drawSun(g, geo, a);
        g.pose().popMatrix();
    }

    // ── Tile — the fill column the player drags ─────────────────────────────────────────────────────

    private void drawTile(GuiGraphicsExtractor g, StellarLayout geo, double a) {
        int x0 = geo.tileX(), y0 = geo.tileTop(), x1 = x0 + geo.tileW(), y1 = geo.tileBottom();
        int r = geo.tileR();

        // Tile body: translucent glass over the panel.
        Squircle.fill(g, x0, y0, x1, y1, r, GlassPanel.scaleAlpha(TILE_FILL, a));

        // The underdamped fill spring can overshoot past 0 or 1, so its position is clamped before
        // it becomes pixels.
        double frac = Math.clamp(fillSpring.position(), 0, 1);
        // The level is measured up from the tile's bottom; for example, a fraction of 0.5 on a
        // 280-pixel tile gives y1 minus 140.
        int level = y1 - (int) Math.round(frac * geo.tileH());   // top edge of the column

        // At a zero level the gradient and the corona are skipped entirely, so an empty tile shows
        // no glow.
        if (level < y1) {
            // The gradient runs across the whole tile and is shown from the level down, with a corona
            // centred on the level so the fill looks lit.
            GlassPanel.gradientRows(g, x0, y0, x1, y1, r, level, FILL_STOPS, FILL_AT, y0, y1, a);
            OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, geo.tileCentreX(), level,
                    2.2 * geo.tileW(), GlassPanel.scaleAlpha(FILL_GLOW, a));
        }

        Squircle.rim(g, x0, y0, x1, y1, r,
                GlassPanel.scaleAlpha(TILE_RIM_LIT, a),
                GlassPanel.scaleAlpha(TILE_RIM_SHADE, a));

        // Sun glyph near the foot of the tile.
        int s = geo.len(34);
        OrreryImage.blit(g, GLYPH, GLYPH_SIZE, geo.tileCentreX() - s / 2, y1 - geo.len(26) - s, s, s,
                GlassPanel.scaleAlpha(GLYPH_COLOUR, a));
    }

    // ── Hero readout ────────────────────────────────────────────────────────────────────────────────

    private void drawHero(GuiGraphicsExtractor g, StellarLayout geo, double a) {
        int x = geo.panelX(TEXT_X_DESIGN);
        double m = geo.unit();

        drawText(g, labelUpper, x, geo.panelY(LABEL_Y_DESIGN), LABEL_PX / FONT_EM * m,
                GlassPanel.scaleAlpha(SECONDARY, a));

        int heroY = geo.panelY(HERO_Y_DESIGN);
        double heroScale = HERO_PX / FONT_EM * m;
        String numerals = heroNumber;
        int numW = GlassPanel.metalNumber(g, numerals, x, heroY, geo.len(2), heroScale, a);

        // The unit shares the numeral's baseline, 7 em-pixels below each glyph's top.
        double unitScale = UNIT_PX / FONT_EM * m;
        // Both texts put their baseline 7 em-pixels below the top, so subtracting the two scaled
        // offsets lines the unit's baseline up with the numeral's.
        int unitY = heroY + (int) Math.round(7.0 * heroScale) - (int) Math.round(7.0 * unitScale);
        drawText(g, heroUnit, x + numW + geo.len(3), unitY, unitScale,
                GlassPanel.scaleAlpha(SECONDARY, a));
    }

    // ── State line and its status dot ───────────────────────────────────────────────────────────────

    private void drawState(GuiGraphicsExtractor g, StellarLayout geo, double a) {
        double m = geo.unit();
        double stateScale = STATE_PX / FONT_EM * m;
        int y = geo.panelY(STATE_Y_DESIGN);

        // Lit while the machine outputs anything, with a soft glow; cold grey otherwise.
        int x = geo.panelX(TEXT_X_DESIGN);
        int d = geo.len(7);
        int dx = x + d / 2, dy = y + (int) Math.round(3.5 * stateScale);
        // Outputs below 0.5 GW round to 0 on the hero, so the dot turns lit only at the first
        // value that reads as non-zero.
        boolean live = outputGigawatts >= 0.5;
        if (live) {
            OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, dx, dy, 4.0 * d,
                    GlassPanel.scaleAlpha(DOT_GLOW, a));
        }
        AntiAliasedShapes.disc(g, dx, dy, d / 2.0, GlassPanel.scaleAlpha(live ? DOT_LIT : DOT_COLD, a));

        // The scissor clips a long state line 20 design units short of the panel's right edge.
        g.enableScissor(x, y - geo.len(2), geo.panelX() + geo.panelW() - geo.len(20), y + geo.len(18));
        drawText(g, stateLine, x + geo.len(14), y, stateScale, GlassPanel.scaleAlpha(PILL_TEXT, a));
        g.disableScissor();
    }

    // ── Glass capsules ──────────────────────────────────────────────────────────────────────────────

    private void drawPill(GuiGraphicsExtractor g, StellarLayout geo, int x, int y, String text, double a) {
        // An empty string draws no capsule, so a blank fuel detail hides its pill.
        if (text.isEmpty()) {
            return;
        }
        int h = geo.len(28.0);
        double pillScale = PILL_PX / FONT_EM * geo.unit();
        Font font = font();
        int w = Math.round(font.width(OrreryText.cached(text)) * (float) pillScale) + geo.len(22);
        GlassPanel.pill(g, x, y, x + w, y + h, h / 2,
                GlassPanel.scaleAlpha(PILL_FILL, a), GlassPanel.scaleAlpha(PILL_LIGHT, a));
        // Centres the text's 7 em-pixel body inside the capsule height.
        int ty = y + (h - (int) Math.round(7.0 * pillScale)) / 2;
        drawText(g, text, x + geo.len(11), ty, pillScale, GlassPanel.scaleAlpha(PILL_TEXT, a));
    }

    // ── The sun emblem ──────────────────────────────────────────────────────────────────────────────

    /**
     * The Sun: a billboard that brightens with the machine's observed share of its nameplate, with a
     * faint corona around it. Both swell gently with the page clock.
     */
    private void drawSun(GuiGraphicsExtractor g, StellarLayout geo, double a) {
        double share = Math.clamp(outputGigawatts / StellarScale.NAMEPLATE_GW, 0, 1);

        // The page clock is the only moving input: two incommensurate phases (about 0.33 Hz and
        // 0.84 Hz) sum into an irregular swell.
        double t = clock;
        // With 2.1 and 5.3 rad/s the swell varies the size by up to about ±5%.
        double breath = 1.0 + 0.035 * Math.sin(2.1 * t) + 0.015 * Math.sin(5.3 * t);
        // The 0.6 exponent lifts low shares, so half the nameplate already gives about 0.72 of
        // full brightness.
        double bloom = 0.18 + 0.82 * Math.pow(share, 0.6);   // dim at rest, brightest at the nameplate

        double basePx = 44.0 * geo.unit();
        double drawPx = basePx * breath;
        int cx = geo.panelX(448.0);
        int cy = geo.panelY(56.0);

        OrreryImage.blitCentred(g, CORONA, CORONA_SIZE, cx, cy, 2.2 * drawPx,
                GlassPanel.scaleAlpha(SUN_CORONA, bloom * 0.55 * a));
        // The disc, ramping from grey toward white with the share.
        double hot = 0.3 + 0.7 * share;
        int sunColour = GlassPanel.lerp(SUN_GREY, 0xFFFFFFFF, hot);
        OrreryImage.blitCentred(g, DISC, DISC_SIZE, cx, cy, drawPx,
                GlassPanel.scaleAlpha(sunColour, bloom * a));
    }

    // ── Text ────────────────────────────────────────────────────────────────────────────────────────

    /** Small UI text through {@link GlassPanel#text}; {@code size} is the scale against the 9px em. */
    private static void drawText(GuiGraphicsExtractor g, String s, int x, int y, double size, int argb) {
        GlassPanel.text(g, s, x, y, size, argb);
    }

    /** Display text through {@link GlassPanel#display}. */
    private static void drawDisplay(GuiGraphicsExtractor g, String s, int x, int y, double size, int argb) {
        GlassPanel.display(g, s, x, y, size, argb);
    }

    private static Font font() {
        return Minecraft.getInstance().font;
    }

    private void refreshHero(double shown) {
        // Re-phrasing happens only when the rounded gigawatt value changes, which keeps string
        // building out of most frames.
        long key = Math.round(shown);
        if (key != heroKey) {
            heroKey = key;
            // Text without a space becomes the number with an empty unit.
            String[] split = StellarLayout.splitUnit(words.hero(key));
            heroNumber = split[0];
            heroUnit = split[1];
        }
    }

    private void refreshLimit(double shown) {
        long key = Math.round(shown);
        if (key != limitKey) {
            limitKey = key;
            limitText = words.limit(key);
        }
    }

    /**
     * Where the numeral occupies screen space — at least as wide as three of the widest digits, so
     * the box does not shrink with a short reading.
     *
     * @return {@code {x0, y0, x1, y1}}
     */
    public int[] heroBox() {
        StellarLayout geo = geo();
        double heroScale = HERO_PX / FONT_EM * geo.unit();
        int x = geo.panelX(TEXT_X_DESIGN);
        int y = geo.panelY(HERO_Y_DESIGN);
        // Measuring "888" as a floor keeps the box from shrinking when the reading has fewer
        // digits.
        int numW = Math.max(Math.round(font().width(OrreryText.cachedDisplay(heroNumber)) * (float) heroScale),
                Math.round(font().width(OrreryText.cachedDisplay("888")) * (float) heroScale));
        return new int[]{x - 4, y - 8, x + numW + 8, y + (int) Math.round(FONT_EM * heroScale) + 8};
    }

    /** The handle position for a fill fraction: {@code {x, y}}. */
    public int[] sliderSpot(double t) {
        return geo().sliderSpot(t);
    }
}
