package com.ralvivio.v1.industry.accelerator;

/**
 * The fixed enumeration of output bands a tachyon accelerator runs at.
 *
 * <p>A band is a percentage of what the bound machine was running at before,
 * in steps of {@value #STEP}: 200–1000 %, five settings. Every value is an
 * integer multiple of 100 exactly.
 *
 * <p>Every quantity is integer. Division is only ever final and floors, so a
 * drain can never come out larger than its formula allows.
 */
public final class AcceleratorLevels {
    /** Lowest settable band. */
    public static final int MIN = 200;
    /** Highest settable band. */
    public static final int MAX = 1_000;
    /** Spacing between settings. */
    public static final int STEP = 200;

    /** SU/t per 100 % of band above the machine's own draw; see {@link #draw}. */
    public static final long DRAW_PER_HUNDRED = 2_000;

    private AcceleratorLevels() {
    }

    /** Whether a value plausible from outside is one of the settings. */
    public static boolean valid(int percent) {
        // 600 passes; 300 fails the step test and 1200 fails the upper bound.
        return percent >= MIN && percent <= MAX && percent % STEP == 0;
    }

    /** The nearest valid setting at or below the given value. */
    public static int clamp(int percent) {
        // Out-of-range input is pulled into 200–1000 first, then floored to the step below: 550
        // becomes 400 and 50 becomes 200.
        int clamped = Math.clamp(percent, MIN, MAX);
        return clamped - (clamped % STEP);
    }

    /** The setting a cycle request steps to, wrapping at the top. */
    public static int next(int percent) {
        int current = clamp(percent);
        // From 1000 the cycle wraps to 200. An off-grid value is floored first, so 500 steps to
        // 600.
        return current >= MAX ? MIN : current + STEP;
    }

    /** Zero-based position of a setting in the enumeration. */
    public static int index(int percent) {
        // Runs 0–4: 200 gives 0 and 1000 gives 4.
        return (clamp(percent) - MIN) / STEP;
    }

    /**
     * The boost, as a number of 25 % quarters: 100 % is four quarters, and
     * every level is an integer number of quarters.
     */
    public static int boostQuarters(int percent) {
        // 200 % gives 8 quarters and 1000 % gives 40.
        return clamp(percent) / 25;
    }

    /**
     * The extra supply drawn each tick, in SU/t: one {@link #DRAW_PER_HUNDRED}
     * for every whole 100 % a level sits above the machine's own — 200 % draws
     * one, 400 % draws three.
     *
     * <p>The band is a multiple of {@link #STEP}, so the excess over the
     * machine's own 100 % is a whole number of times 100 %. The division is
     * floored and therefore under-states, never over-states.
     */
    public static long draw(int percent) {
        // The long literal keeps the product in long arithmetic. For 400 %, 2000 × 300 / 100 =
        // 6000 SU/t; for 1000 %, 18000.
        return DRAW_PER_HUNDRED * (clamp(percent) - 100L) / 100L;
    }
}
