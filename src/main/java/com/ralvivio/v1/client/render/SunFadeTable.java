package com.ralvivio.v1.client.render;

/**
 * Per-star eased glow values, keyed by star position. Each step eases the
 * stored value toward its target with {@link SunMotion#approachGlow}.
 *
 * <p>The table is bounded: when it is full the oldest position is forgotten,
 * and a position seen for the first time starts directly at its target.
 */
public final class SunFadeTable {
    private static final int SLOTS = 32;

    private static final long[] POS = new long[SLOTS];
    private static final double[] VALUE = new double[SLOTS];
    private static final double[] AT = new double[SLOTS];
    private static final boolean[] USED = new boolean[SLOTS];

    private SunFadeTable() {
    }

    /**
     * Take one step toward {@code target} and return the eased glow. Time is
     * in ticks on the caller's clock; a negative elapsed time counts as zero.
     */
    public static double step(long pos, double target, double nowTicks) {
        // The scan stops at the first unused slot, so a new position takes that slot; only a full
        // table falls back to the oldest AT.
        int slot = -1;
        int oldest = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (USED[i] && POS[i] == pos) {
                slot = i;
                break;
            }
            if (!USED[i]) {
                oldest = i;
                break;
            }
            // The AT comparison runs only while every slot seen so far is in use.
            if (AT[i] < AT[oldest]) {
                oldest = i;
            }
        }
        if (slot < 0) {
            slot = oldest;
            USED[slot] = true;
            POS[slot] = pos;
            // The first sighting returns the target with no easing, so a star shows its current
            // glow at once.
            VALUE[slot] = target;
            AT[slot] = nowTicks;
            return target;
        }
        // Unlike StellarSpin there is no cap on dt, so a long gap lets the value reach its target
        // almost fully.
        double dt = Math.max(0.0, nowTicks - AT[slot]);
        AT[slot] = nowTicks;
        VALUE[slot] = SunMotion.approachGlow(VALUE[slot], target, dt);
        return VALUE[slot];
    }

    /**
     * The last value a star was stepped to, without stepping. -1 for an
     * unknown position.
     */
    public static double peek(long pos) {
        for (int i = 0; i < SLOTS; i++) {
            if (USED[i] && POS[i] == pos) {
                return VALUE[i];
            }
        }
        return -1.0;
    }

    /**
     * When the slot was last stepped, on the {@link #step} clock. -1 for an
     * unknown position.
     */
    public static double peekTime(long pos) {
        for (int i = 0; i < SLOTS; i++) {
            if (USED[i] && POS[i] == pos) {
                return AT[i];
            }
        }
        return -1.0;
    }

    static void clearForTest() {
        for (int i = 0; i < SLOTS; i++) {
            USED[i] = false;
        }
    }
}
