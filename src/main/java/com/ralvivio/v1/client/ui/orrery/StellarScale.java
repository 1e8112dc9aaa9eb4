package com.ralvivio.v1.client.ui.orrery;

/**
 * The Stellar slider's scale — values travel in ‰ of the nameplate and are shown in gigawatts.
 */
public final class StellarScale {

    public static final int PERMILLE_MAX = 1000;
    /** The machine's nameplate output in gigawatts. */
    public static final double NAMEPLATE_GW = 173_000;

    private StellarScale() {
    }

    /** Gigawatts a slider value in ‰ stands for. */
    public static double gigawatts(double permille) {
        // The ‰ input is clamped to 0–1000; for example, 500‰ gives 86,500 GW.
        return Math.clamp(permille, 0, PERMILLE_MAX) * NAMEPLATE_GW / PERMILLE_MAX;
    }

    /** The slider value in ‰ a gigawatt figure falls on. */
    public static int permille(double gigawatts) {
        // Rounds to the nearest ‰, so one step is 173 GW; for example, 86,500 GW gives 500.
        return (int) Math.round(Math.clamp(gigawatts, 0, NAMEPLATE_GW) * PERMILLE_MAX / NAMEPLATE_GW);
    }

    /** Energy per game tick (20 ticks per second) for a power in gigawatts. */
    public static long joulesPerTick(double gigawatts) {
        // Gigawatts times 1e9 gives joules per second, and dividing by 20 gives joules per tick;
        // for example, 1 GW gives 50,000,000.
        return Math.round(gigawatts * 1_000_000_000.0 / 20.0);
    }

}
