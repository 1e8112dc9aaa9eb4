package com.ralvivio.v1.client.ui.orrery;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The furnace page: a slider for the target temperature in kelvin and a ring
 * with a figure for progress.
 *
 * <p>Kelvin is an integer read, so the slider commits whole degrees and formats
 * without decimals. The range is 300-3400 K.
 */
public final class ForgePage extends PlainPage
{
    /** The temperature slider: target in kelvin. */
    public static final int KEY_KELVIN = 0;

    /** Progress 0..1, advanced on the render clock and wrapping around. */
    private double progress;

    public ForgePage()
    {
        // The slider maps linearly over 300..3400 K and opens at 2100 K.
        super(ValueMap.linear(300.0, 3400.0), 2100.0);
    }

    @Override
    protected int sliderKey() { return KEY_KELVIN; }

    /**
     * Rounds so only whole kelvin are committed, matching the integer read.
     */
    @Override
    protected double commitValue(double shown) { return Math.round(shown); }

    @Override
    protected double fromCommit(double received) { return received; }

    @Override
    protected String heroText(double shown) { return Long.toString(Math.round(shown)); }

    @Override
    protected double heroTarget(double value) { return value; }

    @Override
    protected String heroLabel() { return "Temperature, kelvin"; }

    @Override
    protected String sliderLabel(double value) { return "Target temperature"; }

    @Override
    protected String[] readouts()
    {
        // Hotter draws more: a power readout derived from the slider value.
        double k = value();
        // Linear in kelvin: 1000 K gives 120 kW and 3400 K gives 160 kW; at 300 K it falls below
        // 120, to about 108 kW.
        double kw = 120.0 + 40.0 * (k - 1000.0) / 2400.0;
        return new String[]{
                String.format(Locale.ROOT, "Power %.0f kW", kw),
                "Working range 300 to 3400 K"
        };
    }

    @Override
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY, double dt)
    {
        // Advances 5 % of a turn per second with the frame step capped at 50 ms, then wraps to
        // stay in 0..1.
        progress = (progress + Math.min(dt, 0.05) * 0.05) % 1.0;
        super.render(g, mouseX, mouseY, dt);

        int cx = (int) (width * 0.8);
        int cy = (int) (height * 0.22);
        int r = 34;
        AntiAliasedShapes.arc(g, cx, cy, r, 0, Math.PI * 2, 2, OrreryTheme.withOpacity(0xFF86868B, 85));
        // Skips the accent arc at exactly zero progress, leaving only the grey track.
        if (progress > 0)
        {
            AntiAliasedShapes.arc(g, cx, cy, r, -Math.PI / 2, Math.PI * 2 * progress, 4, accent());
        }
        text(g, Math.round(progress * 100) + " %", cx, cy + r + 10, 1.25f, 0xFF9A9AA0, true);
        text(g, "Progress", cx, cy + r + 28, 1.25f, 0xFF5A5A62, true);
    }

    @Override
    protected int accent()
    {
        return 0xFFFF6B3D;
    }
}
