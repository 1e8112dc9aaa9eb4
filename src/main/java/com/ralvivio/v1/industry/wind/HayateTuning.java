package com.ralvivio.v1.industry.wind;

/**
 * Hayate-specific numbers.
 */
public final class HayateTuning {
    /**
     * This is the output ceiling. grant clamps to it and caps the storage room by it. At 200,000
     * it needs more than 16 bits, so HayateMenu splits the output across two slots.
     */
    public static final long RATED = 200_000;
    public static final long RAMP = 10_000;
    /** m/s below which the rotor is calm. */
    public static final double CUT_IN = 2.0;
    /**
     * Restart is deliberately separate from cut-in: a calm rotor stays calm
     * until the wind reaches this speed.
     */
    public static final double CUT_IN_RESTART = 2.5;
    /** m/s at which rated power is reached. */
    public static final double RATED_WIND = 11.0;
    /** m/s: at or above this the turbine trips into storm. */
    public static final double CUT_OUT = 30.0;
    /**
     * A storm stays in effect while [STORM_HOLD_TICKS] has not run out or the
     * speed is still at or above this lower bar.
     */
    public static final double RESTART_BELOW = 25.0;
    /** Below this the nacelle does not yaw. */
    public static final double YAW_MIN_WIND = 2.0;
    /** Ticks a storm is held after the last cut-out wind. */
    public static final int STORM_HOLD_TICKS = 600;
    /** RPM at the rated state. */
    public static final double RPM_RATED = 10.0;
    /** Closest horizontal hub-to-hub spacing. */
    public static final int MIN_SPACING = 31;
    public static final int SYNC_EVERY = 10;

    private HayateTuning() {
    }
}
