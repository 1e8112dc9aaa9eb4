/*
 * Sets the reactor's output limit as a whole percent on a linear 0–100 slider that starts at 80,
 * while the hero number shows the same setting as power out of 128 MW. The value goes to the
 * server as a fraction of one and comes back multiplied by 100.
 */
package com.ralvivio.v1.client.ui.orrery;

import java.util.Locale;

/** The Fusion Reactor: one number that is the whole of what a Commander can decide about it. */
public final class ReactorPage extends PlainPage {

    public static final int KEY_OUTPUT = 0;

    /** Full output in megawatts, used to show the setting as power. */
    private static final double MAX_MW = 128;

    public ReactorPage() {
        super(ValueMap.linear(0, 100), 80);
    }

    @Override
    protected int sliderKey() { return KEY_OUTPUT; }

    /**
     * Rounds to a whole percent before scaling, so 80.4 is sent as 0.80, and fromCommit turns 0.80
     * back into 80.
     */
    @Override
    protected double commitValue(final double shown) { return Math.round(shown) / 100.0; }

    @Override
    protected double fromCommit(final double received) { return received * 100.0; }

    @Override
    protected String heroText(final double shown) {
        // Takes the eased spring position, so 80 % shows as 0.8 × 128 = 102.4, rounded to 102.
        return Long.toString(Math.round(shown / 100.0 * MAX_MW));
    }

    @Override
    protected double heroTarget(final double value) { return value; }

    @Override
    protected String heroLabel() { return "Power, megawatts"; }

    @Override
    protected String sliderLabel(final double value) { return "Output limit, " + Math.round(value) + " %"; }

    @Override
    protected String[] readouts() {
        // Reads the dragged value rather than the eased hero number. At 80 %, heat is 300 + 2800 ×
        // 0.8 × 0.5 = 1420 K and fuel is 3.4 kg/s.
        final double out = value() / 100.0;
        return new String[] {
                out > 0 ? "Running" : "Stopped",
                "Heat " + Math.round(300 + 2800 * out * 0.5) + " K",
                String.format(Locale.ROOT, "Fuel %.1f kg/s", out * 4.2)
        };
    }

    @Override
    protected int accent() { return 0xFFFF9F0A; }
}
