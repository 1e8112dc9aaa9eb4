package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.heavy.resonance.ResonanceKind;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The deposit monitor, opened from either deposit machine. It shows the machine at a glance —
 * how full its output is, and whether it is running or why not — and it never opens the
 * machine's guts. It is readable, not a cockpit.
 *
 * <p>The orrery ring is the fill, the bloom behind it is the activity, and the percentage sits
 * on a band of metal at the centre, because that number is the thing a Commander came to read.
 * The accent colour is the only thing that differs between the two deposits.</p>
 *
 * <p>Everything the screen shows is handed to it by {@link #setServer}; the words come from
 * {@link Words}.</p>
 */
public final class ResonancePage extends MachinePage {

    /**
     * The 854×480 frame the panel is laid out in. The measurements below are in frame pixels and
     * are scaled by the frame's scale, which keeps the panel a 500×340 box at every window shape.
     */
    private static final int FRAME_W = 854;
    private static final int FRAME_H = 480;
    private static final double PANEL_X = 177, PANEL_Y = 70;
    private static final double PANEL_W = 500, PANEL_H = 340;
    private static final double PANEL_R = 44;
    private static final double CENTRE_X = 250, CENTRE_Y = 160, RING_R = 86, RING_WIDTH = 7;
    private static final double TITLE_Y = 52;
    private static final double STATE_Y = 282;
    private static final double RATE_Y = 306;
    /** How far the panel starts below its seat in frame pixels, eased to zero with the fade. */
    private static final double LIFT = 16;
    /** The font's glyph height; text sizes below are in frame pixels and divided by it to get a scale. */
    private static final double FONT_EM = 9;
    private static final double HERO_PX = 56;
    private static final double UNIT_PX = 16;
    private static final double TITLE_PX = 13;
    private static final double STATE_PX = 12.5;
    private static final double RATE_PX = 11;

    /** The glow behind the ring, and how hard it plays: a mark of gentle life, not a flourish. */
    private static final int CORONA_SIZE = 256;
    private static final double GLOW_SCALE = 2.6;
    private static final double GLOW_ALPHA = 0.50;
    private static final double BREATH_RATE = 1.6;
    private static final double BREATH_LOW = 0.7;
    private static final double TAU = Math.PI * 2;

    private static final int TITLE = 0xFFF5F5F7;
    private static final int HERO_UNIT = 0xFF86868B;
    private static final int SECONDARY = 0xFF86868B;
    private static final int TEXT = 0xFFC7C7CC;
    private static final int TRACK = 0x14FFFFFF;

    /** The two accents, one per deposit machine. */
    private static final int ECHO_ACCENT = 0xFFB98CFF;
    private static final int HE3_ACCENT = 0xFF9FECF8;

    /** The fill chases its target like string under tension, so a tick arrives rather than snaps. */
    private static final double RING_OMEGA = 14, RING_ZETA = 1;
    /** The bloom eases in itself too, so a start reads as the machine waking rather than a bulb striking. */
    private static final double GLOW_OMEGA = 4, GLOW_ZETA = 1;

    /** Words for the screen, supplied by its host. */
    public interface Words {
        String machine(ResonanceKind kind);

        String status(ResonanceStatus.Line line);

        /** The rate line for the deposit. */
        String rate(ResonanceKind kind);
    }

    private final ResonanceKind kind;
    private final Words words;
    private final int accent;
    private final String machineName;
    private final String rateText;

    /** The picture's progress: 0 fully before the open, 1 settled. Drives both the motion and the alpha. */
    private double fade;
    private boolean primed;

    private int permille;
    private boolean formed;
    private boolean stalled;
    private boolean outputFull;
    private boolean powered;

    private final Spring ring = new Spring(0, RING_OMEGA, RING_ZETA);
    private final Spring glow = new Spring(0, GLOW_OMEGA, GLOW_ZETA);

    /** The glow's breathing phase. */
    private double phase;

    /**
     * The two strings the frame would otherwise rebuild every frame. The percentage text is
     * rebuilt only when the percentage changes, and the status line only when the status does.
     */
    private int percentValue = -1;
    private String percentText = "";
    private ResonanceStatus.Line statusKey;
    private String statusText = "";

    public ResonancePage(final ResonanceKind kind, final Words words) {
        // This page has no inputs to read back, unlike PlainPage, which passes 1.
        super(0);
        this.kind = kind;
        this.words = words;
        // Any kind other than the echo excavator takes the Helium-3 accent.
        this.accent = kind == ResonanceKind.ECHO_EXCAVATOR ? ECHO_ACCENT : HE3_ACCENT;
        // The machine name and the rate text are fetched once here, because neither depends on
        // server state.
        this.machineName = words.machine(kind);
        this.rateText = words.rate(kind);
    }

    @Override
    public String title() {
        return kind == ResonanceKind.ECHO_EXCAVATOR ? "Echo Resonance Excavator" : "Helium-3 Regolith Refinery";
    }

    /** How far the reveal has run, so the page can ease in with the others instead of popping. */
    public void setOpen(final double progress) {
        this.fade = Math.clamp(progress, 0.0, 1.0);
    }

    /** Adopt the server's view of the machine; the screen never asks for it. */
    public void setServer(final int permille, final boolean formed, final boolean stalled, final boolean outputFull, final boolean powered) {
        // Values are stored as received; out-of-range permille is clamped only where it is drawn.
        this.permille = permille;
        this.formed = formed;
        this.stalled = stalled;
        this.outputFull = outputFull;
        this.powered = powered;
    }

    public ResonanceKind kind() { return kind; }

    public ResonanceStatus.Line line() {
        return ResonanceStatus.line(formed, stalled, outputFull, powered);
    }

    /** The one status line, exactly as the Commander reads it — and as a test reads it. */
    public String statusLine() {
        return words.status(line());
    }

    /** The percentage, exactly as drawn. */
    public int shownPercent() {
        return ResonanceStatus.percent(permille);
    }

    /** There is nothing to touch and nothing it opens: the guts of a machine are not in this page. */
    @Override public void press(final double x, final double y) { }
    @Override public void drag(final double x, final double y) { }
    @Override public void release() { }

    @Override
    public void render(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final double dt) {
        // A negative dt is treated as zero, and a long frame is capped at 0.05 seconds.
        final double step = Math.clamp(dt, 0.0, 0.05);
        // The frame is scaled uniformly to fit the tighter dimension; for a 1708×720 window u is
        // 1.5, limited by height, and the frame is centred with side margins.
        final double u = Math.min(width / (double) FRAME_W, height / (double) FRAME_H);
        final double f = fade;

        final ResonanceStatus.Line line = line();
        final boolean running = line == ResonanceStatus.Line.RUNNING;
        final double target = Math.clamp(permille / 1000.0, 0.0, 1.0);
        final double glowTarget = running ? 1.0 : 0.0;
        // Priming happens here, not in the constructor, because the server state that sets the
        // targets arrives after construction.
        if (!primed) {
            // The first frame has no past to ease from, so it is placed rather than developed:
            // everything is settled and only the forward motion is earned.
            ring.jumpTo(target);
            glow.jumpTo(glowTarget);
            primed = true;
        }
        ring.setTarget(target);
        ring.step(step);
        glow.setTarget(glowTarget);
        glow.step(step);
        phase += step * BREATH_RATE;
        // The phase is wrapped once per frame; a single step adds at most 0.08, so one subtraction
        // keeps it within a turn.
        if (phase > TAU) phase -= TAU;

        refreshTexts(line);

        final double frameX = (width - FRAME_W * u) / 2;
        final double frameY = (height - FRAME_H * u) / 2;
        final double px0 = frameX + PANEL_X * u;
        final double py0 = frameY + PANEL_Y * u;
        final double px1 = px0 + PANEL_W * u;
        final double py1 = py0 + PANEL_H * u;
        final double cx = px0 + CENTRE_X * u;
        final double cy = py0 + CENTRE_Y * u;

        g.pose().pushMatrix();
        // The lift shrinks to zero as the fade reaches 1, so the panel rises 16 frame pixels into
        // its seat while it appears.
        g.pose().translate(0, (float) ((1.0 - f) * LIFT * u));

        GlassPanel.shadows(g, (int) Math.round(px0), (int) Math.round(py0), (int) Math.round(px1), (int) Math.round(py1), u, f);
        GlassPanel.body(g, (int) Math.round(px0), (int) Math.round(py0), (int) Math.round(px1), (int) Math.round(py1),
                (int) Math.round(PANEL_R * u), f);

        drawGlow(g, cx, cy, u, f);
        drawRing(g, cx, cy, u, f);
        drawTitle(g, px0, py0, u, f);
        drawHero(g, cx, cy, u, f);
        // The status line takes the accent only while the machine is running.
        drawLine(g, px0, py0, u, f, STATE_Y, STATE_PX, statusText, running ? accent : TEXT);
        drawLine(g, px0, py0, u, f, RATE_Y, RATE_PX, rateText, SECONDARY);
        g.pose().popMatrix();
    }

    /** Reword only what changed. */
    private void refreshTexts(final ResonanceStatus.Line line) {
        final int percent = shownPercent();
        if (percent != percentValue) {
            percentValue = percent;
            percentText = Integer.toString(percent);
        }
        // The status text is rebuilt only when the status changes; statusKey starts as null, so
        // the first frame always fills it.
        if (line != statusKey) {
            statusKey = line;
            statusText = words.status(line);
        }
    }

    /** The machine's life behind the mark, dim and soft, breathing while it runs and gone when it stops. */
    private void drawGlow(final GuiGraphicsExtractor g, final double cx, final double cy, final double u, final double f) {
        final double on = glow.position();
        // Below this level the bloom would be invisible, so nothing is drawn at all.
        if (on <= 0.004) return;
        // The breath is gentle and bounded, so the light is restful to leave on.
        final double breath = BREATH_LOW + (1.0 - BREATH_LOW) * (0.5 + 0.5 * Math.sin(phase));
        OrreryImage.blitCentred(g, SunV2Page.CORONA, CORONA_SIZE,
                cx, cy, RING_R * u * GLOW_SCALE,
                GlassPanel.scaleAlpha(accent, f * on * breath * GLOW_ALPHA));
    }

    /** The progress ring: a faint full track under the fill, grown clockwise from twelve o'clock. */
    private void drawRing(final GuiGraphicsExtractor g, final double cx, final double cy, final double u, final double f) {
        final double r = RING_R * u;
        final double w = RING_WIDTH * u;
        final double start = -Math.PI / 2;
        // The full faint track is drawn first so the accent fill lays over it.
        AntiAliasedShapes.arc(g, cx, cy, r, 0, TAU, w, GlassPanel.scaleAlpha(TRACK, f));
        // The spring can overshoot its target, so the fill is clamped to a full ring at most.
        final double p = Math.clamp(ring.position(), 0.0, 1.0);
        AntiAliasedShapes.arc(g, cx, cy, r, start, TAU * p, w, GlassPanel.scaleAlpha(accent, f));
    }

    private void drawTitle(final GuiGraphicsExtractor g, final double px0, final double py0, final double u, final double f) {
        final double ts = TITLE_PX / FONT_EM * u;
        final int w = GlassPanel.textWidth(machineName, ts);
        final int x = (int) Math.round(px0 + PANEL_W * u / 2) - w / 2;
        final int y = (int) Math.round(py0 + TITLE_Y * u);
        GlassPanel.text(g, machineName, x, y, ts, GlassPanel.scaleAlpha(TITLE, f));
    }

    /** The percentage on its band of metal, with a smaller % after it in the hierarchy of the thing. */
    private void drawHero(final GuiGraphicsExtractor g, final double cx, final double cy, final double u, final double f) {
        // Dividing by 9, the font's glyph height, turns frame-pixel sizes into text scales; a
        // 56-pixel hero at u = 1 is scale about 6.2.
        final double hs = HERO_PX / 9.0 * u;
        final double us = UNIT_PX / 9.0 * u;

        // Measured in the face the plaque is drawn in, so the unit sits a true gap after the number.
        final int numberW = Math.round(GlassPanel.font().width(OrreryText.cachedDisplay(percentText)) * (float) hs);
        final int unitW = GlassPanel.textWidth("%", us);
        final int gap = (int) Math.round(3 * u);
        // The number, gap and % are centred as one group on the ring's centre.
        final int x = (int) Math.round(cx) - (numberW + gap + unitW) / 2;
        final int y = (int) Math.round(cy - HERO_PX / 2 * u);
        GlassPanel.metalNumber(g, percentText, x, y, (int) Math.round(2 * u), hs, f);

        // The % is dropped by 14 percent of the hero height so it sits lower beside the larger
        // digits.
        final int unitY = y + (int) Math.round(HERO_PX * u * 0.14);
        GlassPanel.text(g, "%", x + numberW + gap, unitY, us, GlassPanel.scaleAlpha(HERO_UNIT, f));
    }

    private void drawLine(final GuiGraphicsExtractor g, final double px0, final double py0, final double u,
                          final double f, final double at, final double px, final String s, final int colour) {
        final double ts = px / 9.0 * u;
        final int w = GlassPanel.textWidth(s, ts);
        final int x = (int) Math.round(px0 + PANEL_W * u / 2) - w / 2;
        final int y = (int) Math.round(py0 + at * u);
        GlassPanel.text(g, s, x, y, ts, GlassPanel.scaleAlpha(colour, f));
    }
}
