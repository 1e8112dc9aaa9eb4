package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.industry.wind.HayateTurbine;
import com.ralvivio.v1.industry.wind.WindStatus;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The Hayate wind turbine page. A heading, the delivered power as the hero, a state line and
 * the WIND line sit above the live rotor (three blades turned by the block, with the incoming-wind
 * arrow). Beside the rotor is a small power curve with a live marker.
 */
public final class HayatePage extends MachinePage
{
    /**
     * The text the page shows but does not format itself: the heading, the power string, the
     * state line and the WIND line.
     */
    public interface Words
    {
        /** The heading, set above the rotor. */
        String title();

        /** The hero: the delivered power. */
        String power(long perTick);

        /** The state line under the hero. */
        String status(WindStatus status, boolean redstoneGate);

        /** The WIND line: speed and the direction it comes from, in degrees. */
        String wind(double speed, double fromDegrees);
    }

    /** The frame the page was designed on; the panel scales uniformly to any viewport. */
    private static final int FRAME_W = 854;
    private static final int FRAME_H = 480;

    private static final double PANEL_X = 177;
    private static final double PANEL_Y = 70;
    private static final double PANEL_W = 500;
    private static final double PANEL_H = 340;
    private static final double PANEL_R = 44;
    private static final double PANEL_CENTRE_X = PANEL_X + PANEL_W / 2;

    private static final double TITLE_Y = 104;
    private static final double HERO_Y = 144;
    private static final double STATE_Y = 220;
    private static final double WIND_Y = 246;

    /** The rotor's centre and radius, in frame units. */
    private static final double ROTOR_X = 301;
    private static final double ROTOR_Y = 306;
    private static final double ROTOR_R = 62;

    /** The power curve's plot box, beside the rotor. */
    private static final double PLOT_X = 473;
    private static final double PLOT_Y = 284;
    private static final double PLOT_W = 150;
    private static final double PLOT_H = 108;

    private static final double TITLE_PX = 13;
    private static final double HERO_PX = 56;
    private static final double LINE_PX = 12.5;

    /** Text colours and the dotted ring and baseline. */
    private static final int TITLE = 0xFFF5F5F7;
    private static final int SECONDARY = 0xFFA1A1A6;
    private static final int TRACK = 0x14FFFFFF;
    /** The blades. */
    private static final int BLADE = 0xFFE8EEF2;
    /** The power curve. */
    private static final int ACCENT = 0xFFB4EAFF;
    /** The wind arrow. */
    private static final int ARROW = 0xFF9FD8F0;

    /** The free-wind power curve is sampled in this many steps. */
    private static final int CURVE_STEPS = 32;
    private static final double DEGREES = Math.PI / 180;

    private final Words words;

    /**
     * The readout strings, cached against the values that formed them, so they are rebuilt only
     * when those values change rather than every frame.
     */
    private String title = "";
    private String heroText = "";
    /**
     * Starts at -1 so the first call to heroString() formats the text even when the output is 0.
     */
    private long heroKey = -1;
    private String statusText = "";
    /**
     * Starts null, unlike status, so the first statusString() call always formats the text.
     */
    private WindStatus statusKey;
    private boolean statusBlocked;
    private String windText = "";
    /**
     * NaN never equals anything, itself included, so the wind line is formatted on the first frame
     * whatever the wind.
     */
    private double windKey = Double.NaN;
    private double windFromKey = Double.NaN;

    /** The last answer from the server. */
    private long output;
    private double wind;
    private double windFrom;
    private double rpm;
    private double phase;

    /** 0 closed … 1 open. */
    private double fade;

    private WindStatus status = WindStatus.NO_DEMAND;
    private boolean blocked;

    /** The power curve, precomputed in frame units. */
    private final double[] curveX = new double[CURVE_STEPS + 1];
    private final double[] curveY = new double[CURVE_STEPS + 1];

    public HayatePage(Words words)
    {
        super(0);
        this.words = words;
        this.title = words.title();
        // Samples are evenly spaced from 0 to 30 wind speed, 30 / 32 = 0.9375 apart, so index 32
        // lands exactly on 30 and the arrays need CURVE_STEPS + 1 slots.
        double k = 30.0 / CURVE_STEPS;
        for (int i = 0; i <= CURVE_STEPS; i++)
        {
            double speed = i * k;
            // Power is shown as a fraction of 200000 and capped at 1, so anything above that sits
            // flat on the top edge of the plot box.
            double fraction = Math.min(1, HayateTurbine.free(speed) / 200000.0);

            curveX[i] = PLOT_X + PLOT_W * speed / 30.0;
            // Screen Y grows downward, so full power maps to PLOT_Y (the top) and zero power maps
            // to PLOT_Y + PLOT_H (the bottom).
            curveY[i] = PLOT_Y + PLOT_H * (1 - fraction);
        }
    }

    @Override
    public String title()
    {
        return "OUKA Type-W2 Hayate";
    }

    /** Fades the panel in and out with the screen's open progress. */
    public void setOpen(double open)
    {
        fade = Math.clamp(open, 0, 1);
    }

    /** The block entity's telemetry. */
    public void setServer(long deliveredPerTick, double wind, double windFrom, double rotorSpeed,
        double bladeDegrees, WindStatus status, boolean redstoneBlocked)
    {
        this.output = deliveredPerTick;
        this.wind = wind;
        this.windFrom = windFrom;
        this.rpm = rotorSpeed;
        this.phase = bladeDegrees;
        this.status = status;
        this.blocked = redstoneBlocked;
    }

    /** The last state received from the server. */
    public WindStatus status()
    {
        return status;
    }

    /** The delivered power drawn as the hero. */
    public long output()
    {
        return output;
    }

    public String heroText()
    {
        return heroText;
    }

    public String statusText()
    {
        return statusText;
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
        // A fully closed page draws nothing, not even the panel body.
        if (f <= 0)
        {
            return;
        }
        // Uniform fit: the smaller of the two axis scales keeps the 854x480 frame whole, and ox/oy
        // centre it on the other axis. For example, 1708x1200 gives s = 2, ox = 0 and oy = 120.
        double s = Math.min(width / (double) FRAME_W, height / (double) FRAME_H);
        double ox = (width - FRAME_W * s) / 2;
        double oy = (height - FRAME_H * s) / 2;

        int px0 = (int) Math.round(ox + PANEL_X * s);
        int py0 = (int) Math.round(oy + PANEL_Y * s);
        int px1 = (int) Math.round(ox + (PANEL_X + PANEL_W) * s);
        int py1 = (int) Math.round(oy + (PANEL_Y + PANEL_H) * s);

        GlassPanel.shadows(g, px0, py0, px1, py1, s, f);
        GlassPanel.body(g, px0, py0, px1, py1, (int) Math.round(PANEL_R * s), f);

        // The title, the hero (the power), the state and the WIND line.
        drawCentred(g, title, ox, oy, s, PANEL_CENTRE_X, TITLE_Y, TITLE_PX, GlassPanel.scaleAlpha(TITLE, f));
        drawCentred(g, heroString(), ox, oy, s, PANEL_CENTRE_X, HERO_Y, HERO_PX, GlassPanel.scaleAlpha(0xFFFFFFFF, f));
        drawCentred(g, statusString(), ox, oy, s, PANEL_CENTRE_X, STATE_Y, LINE_PX, GlassPanel.scaleAlpha(TITLE, f));
        drawCentred(g, windString(), ox, oy, s, PANEL_CENTRE_X, WIND_Y, LINE_PX, GlassPanel.scaleAlpha(SECONDARY, f));

        drawRotor(g, ox, oy, s, f);
        drawCurve(g, ox, oy, s, f);
    }

    /**
     * The live rotor: a dotted ring, three tapering blades at the current blade angle, and a small
     * arrow along the wind direction.
     */
    private void drawRotor(GuiGraphicsExtractor g, double ox, double oy, double s, double f)
    {
        double cx = ox + ROTOR_X * s;
        double cy = oy + ROTOR_Y * s;
        double spin = phase;
        // The radius stays in frame units here and is multiplied by s at each use.
        double r = ROTOR_R;

        int ring = GlassPanel.scaleAlpha(TRACK, f);
        // 72 dots 5 degrees apart close the full ring.
        for (int i = 0; i < 72; i++)
        {
            double angle = i * 5 * DEGREES;
            dot(g, cx + Math.cos(angle) * r * s, cy + Math.sin(angle) * r * s, 1.0 * s, ring);
        }

        // The three blades: thick at the pivot, thinning toward the tip, each 120 deg apart.
        int blade = GlassPanel.scaleAlpha(blocked ? 0xFFFF9F0A : BLADE, f);
        for (int b = 0; b < 3; b++)
        {
            // Zero degrees points straight up, and the angle turns clockwise on screen because dy
            // is the negated cosine.
            double angle = (spin + 120 * b) * DEGREES;
            double dx = Math.sin(angle);
            double dy = -Math.cos(angle);

            for (int i = 1; i <= 16; i++)
            {
                // The blade reaches only 90 % of the ring's radius, so the tips stay inside the
                // dots. The dot radius shrinks from 1.6 + 1.5 at the first grain to exactly 1.6 at
                // the tip.
                double d = r * (i / 16.0) * 0.9;
                double taper = 1 - i / 16.0;
                dot(g, cx + dx * d * s, cy + dy * d * s, (1.6 + 1.6 * taper) * s, blade);
            }
        }

        // The wind arrow, at the rotor's left, along the wind direction: a trail of grains ending
        // in a larger one.
        double from = windFrom * DEGREES;
        double wx = Math.sin(from);
        double wy = -Math.cos(from);
        int arrow = GlassPanel.scaleAlpha(ARROW, f);
        // The arrow sits 90 frame units left of the rotor centre, and its grains run out from
        // there toward the direction the wind comes from.
        double tipX = ox + (ROTOR_X - 90) * s;
        double tipY = oy + ROTOR_Y * s;

        for (int i = 0; i < 8; i++)
        {
            double d = 4 + i * 1.7;
            // The last grain, furthest out at d = 4 + 7 * 1.7 = 15.9, is the larger head.
            dot(g, tipX + wx * d * s, tipY + wy * d * s, (i == 7 ? 2.4 : 1.4) * s, arrow);
        }
    }

    /** The free-wind power curve, with a live marker at the current wind. */
    private void drawCurve(GuiGraphicsExtractor g, double ox, double oy, double s, double f)
    {
        int axis = GlassPanel.scaleAlpha(TRACK, f);
        // The curve, as a dotted line.
        for (int i = 0; i <= CURVE_STEPS; i++)
        {
            double x = ox + curveX[i] * s;
            double y = oy + curveY[i] * s;

            dot(g, x, y, 1.6 * s, GlassPanel.scaleAlpha(ACCENT, f * 0.85));
        }
        // Baseline (P = 0).
        dot(g, ox + PLOT_X * s, oy + (PLOT_Y + PLOT_H) * s, 1.0 * s, axis);

        // The live wind position on the curve.
        double speed = Math.min(wind, 30.0);
        double fraction = Math.min(1, HayateTurbine.free(speed) / 200000.0);
        double mx = PLOT_X + PLOT_W * speed / 30.0;
        double my = PLOT_Y + PLOT_H * (1 - fraction);

        dot(g, ox + mx * s, oy + my * s, 4.0 * s, GlassPanel.scaleAlpha(0xFFFFFFFF, f));
    }

    /**
     * One square dot, centred on {@code (cx, cy)} and reaching {@code radius} to each side; never
     * less than one pixel wide or tall.
     */
    private void dot(GuiGraphicsExtractor g, double cx, double cy, double radius, int colour)
    {
        int x0 = (int) Math.round(cx - radius);
        int y0 = (int) Math.round(cy - radius);
        int x1 = (int) Math.round(cx + radius);
        int y1 = (int) Math.round(cy + radius);

        // Rounding can collapse a small dot to zero width or height, so each axis is widened to at
        // least one pixel.
        g.fill(x0, y0, x1 <= x0 ? x0 + 1 : x1, y1 <= y0 ? y0 + 1 : y1, colour);
    }

    /** A line of text centred on {@code centreX}, in frame units. */
    private void drawCentred(GuiGraphicsExtractor g, String text, double ox, double oy, double s,
        double centreX, double designY, double sizeDesignPx, int colour)
    {
        if (text.isEmpty())
        {
            return;
        }
        // Font sizes are in design pixels and divided by 9, the base glyph height GlassPanel.text
        // scales from. For example, the 56 px hero at s = 1 is drawn at scale about 6.2.
        double size = sizeDesignPx * s / 9.0;
        int w = GlassPanel.textWidth(text, size);
        int x = (int) Math.round(ox + centreX * s - w / 2.0);
        int y = (int) Math.round(oy + designY * s);

        GlassPanel.text(g, text, x, y, size, colour);
    }

    /** The hero, state and WIND lines, each rebuilt only when its values change. */
    private String heroString()
    {
        if (heroKey != output)
        {
            heroKey = output;
            heroText = words.power(output);
        }
        return heroText;
    }

    private String statusString()
    {
        // Both the state and the redstone flag feed the text, so a change to either rebuilds it.
        if (statusKey != status || statusBlocked != blocked)
        {
            statusKey = status;
            statusBlocked = blocked;
            statusText = words.status(status, blocked);
        }
        return statusText;
    }

    private String windString()
    {
        // Comparing against a NaN key is always unequal, so a NaN wind from the server would
        // rebuild the text on every frame.
        if (windKey != wind || windFromKey != windFrom)
        {
            windKey = wind;
            windFromKey = windFrom;
            windText = words.wind(wind, windFrom);
        }
        return windText;
    }
}
