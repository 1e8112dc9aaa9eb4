package com.ralvivio.v1.industry.heavy;

/**
 * The yield-every-N cadence: of a run of finished cycles, only every N-th one
 * yields output.
 */
public final class HeavyYield {
    private HeavyYield() {
    }

    /**
     * Whether the cycle at 0-based completion index {@code finished} is the one
     * that yields: {@code (finished + 1) % every == 0}. {@code every == 1} yields
     * every cycle.
     */
    public static boolean due(final int every, final long finished) {
        // A value of zero would divide by zero and a negative one would make the cadence
        // meaningless, so both are rejected.
        if (every < 1) {
            throw new IllegalArgumentException("every must be at least 1: " + every);
        }
        // Example: with every set to 3, indices 2, 5 and 8 yield.
        return (finished + 1) % every == 0;
    }
}
