package com.ralvivio.v1.client.ui.orrery;

/**
 * Converts between the permille setpoint and gigawatts against a fixed nameplate.
 */
public final class SunV2Scale {
    public static final int PERMILLE_MAX = 1000;
    public static final double NAMEPLATE_GW = 30000.0;

    private SunV2Scale() {}

    /** Linear mapping, clamped to the permille range. */
    public static double gigawatts(double permille) {
        // Example: 250 permille maps to 7500 GW. One permille is 30 GW.
        return Math.clamp(permille, 0, PERMILLE_MAX) * NAMEPLATE_GW / PERMILLE_MAX;
    }

    public static int permille(double gigawatts) {
        // Inputs are clamped first, so the result is always 0 to 1000. For example, 7500 GW gives
        // 250.
        return (int) Math.round(Math.clamp(gigawatts, 0, NAMEPLATE_GW) * PERMILLE_MAX / NAMEPLATE_GW);
    }

    /** Energy per tick at 20 ticks per second. */
    public static long joulesPerTick(double gigawatts) {
        // Example: 1 GW gives 5.0e7 J per tick.
        return Math.round(gigawatts * 1.0e9 / 20.0);
    }
}
