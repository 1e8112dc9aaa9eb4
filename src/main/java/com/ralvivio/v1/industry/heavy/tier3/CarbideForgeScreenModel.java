package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Pure screen model for the Carbide Forge: the kelvin thermometer value,
 * progress fraction, and state key. No Minecraft rendering here — the screen
 * only draws what this returns.
 */
public final class CarbideForgeScreenModel {
    /** Column floor/ceiling (kelvin) shown by the thermometer. */
    public static final double COLUMN_MIN_KELVIN = CarbideForgeMotion.ROOM_KELVIN;
    public static final double COLUMN_MAX_KELVIN = CarbideForgeMotion.MAX_KELVIN;

    private CarbideForgeScreenModel() {
    }

    /** Kelvin for the current forge heat fraction. */
    public static double kelvinOf(double heat) {
        return CarbideForgeMotion.kelvin(heat);
    }

    /** Column fill fraction 0..1 for a kelvin value (linear ROOM..MAX). */
    public static double columnFraction(double kelvin) {
        // Kelvin values outside 300..3400 clamp, e.g. 1850 K gives 0.5.
        double f = (kelvin - COLUMN_MIN_KELVIN) / (COLUMN_MAX_KELVIN - COLUMN_MIN_KELVIN);
        return Math.min(1.0, Math.max(0.0, f));
    }

    /** Progress fraction 0..1 from done/total. */
    public static double progressFraction(int done, int total) {
        // A zero or negative total returns 0, which avoids division by zero.
        if (total <= 0) {
            return 0.0;
        }
        // Done values above total cap at 1, and negative done values floor at 0.
        return Math.min(1.0, Math.max(0.0, (double) done / total));
    }

    /** Stable state key for the screen. Power/vacuum denials come first, then
     *  waiting, then running, then idle. */
    public static String stateKey(boolean running, boolean waiting, boolean powered,
                                  boolean vacuum) {
        // The order fixes priority: with no power, "no_power" wins even while running or waiting.
        if (!powered) {
            return "no_power";
        }
        if (!vacuum) {
            return "no_vacuum";
        }
        if (waiting) {
            return "waiting";
        }
        return running ? "running" : "idle";
    }
}
