package com.ralvivio.v1.client.ui.orrery;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Combined-cycle {@link MachinePage}: a {@code 500x340} glass panel with the machine
 * name as title, a big one-decimal MW hero and two centred status lines. Around the
 * hero sits a {@link Spring}-eased arc whose angle is the level, with a slowly
 * breathing glow behind it while the machine runs, both drawn with the {@link AntiAliasedShapes}
 * stroker.
 *
 * <p>The page is display-only: it shows the per-unit level, the run state and the
 * fuel time handed in by {@link #setServer}.
 */
public final class CombinedCycleTurbinePage extends MachinePage
{
    /** Design frame the layout is laid out in, scaled to fit the canvas. */
    private static final int FRAME_W = 854;
    private static final int FRAME_H = 480;

    private static final double PANEL_X = 177;
    private static final double PANEL_Y = 70;
    private static final double PANEL_W = 500;
    private static final double PANEL_H = 340;
    private static final double PANEL_R = 44;

    /** Positions in design pixels relative to the panel's top-left corner. */
    private static final double CENTRE_X = 250;
    private static final double CENTRE_Y = 160;
    private static final double RING_R = 86;
    private static final double RING_WIDTH = 7;
    private static final double TITLE_Y = 52;
    private static final double STATE_Y = 282;
    private static final double FUEL_Y = 306;

    /** How far the panel rises, in design pixels, while it opens. */
    private static final double LIFT = 16;

    /** Pixels per em of the Minecraft font; text sizes below are divided by it. */
    private static final double FONT_EM = 9.0;
    /** Text sizes in design pixels. */
    private static final double HERO_PX = 40;
    private static final double UNIT_PX = 13;
    private static final double TITLE_PX = 13;
    private static final double STATE_PX = 12.5;
    private static final double FUEL_PX = 11;

    /** Texture size of the corona sprite used for the glow. */
    private static final int CORONA_SIZE = 256;
    /** Glow quad size relative to the ring radius. */
    private static final double GLOW_SCALE = 2.6;
    /** Peak opacity of the glow sprite. */
    private static final double GLOW_ALPHA = 0.50;
    /** The glow's breathing rate in rad/s. */
    private static final double BREATH_RATE = 1.6;
    /** Alpha floor of the breath, so the glow never dims fully. */
    private static final double BREATH_LOW = 0.7;

    private static final double TAU = Math.PI * 2.0;

    // --- Palette ---------------------------------------------------------------------------------

    private static final int TITLE = 0xFFF5F5F7;   // Near-white title
    private static final int HERO_UNIT = 0xFF86868B;   // Grey, the quiet unit under the number
    private static final int SECONDARY = 0xFF86868B;   // Grey, the calm supporting read
    private static final int TEXT = 0xFFC7C7CC;   // Silver text
    private static final int TRACK = 0x14FFFFFF;   // the faint track under the ring
    private static final int ACCENT = 0xFFF2963B;   // Amber, the heart of the page

    // --- Spring work -------------------------------------------------------

    /**
     * The arc chases the level with a critically damped spring at 14 rad/s; the glow
     * follows the run state with a slower one at 4 rad/s.
     */
    private static final double RING_OMEGA = 14;
    private static final double RING_ZETA = 1.0;
    private static final double GLOW_OMEGA = 4;
    private static final double GLOW_ZETA = 1.0;

    private static final int PERMILLE_FULL = 1000;

    /**
     * The page's localized strings, handed in by the screen.
     */
    public interface Words
    {
        /** The machine name, shown as the panel title. */
        String machine();

        /**
         * @param line the status to word
         */
        String status(Line line);

        /**
         * @param seconds seconds of fuel left
         */
        String fuel(int seconds);
    }

    /** The combined-cycle status line. */
    public enum Line
    {
        /** The machine is running. */
        RUNNING,
        /** The machine is waiting for fuel. */
        WAITING_FOR_FUEL,
        /** The machine is idle. */
        IDLE
    }

    private final Words words;
    /** The machine name, drawn as the panel title. */
    private final String machineName;

    /** Open progress {@code 0..1}; fades the panel and lifts it over {@link #LIFT}. */
    private double open;

    /** The per-unit level this page surfaces, in permille. */
    private int turbineEfficiency;

    /** The current run's status line. */
    private Line line = Line.IDLE;

    /** Seconds of fuel left. */
    private int fuelSeconds = -1;

    /** The arc fill: {@link #turbineEfficiency} eased. */
    private final Spring ring = new Spring(0, RING_OMEGA, RING_ZETA);

    /** The glow's presence: fades in while running, out when it stops. */
    private final Spring glow = new Spring(0, GLOW_OMEGA, GLOW_ZETA);

    private boolean started;

    /** Breathing phase, radians; wraps so it never grows. */
    private double phase;

    // --- Dynamic text, formatted only when reads change ---------------------------------------

    private int heroValue = -1;
    private String heroText = "";
    private Line statusKey;
    private String statusText = "";
    private int fuelKey = Integer.MIN_VALUE;
    private String fuelText = "";

    public CombinedCycleTurbinePage(Words words)
    {
        super(0);
        this.words = words;
        this.machineName = words.machine();
    }

    @Override public String title() { return "Combined-Cycle Gas Turbine"; }

    public void setOpen(double progress)
    {
        open = Math.clamp(progress, 0.0, 1.0);
    }

    /**
     * Apply a server snapshot. Smoothing lives in the springs, so this only swaps
     * the targets the arc and the glow chase.
     *
     * @param permille per-unit level, thousandths ({@code 0..1000})
     * @param line     the run's status
     * @param fuelS    seconds of fuel left
     */
    public void setServer(int permille, Line line, int fuelS)
    {
        // Out-of-range snapshots are pinned to 0..1000 here, so the ring target and the hero text
        // never see a negative or over-full level.
        this.turbineEfficiency = Math.clamp(permille, 0, PERMILLE_FULL);
        this.line = line;
        this.fuelSeconds = fuelS;
    }

    /** The hero value in tenths of a megawatt. */
    public int shownTenthsOfMegawatt()
    {
        // Returns the stored permille unchanged, so the same integer is read as tenths of a
        // megawatt: 1000 shows as 100.0.
        return turbineEfficiency;
    }

    public Line line() { return line; }

    public String statusLine() { return words.status(line); }

    public String fuelLine() { return words.fuel(fuelSeconds); }

    @Override
    public void press(double sx, double sy)
    {
        // Display-only: there is nothing to press.
    }

    @Override
    public void drag(double sx, double sy)
    {
    }

    @Override
    public void release()
    {
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt)
    {
        // Caps a frame's time step at 50 ms so a stall or a paused frame cannot throw the springs
        // or the breath phase far in one step; negative dt becomes zero.
        double step = Math.clamp(dt, 0.0, 0.05);
        // Uniform scale that fits the 854x480 frame inside the canvas, e.g. a 1708x1200 canvas
        // gives min(2.0, 2.5) = 2.0, leaving vertical bars.
        double s = Math.min(width / (double) FRAME_W, height / (double) FRAME_H);
        double vis = open;

        boolean run = line == Line.RUNNING;

        // Both the arc and the glow snap to the true reading on the very first frame, then ease.
        double ringTarget = turbineEfficiency / (double) PERMILLE_FULL;
        double glowTarget = run ? 1.0 : 0.0;
        // On the first frame both springs jump to their targets, so an opening page does not sweep
        // the arc up from zero.
        if (!started)
        {
            ring.jumpTo(ringTarget);
            glow.jumpTo(glowTarget);
            started = true;
        }
        ring.setTarget(ringTarget);
        ring.step(step);
        glow.setTarget(glowTarget);
        glow.step(step);

        phase += step * BREATH_RATE;
        // A single subtraction is enough because the capped step advances the phase by at most
        // 0.08 rad per frame.
        if (phase > TAU) phase -= TAU;

        refreshTexts();

        // Map the fixed 854x480 frame onto the canvas and scale every rect and corner radius with it.
        double fx = (width - FRAME_W * s) / 2.0;
        double fy = (height - FRAME_H * s) / 2.0;
        double px0 = fx + PANEL_X * s;
        double py0 = fy + PANEL_Y * s;
        double px1 = px0 + PANEL_W * s;
        double py1 = py0 + PANEL_H * s;
        double centreX = px0 + CENTRE_X * s;
        double centreY = py0 + CENTRE_Y * s;

        g.pose().pushMatrix();
        // Lift shrinks to zero as the page opens: at vis 0 the panel sits LIFT * s pixels lower,
        // at vis 1 in place.
        g.pose().translate(0.0F, (float) ((1.0 - vis) * LIFT * s));

        GlassPanel.shadows(g, (int) Math.round(px0), (int) Math.round(py0),
                           (int) Math.round(px1), (int) Math.round(py1), s, vis);
        GlassPanel.body(g, (int) Math.round(px0), (int) Math.round(py0),
                        (int) Math.round(px1), (int) Math.round(py1),
                        (int) Math.round(PANEL_R * s), vis);

        drawGlow(g, centreX, centreY, s, vis);
        drawRing(g, centreX, centreY, s, vis);

        drawTitle(g, px0, py0, s, vis);
        drawHero(g, centreX, centreY, s, vis);
        drawLine(g, px0, py0, s, vis, STATE_Y, STATE_PX, statusText, run ? ACCENT : TEXT);
        drawLine(g, px0, py0, s, vis, FUEL_Y, FUEL_PX, fuelText, SECONDARY);

        // Pops the matrix pushed for the lift so later drawing is not offset.
        g.pose().popMatrix();
    }

    // --- Text, formatted only when a read changes ------------------------------------------------

    private void refreshTexts()
    {
        // Reformats only when a read changes; the -1, null and MIN_VALUE start keys force a first
        // format on the first render.
        if (turbineEfficiency != heroValue)
        {
            // xx.x from permille, i.e. tenths of a megawatt.
            heroValue = turbineEfficiency;
            // Integer split of the stored value into whole and tenth digits, e.g. 734 gives "73.4"
            // and 5 gives "0.5"; it relies on the value being non-negative, which the clamp in
            // setServer ensures.
            heroText = (turbineEfficiency / 10) + "." + (turbineEfficiency % 10);
        }
        // statusKey starts null, so the first comparison always differs and the status is
        // formatted once.
        if (line != statusKey)
        {
            statusKey = line;
            statusText = words.status(line);
        }
        if (fuelSeconds != fuelKey)
        {
            fuelKey = fuelSeconds;
            fuelText = words.fuel(fuelSeconds);
        }
    }

    /**
     * The breathing glow behind the ring: the corona sprite scaled by {@link #GLOW_SCALE},
     * its alpha the breath times the {@link #glow} presence times the page's open fade.
     */
    private void drawGlow(GuiGraphicsExtractor g, double cx, double cy, double s, double vis)
    {
        double presence = glow.position();
        // Skips the sprite once the fading glow is nearly gone, below about one alpha step.
        if (presence <= 0.004) return;
        // Breath swings between BREATH_LOW and 1: sin at -1 gives 0.7, at +1 gives 1.0.
        double breath = BREATH_LOW + (1.0 - BREATH_LOW) * (0.5 + 0.5 * Math.sin(phase));
        OrreryImage.blitCentred(g, SunV2Page.CORONA, CORONA_SIZE, cx, cy,
                                RING_R * GLOW_SCALE * s,
                                GlassPanel.scaleAlpha(ACCENT, vis * presence * breath * GLOW_ALPHA));
    }

    /**
     * The gauge: a faint full ring as the track and an accent arc above it that grows
     * with the eased level in {@link #ring}.
     */
    private void drawRing(GuiGraphicsExtractor g, double cx, double cy, double s, double vis)
    {
        double r = RING_R * s;
        double width = RING_WIDTH * s;
        AntiAliasedShapes.arc(g, cx, cy, r, 0, TAU, width, GlassPanel.scaleAlpha(TRACK, vis));

        // The spring may overshoot or undershoot its target, so the fill is clamped before it
        // becomes an arc sweep.
        double fill = Math.clamp(ring.position(), 0.0, 1.0);
        // Starts at twelve o'clock.
        AntiAliasedShapes.arc(g, cx, cy, r, -Math.PI / 2.0, TAU * fill, width, GlassPanel.scaleAlpha(ACCENT, vis));
    }

    // --- Text -------------------------------------------------------------------------------------

    private void drawTitle(GuiGraphicsExtractor g, double px0, double py0, double s, double vis)
    {
        double scale = TITLE_PX / FONT_EM * s;
        int width = GlassPanel.textWidth(machineName, scale);
        int x = (int) Math.round(px0 + PANEL_W * s / 2.0) - width / 2;
        int y = (int) Math.round(py0 + TITLE_Y * s);
        GlassPanel.text(g, machineName, x, y, scale, GlassPanel.scaleAlpha(TITLE, vis));
    }

    private void drawHero(GuiGraphicsExtractor g, double cx, double cy, double s, double vis)
    {
        double heroScale = HERO_PX / FONT_EM * s;
        double unitScale = UNIT_PX / FONT_EM * s;

        // Centred on the ring: the number over a quiet unit.
        int numberW = Math.round((float) GlassPanel.font().width(OrreryText.cachedDisplay(heroText)) * (float) heroScale);
        int x = (int) Math.round(cx) - numberW / 2;
        // The number's top sits 20 design pixels above the ring centre, so number and unit
        // together straddle it.
        int y = (int) Math.round(cy - 20 * s);
        // Metallic number with a drop shadow offset by 2 design pixels.
        GlassPanel.metalNumber(g, heroText, x, y, (int) Math.round(2.0 * s), heroScale, vis);

        String unit = "MW";
        int unitWidth = GlassPanel.textWidth(unit, unitScale);
        int ux = (int) Math.round(cx) - unitWidth / 2;
        // The unit goes just under the number, at 0.98 of the hero's design size.
        int uy = y + (int) Math.round(HERO_PX * s * 0.98);
        GlassPanel.text(g, unit, ux, uy, unitScale, GlassPanel.scaleAlpha(HERO_UNIT, vis));
    }

    private void drawLine(GuiGraphicsExtractor g, double px0, double py0, double s, double vis,
                          double at, double px, String s2, int colour)
    {
        double scale = px / FONT_EM * s;
        int width = GlassPanel.textWidth(s2, scale);
        int x = (int) Math.round(px0 + PANEL_W * s / 2.0) - width / 2;
        int y = (int) Math.round(py0 + at * s);
        GlassPanel.text(g, s2, x, y, scale, GlassPanel.scaleAlpha(colour, vis));
    }

}
