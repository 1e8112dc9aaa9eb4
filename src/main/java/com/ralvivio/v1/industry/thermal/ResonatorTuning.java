package com.ralvivio.v1.industry.thermal;

/**
 * Tuning for the acoustic resonator: its output from local heat (the biome and what lies below it), and the
 * standing wave drawn on its model.
 */
public final class ResonatorTuning {
    private ResonatorTuning() {
    }

    /** Output range in MJ per tick, from cold to fully hot. */
    public static final long MIN_MJ = 600L;
    public static final long MAX_MJ = 9_600L;

    /** Height of the resonator in blocks. */
    public static final double HEIGHT_BLOCKS = 2.0;

    /** Wave amplitude in model pixels. */
    public static final double AMPLITUDE_PX = 2.0;

    /** Angular frequency in radians per second: one cycle every two seconds. */
    public static final double OMEGA = Math.PI;

    /** Wave number in radians per block of height. */
    public static final double WAVE_NUMBER = 4.71238898038469;

    /** Heat contributed by the biome, 0..1; null and other biomes give 0. */
    public static double biomeHeat(String biomePath) {
        if (biomePath == null) return 0.0;
        return switch (biomePath) {
            // Matched on the bare biome path, without namespace.
            case "nether_wastes", "basalt_deltas" -> 1.0;
            case "crimson_forest", "warped_forest" -> 0.6;
            case "soul_sand_valley" -> 0.5;
            default -> 0.0;
        };
    }

    /** Heat from what lies below: lava reads 0.8, a magma block 0.5, anything else 0. */
    public static double basalHeat(boolean lavaBelow, boolean magmaBelow) {
        // Lava wins when both are below.
        if (lavaBelow) return 0.8;
        if (magmaBelow) return 0.5;
        return 0.0;
    }

    public static double heat(double biome, double basal) {
        // The hotter source decides; the two do not add up.
        return Math.clamp(Math.max(biome, basal), 0.0, 1.0);
    }

    /** Output in MJ per tick, linear in the heat clamped to 0..1. */
    public static long megajoulesPerTick(double heat) {
        double h = Math.clamp(heat, 0.0, 1.0);
        // Heat 0.5 gives 600 + 9000 × 0.5 = 5100 MJ.
        return Math.round(MIN_MJ + (MAX_MJ - MIN_MJ) * h);
    }

    /** The same output in joules. */
    public static long joulesPerTick(double heat) {
        return megajoulesPerTick(heat) * 1_000_000L;
    }

    /** Displacement in pixels of the wave at the given time in seconds and height in blocks. */
    public static double displacement(double seconds, double heightBlocks) {
        // Over the 2-block height the phase shifts by about 9.42 radians, one and a half
        // wavelengths.
        return AMPLITUDE_PX * Math.sin(OMEGA * seconds - WAVE_NUMBER * heightBlocks);
    }
}
