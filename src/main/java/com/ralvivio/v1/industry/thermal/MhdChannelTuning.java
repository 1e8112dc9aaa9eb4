package com.ralvivio.v1.industry.thermal;

/**
 * Tuning for the MHD magma channel.
 *
 * <p>Output scales with the lava flow around the channel's shell and with the coherence of the trunk chain
 * it belongs to. Each additional trunk segment adds {@link #COHERENCE_STEP} to the coherence, up to
 * {@link #MAX_CHAIN} segments.
 */
public final class MhdChannelTuning {
    private MhdChannelTuning() {
    }

    /** Megajoules per tick of a single channel at full flow. */
    public static final long BASE_MJ = 1_200L;

    /** The longest chain that still adds coherence. */
    public static final int MAX_CHAIN = 8;

    /** Coherence gained per additional trunk segment. */
    public static final double COHERENCE_STEP = 0.25;

    /** Fluid amount of a full block. */
    public static final int FULL_LEVEL = 8;

    /** Ticks between rescans of the trunk and the shell. */
    public static final int SCAN_PERIOD = 20;

    /** Coherence of a chain of the given length, clamped to 1..{@link #MAX_CHAIN}. */
    public static double coherence(int chain) {
        // Chains of 0 or negative length still count as one segment, so coherence runs from 1.0 to
        // 1.0 + 0.25 × 7 = 2.75.
        int n = Math.clamp(chain, 1, MAX_CHAIN);
        return 1.0 + COHERENCE_STEP * (n - 1);
    }

    /**
     * Megajoules per tick at this {@code flow} (0..1) and {@code chain}, rounded to a whole number of MJ.
     * No positive flow means no output.
     */
    public static long megajoulesPerTick(double flow, int chain) {
        // Written as a negated comparison so NaN flow also gives zero instead of passing through
        // to the rounding.
        if (!(flow > 0)) return 0L;
        double f = Math.min(1.0, flow);
        // For example, half flow on a chain of 3 gives 1200 × 0.5 × 1.5 = 900 MJ.
        return Math.round(BASE_MJ * f * coherence(chain));
    }

    /** The per-tick output in joules. */
    public static long joulesPerTick(double flow, int chain) {
        return megajoulesPerTick(flow, chain) * 1_000_000L;
    }

    /**
     * How much flowing lava a fluid cell carries, 0..1. Source blocks, empty cells and other fluids count
     * nothing.
     */
    public static double flowFraction(boolean lava, boolean source, int amount) {
        if (!lava || source || amount <= 0) return 0.0;
        // The divisor matches FULL_LEVEL; a flowing cell at amount 4 carries 0.5.
        return Math.min(1.0, amount / 8.0);
    }
}
