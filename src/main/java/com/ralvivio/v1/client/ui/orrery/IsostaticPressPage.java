package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.press.IsostaticCycle;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The isostatic press: one large output rate over a small unit, a state line, and a horizontal
 * pressure gauge across the column whose fill follows the cycle's profile
 * ({@link IsostaticCycle#height(int)}) and turns white past 90 %.
 */
public final class IsostaticPressPage extends MachinePage
{
    /** The text the page shows but does not format itself: the unit, the state line and the gauge label. */
    public interface Words
    {
        String unit();
        String state(boolean running, boolean waitingInput);
        String gauge();
    }

    /** The column the page draws into. */
    public static final int COLUMN_W = 100;
    public static final int COLUMN_H = 110;
    private static final int GAUGE_X0 = 2;
    private static final int GAUGE_X1 = COLUMN_W - 2;
    private static final int GAUGE_Y = 74;
    private static final double HERO = 3.0;
    private static final double SMALL = 0.8;

    /** Colours, in ARGB: dim grey, white, amber and the gauge track. */
    private static final int DIM = 0xFF86868B;
    private static final int HERO_WHITE = 0xFFFFFFFF;
    private static final int AMBER = 0xFFFFB020;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int TRACK = 0x22FFFFFF;

    private final Words words;

    private double fade;
    /** The last values received from the server. */
    private int rate;
    private int phase;
    private boolean running;
    private boolean waiting;

    /** The hero and state lines, rebuilt only on change. */
    private String heroText = "—";
    /**
     * -2 matches no rate and not the idle 0, so the first render always sets the hero text.
     */
    private int heroShown = -2;
    private String stateText = "";
    private boolean stateShownRunning;
    private boolean stateShownWaiting;
    /**
     * Booleans have no spare value to force a first rebuild, so this flag makes the first render
     * format the state line.
     */
    private boolean stateKnown;

    public IsostaticPressPage(Words words)
    {
        super(0);
        this.words = words;
    }

    @Override
    public String title()
    {
        return "Isostatic Press";
    }

    public void setOpen(double open)
    {
        fade = Math.clamp(open, 0, 1);
    }

    /** The block's synced fields. */
    public void setServer(int perMinute, int phase, boolean running, boolean waitingInput)
    {
        this.rate = perMinute;
        this.phase = phase;
        this.running = running;
        this.waiting = waitingInput;
    }

    /** The hero number, as the page draws it. */
    public int shownRate()
    {
        return running ? rate : 0;
    }

    /** The state line, as the page draws it. */
    public String stateLine()
    {
        // This is formatted fresh on every call and does not use the render cache.
        return words.state(running, waiting);
    }

    @Override
    public void press(double x, double y)
    {
    }

    @Override
    public void drag(double dx, double dy)
    {
    }

    @Override
    public void release()
    {
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt)
    {
        double f = fade;

        // While the press is not running the hero shows the dash, not the stale rate. Zero and
        // negative rates also show the dash.
        int seen = running ? rate : 0;
        if (seen != heroShown)
        {
            heroShown = seen;
            heroText = seen > 0 ? Integer.toString(seen) : "—";
        }
        if (!stateKnown || running != stateShownRunning || waiting != stateShownWaiting)
        {
            stateKnown = true;
            stateShownRunning = running;
            stateShownWaiting = waiting;
            stateText = words.state(running, waiting);
        }

        int cx = COLUMN_W / 2;

        // The hero, the unit, then the state, centred on the column.
        GlassPanel.text(g, heroText, cx - GlassPanel.textWidth(heroText, HERO) / 2, 0, HERO,
            GlassPanel.scaleAlpha(HERO_WHITE, f));
        String unit = words.unit();
        GlassPanel.text(g, unit, cx - GlassPanel.textWidth(unit, SMALL) / 2, 34, SMALL,
            GlassPanel.scaleAlpha(DIM, f));

        // The state is amber while the cycle runs, and stays dim otherwise.
        int state = running ? AMBER : DIM;
        GlassPanel.text(g, stateText, cx - GlassPanel.textWidth(stateText, SMALL) / 2, 46, SMALL,
            GlassPanel.scaleAlpha(state, f));

        drawGauge(g, f);
    }

    /** The pressure gauge: the label, the track and the fill. */
    private void drawGauge(GuiGraphicsExtractor g, double f)
    {
        GlassPanel.text(g, words.gauge(), GAUGE_X0, 60, SMALL, GlassPanel.scaleAlpha(DIM, f));

        GlassPanel.pill(g, GAUGE_X0, GAUGE_Y, GAUGE_X1, GAUGE_Y + 8, 4, GlassPanel.scaleAlpha(TRACK, f), GlassPanel.scaleAlpha(TRACK, f));

        // The profile is read only while running. Outside [0, 1] it is clamped, so the fill never
        // overflows the track.
        double pressure = running ? IsostaticCycle.height(phase) : 0;
        double fraction = Math.clamp(pressure, 0, 1);
        int fillX = (int) Math.round(GAUGE_X0 + (GAUGE_X1 - GAUGE_X0) * fraction);
        // The fill is skipped until it is wider than the pill's 4 px corner radius, so tiny
        // pressures show the bare track instead of a malformed pill.
        if (fillX > GAUGE_X0 + 4)
        {
            // The fill turns white past 90 %.
            int colour = fraction > 0.9 ? WHITE : AMBER;
            GlassPanel.pill(g, GAUGE_X0, GAUGE_Y, fillX, GAUGE_Y + 8, 4, GlassPanel.scaleAlpha(colour, f), GlassPanel.scaleAlpha(colour, f));
        }
    }
}
