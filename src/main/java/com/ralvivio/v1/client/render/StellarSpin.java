package com.ralvivio.v1.client.render;

/**
 * Stellar rotation: a lit flag and an RPM ratio become a target angular
 * velocity ω* ∈ [0, {@link #OMEGA_MAX}] rad/tick, and a live ω eases toward
 * ω* with the exponential form of {@link SunMotion#approach} and time
 * constant {@link #TAU_TICKS}. The angle integrates ω as it goes, so changes
 * in the target never snap.
 *
 * <p>The floor ({@code 0.1 +} below) means a lit star always turns; the ratio
 * only sets how fast.
 *
 * <p>Keyed like {@link SunFadeTable}: one ω + angle slot per core position in
 * a bounded table. When the table is full the oldest slot is evicted and the
 * new core starts again at ω=0.
 */
public final class StellarSpin {
    /** Full-ratio angular velocity, rad/tick. */
    public static final double OMEGA_MAX = 0.2;
    /** Spin-up/down time constant in ticks. */
    public static final double TAU_TICKS = 40.0;
    /**
     * Caps one step at 20 ticks, so after a long pause ω and the angle advance as if only one
     * second passed.
     */
    private static final double MAX_DT = 20.0;

    /** Number of tracked cores. */
    private static final int SLOTS = 32;

    /**
     * Parallel arrays indexed by slot; USED marks which entries hold a live core.
     */
    private static final long[] POS = new long[SLOTS];
    private static final double[] OMEGA = new double[SLOTS];
    private static final double[] ANGLE = new double[SLOTS];
    private static final double[] AT = new double[SLOTS];
    private static final boolean[] USED = new boolean[SLOTS];

    private StellarSpin() {
    }

    /**
     * ω* from a stellar core's state: 0 when cold, else [floor, {@link
     * #OMEGA_MAX}] scaled by the ratio (parts per 1000).
     */
    public static double target(boolean lit, int ratio) {
        if (!lit) {
            return 0.0;
        }
        // e.g. ratio 500 gives 0.2 * (0.1 + 0.45) = 0.11 rad/tick; ratio 0 still gives 0.02.
        return OMEGA_MAX * (0.1 + 0.9 * Math.clamp(ratio, 0, 1000) / 1000.0);
    }

    /**
     * Advance the star's angle one step toward {@code target} and return it.
     * This mutates the slot, so callers that only need the speed should use
     * {@link #omega}.
     */
    public static double angle(long pos, double target, double nowTicks) {
        int i = slotOf(pos, nowTicks);
        // Negative elapsed time counts as zero, so an earlier clock value never runs the spin
        // backwards.
        double dt = Math.min(MAX_DT, Math.max(0.0, nowTicks - AT[i]));
        OMEGA[i] = SunMotion.approach(OMEGA[i], target, dt, TAU_TICKS);
        ANGLE[i] += OMEGA[i] * dt;
        AT[i] = nowTicks;
        return ANGLE[i];
    }

    /** The live ω (rad/tick) without advancing anything — never allocates a slot. */
    public static double omega(long pos) {
        for (int i = 0; i < SLOTS; i++) {
            if (USED[i] && POS[i] == pos) {
                return OMEGA[i];
            }
        }
        return 0.0;
    }

    /**
     * Returns the core's slot, or claims the first free slot, or else evicts the slot stepped
     * least recently.
     */
    private static int slotOf(long pos, double nowTicks) {
        int free = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (USED[i] && POS[i] == pos) {
                return i;
            }
            // Only the first free slot is kept, but the scan goes on because a later slot may
            // already hold this position.
            if (!USED[i] && free < 0) {
                free = i;
            }
        }
        int i = free >= 0 ? free : oldest();
        USED[i] = true;
        POS[i] = pos;
        OMEGA[i] = 0.0;   // a fresh core spins up like everything else
        ANGLE[i] = 0.0;
        AT[i] = nowTicks;
        return i;
    }

    private static int oldest() {
        int best = 0;
        for (int i = 1; i < SLOTS; i++) {
            if (AT[i] < AT[best]) {
                best = i;
            }
        }
        return best;
    }

    static void clearForTest() {
        for (int i = 0; i < SLOTS; i++) {
            USED[i] = false;
        }
    }
}
