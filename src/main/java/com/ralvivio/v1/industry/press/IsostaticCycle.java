package com.ralvivio.v1.industry.press;

/**
 * A cold isostatic press's one stroke, as a pure curve over phase.
 *
 * <p>Nothing here reads a clock; every function depends only on the phase it is given,
 * which is wrapped into the cycle first.
 */
public final class IsostaticCycle {

    /** Steps in one stroke. */
    public static final int CYCLE = 8;

    /** Phase at which the lift completes. */
    public static final int LIFT = 6;

    /** Phase at which the impact strikes. */
    public static final int IMPACT = 7;

    /** Peak rebound above the bed, as a fraction of full lift. */
    public static final double REBOUND = 0.06;

    /** Jitter at the strike, in pixels. */
    public static final double JITTER_PX = 0.25;

    /** Full tremor oscillations between the impact and the end of the cycle. */
    public static final int SHAKES = 2;

    private IsostaticCycle() {
    }

    /**
     * Folds a phase into {@code [0, CYCLE)}.
     */
    public static double wrap(double phase) {
        double folded = phase % CYCLE;
        // Java's % keeps the dividend's sign, so -1 folds to -1 and needs CYCLE added to become 7.
        return folded < 0 ? folded + CYCLE : folded;
    }

    /**
     * Ram height above the bed: 0 at rest, 1 at full lift.
     *
     * <p>Cosine-eased rise, a parabolic strike, then a damped rebound.
     */
    public static double height(double phase) {
        double p = wrap(phase);
        if (p <= LIFT) {
            // Half a cosine period over 0..LIFT rises from 0 to 1 with zero slope at both ends,
            // e.g. phase 3 gives 0.5.
            return 0.5 - 0.5 * Math.cos(Math.PI * p / LIFT);
        }
        if (p <= IMPACT) {
            double s = p - LIFT;
            // Starts at 1 at LIFT and falls to 0 at IMPACT, since s runs 0..1 over that single
            // step.
            return 1.0 - s * s;
        }
        // s runs 0..1 over the last step; sin makes the rebound start and end at 0, so the curve
        // meets the next rise without a jump.
        double s = (p - IMPACT) / (CYCLE - IMPACT);
        return REBOUND * Math.sin(Math.PI * s) * Math.exp(-2.0 * s);
    }

    /**
     * Lateral jitter, from impact to the end of the cycle and decaying.
     */
    public static double jitter(double phase) {
        double p = wrap(phase);
        if (p < IMPACT) {
            return 0.0;
        }
        double s = p - IMPACT;
        // With SHAKES 2 over one step, the sine completes two full cycles and returns to 0 by the
        // cycle's end.
        return JITTER_PX * Math.exp(-s / 1.5) * Math.sin(2.0 * Math.PI * SHAKES * s / (CYCLE - IMPACT));
    }

    /** The next phase on the ring. */
    public static int next(int phase) {
        // Only holds for non-negative phases; a negative input stays negative.
        return (phase + 1) % CYCLE;
    }
}
