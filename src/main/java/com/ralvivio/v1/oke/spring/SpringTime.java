package com.ralvivio.v1.oke.spring;

/**
 * The one conversion from monotonic nanoseconds to spring steps, at a fixed
 * {@link #STEPS_PER_SECOND}.
 */
public final class SpringTime {

    public static final int STEPS_PER_SECOND = 960;
    public static final double STEP_SECONDS = 1.0 / STEPS_PER_SECOND;
    /**
     * 960 / 20 = 48 steps per 20 Hz game tick.
     */
    public static final int STEPS_PER_TICK = STEPS_PER_SECOND / 20;

    public static final long NANOS_PER_SECOND = 1_000_000_000L;
    public static final long NANOS_PER_TICK = NANOS_PER_SECOND / 20;

    private SpringTime() {
    }

    /**
     * The step containing {@code nanos}. Whole seconds and the remainder are
     * split with floor division so negative times round towards negative
     * infinity and the product cannot overflow.
     */
    public static long stepAt(final long nanos) {
        final long seconds = Math.floorDiv(nanos, NANOS_PER_SECOND);
        final long rest = Math.floorMod(nanos, NANOS_PER_SECOND);
        // rest is below 1e9, so rest * 960 stays well within a long. For example, 1.5 s gives 960
        // + 480 = 1440.
        return seconds * STEPS_PER_SECOND + rest * STEPS_PER_SECOND / NANOS_PER_SECOND;
    }

    /** How far into its step {@code nanos} lies, in {@code [0, 1)}. */
    public static double fractionAt(final long nanos) {
        final long rest = Math.floorMod(nanos, NANOS_PER_SECOND);
        // This is the remainder of the same product stepAt divides, scaled to [0, 1). It depends
        // on 1e9 being NANOS_PER_SECOND.
        return rest * STEPS_PER_SECOND % NANOS_PER_SECOND / 1e9;
    }

    /**
     * Nanoseconds for a game tick plus a partial tick; the partial tick is
     * clamped to {@code [0, 1]} and NaN reads as 0.
     */
    public static long nanosAt(final long tick, final float partialTick) {
        // The > test is false for NaN, so NaN reads as 0.
        final double partial = partialTick > 0.0F ? Math.min(partialTick, 1.0F) : 0.0;
        return tick * NANOS_PER_TICK + (long) (partial * NANOS_PER_TICK);
    }
}
