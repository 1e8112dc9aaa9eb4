package com.ralvivio.v1.washitsu;

/**
 * The shishi-odoshi's clock, computed from the game time and the block's packed position so that the renderer and
 * the server agree without syncing anything.
 *
 * <p>The tube fills slowly, tips, strikes, and springs back to rest on a repeating period. Each block gets its own
 * phase offset from its position, so several placed together do not move in unison.
 */
public final class ShishiOdoshiCycle {
    /** The repeating period, in ticks. */
    public static final int PERIOD_TICKS = 88;

    /** The tick at which the tube starts to tip. */
    public static final int TIP_TICK = 70;

    /** How many ticks the tip takes to reach the tipped pose. */
    public static final int TIP_TICKS = 10;

    /** The tick at which the tube strikes and swings back. */
    public static final int STRIKE_TICK = 84;

    /** At rest, at the start of the fill. Degrees. */
    public static final float REST_DEGREES = -18F;

    /** Full up, at the end of the fill curve. */
    public static final float FULL_DEGREES = -14F;

    /** The tipped pose reached before the strike. */
    public static final float TIPPED_DEGREES = 32F;
    /** Scale of the bounce after the strike. */
    public static final float REBOUND_DEGREES = 5F;
    /** How long, in ticks, the snap from tipped back to rest takes. */
    public static final double SNAP_TICKS = 0.5;

    private ShishiOdoshiCycle() {
    }

    /** A per-position phase offset, so a given block always keeps the same phase. */
    public static int offset(long packedPos) {
        // Mixes the packed position with a 64-bit hash so neighbouring blocks land on unrelated
        // phases, not consecutive ones.
        long h = packedPos * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // floorMod keeps the result in 0 to 87 even when the mixed hash is negative.
        return (int) Math.floorMod(h, (long) PERIOD_TICKS);
    }

    /** The phase this block is in right now, as a whole tick count into its period. */
    public static int phaseTicks(long gameTime, long packedPos) {
        // Also floorMod, so a negative game time still gives a phase in 0 to PERIOD_TICKS - 1.
        return (int) Math.floorMod(gameTime + offset(packedPos), (long) PERIOD_TICKS);
    }

    /**
     * Fractional and out-of-range phases are wrapped first; 70 up to 84 is TIP, 84 up to 88 is
     * STRIKE.
     */
    public static Stage stage(double phase) {
        double p = wrap(phase);
        return p < TIP_TICK ? Stage.FILL : p < STRIKE_TICK ? Stage.TIP : Stage.STRIKE;
    }

    /** Whether the fill starts on this tick. */
    public static boolean fillStarts(int phaseTick) {
        return phaseTick == 0;
    }

    /** Whether the spill starts on this tick. */
    public static boolean spillStarts(int phaseTick) {
        return phaseTick == TIP_TICK;
    }

    /** Whether the tube strikes on this tick. */
    public static boolean strikes(int phaseTick) {
        return phaseTick == STRIKE_TICK;
    }

    /** Whether the phase lies in the fill stage. */
    public static boolean filling(double phase) {
        return stage(phase) == Stage.FILL;
    }

    /**
     * Whether the phase lies in the tip stage.
     */
    public static boolean spilling(double phase) {
        return stage(phase) == Stage.TIP;
    }

    /**
     * The tube's angle in degrees at the given phase.
     *
     * <p>The fill eases from rest to full, the tip eases from full to tipped, and the strike snaps back to rest and
     * then bounces briefly before settling.
     */
    public static float angle(double phase) {
        double p = wrap(phase);
        if (p < TIP_TICK) {
            // Quadratic ease-in: at tick 35, f = 0.5 and the angle is -18 + 4 * 0.25 = -17
            // degrees.
            double f = p / TIP_TICK;
            return (float) (REST_DEGREES + (FULL_DEGREES - REST_DEGREES) * f * f);
        }
        if (p < STRIKE_TICK) {
            // Smoothstep from full to tipped, held once the tip is done.
            double f = Math.min(1.0, (p - TIP_TICK) / TIP_TICKS);
            return (float) (FULL_DEGREES + (TIPPED_DEGREES - FULL_DEGREES) * f * f * (3.0 - 2.0 * f));
        }
        // The strike: a linear snap from tipped back to rest, then a bounce over the rest of the period.
        double s = p - STRIKE_TICK;
        if (s < SNAP_TICKS) {
            return (float) (TIPPED_DEGREES + (REST_DEGREES - TIPPED_DEGREES) * (s / SNAP_TICKS));
        }
        // The bounce spans the 3.5 ticks left after the half-tick snap, so f runs from 0 to 1
        // exactly as the period ends.
        double f = (s - SNAP_TICKS) / (PERIOD_TICKS - STRIKE_TICK - SNAP_TICKS);
        // A hump that starts and ends at rest.
        return (float) (REST_DEGREES
                + 4 * REBOUND_DEGREES * f * (1 - f) * (1 - 0.5 * f));
    }

    /**
     * The angle at the given game time, with the frame's partial tick applied for smooth rendering.
     */
    public static float angle(long gameTime, float partialTick, long packedPos) {
        // The partial tick may push the phase to just under 89; angle() wraps it back into the
        // period.
        return angle((double) phaseTicks(gameTime, packedPos) + partialTick);
    }

    /** The part of the cycle a phase falls in. */
    public enum Stage {
        FILL, TIP, STRIKE
    }

    private static double wrap(double phase) {
        // Java's % keeps the sign of the dividend, so negative phases need the extra period added.
        double p = phase % PERIOD_TICKS;
        return p < 0 ? p + PERIOD_TICKS : p;
    }
}
