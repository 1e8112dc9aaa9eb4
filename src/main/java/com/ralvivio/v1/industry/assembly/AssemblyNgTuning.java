package com.ralvivio.v1.industry.assembly;

/**
 * The next-generation assembly line's numbers in one place, next to the conventional line's numbers
 * they are compared against.
 */
public final class AssemblyNgTuning {
    /** Ticks per item of the conventional line. */
    public static final int OLD_CYCLE = 58;

    /** Ticks per cycle of one next-generation lane. */
    public static final int NG_CYCLE = 24;

    /** Lanes working at once on the next-generation line. */
    public static final int LANES = 2;

    /** Energy drawn per tick by the conventional line. */
    public static final long OLD_DRAW = 2500L;

    /** Energy drawn per tick by the next-generation line. */
    public static final long NG_DRAW = ceilDiv(1015000L, 120L);

    /** Placing phase length, in ticks. */
    public static final int NG_PLACE = 10;

    /** Impact phase length, in ticks. */
    public static final int NG_IMPACT = 20;

    /** Most entries the queue holds. */
    public static final int MAX_QUEUE = 8;

    /** Most repeats of one queue entry. */
    public static final int MAX_REPEAT = 64;

    /** Most input parts of one next-generation recipe. */
    public static final int MAX_INPUTS = 8;

    /** Largest count of one input part. */
    public static final int MAX_PER_INPUT = 1024;

    /** Output buffer size, in stacks. */
    public static final int OUTPUT_BUFFER_STACKS = 64;

    private AssemblyNgTuning() {
    }

    public static double itemsPerTick(int cycle, int lanes) {
        return (double) lanes / cycle;
    }

    public static final AssemblyLine.Timing NG_TIMING =
            new AssemblyLine.Timing(NG_CYCLE, NG_PLACE, NG_IMPACT, 8);

    /** Next-generation throughput over the conventional line's. */
    public static double throughputRatio() {
        // With these numbers: 2/24 over 1/58, about 4.83.
        return itemsPerTick(NG_CYCLE, LANES) / itemsPerTick(OLD_CYCLE, 1);
    }

    public static long oldEnergyPerItem() {
        // With these numbers: 2500 × 58 = 145000 per item.
        return OLD_DRAW * OLD_CYCLE;
    }

    /** Two lanes of a 24-tick cycle finish one item every 12 ticks. */
    public static long ngEnergyPerItem() {
        // With these numbers: ceilDiv(1015000, 120) = 8459, and 8459 × 12 = 101508, so the ratio
        // is about 0.70.
        return NG_DRAW * 12L;
    }

    public static double energyPerItemRatio() {
        return (double) ngEnergyPerItem() / oldEnergyPerItem();
    }

    static long ceilDiv(long a, long b) {
        // Rounds up, so the NG draw never falls below 1015000 / 120.
        return Math.ceilDiv(a, b);
    }
}
