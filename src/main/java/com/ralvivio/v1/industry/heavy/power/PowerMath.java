package com.ralvivio.v1.industry.heavy.power;

/** Shared arithmetic for the power machines. */
public final class PowerMath {
    private PowerMath() {}

    /** {@code a + b}, saturating at {@link Long#MAX_VALUE}. */
    public static long add(long a, long b) {
        // Only positive b can overflow upward; negative b is left to ordinary subtraction.
        return b > 0 && a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /**
     * {@code value} as a share of {@code cap} in permille, 0..1000; 0 when either is not
     * positive.
     */
    public static int permille(long value, long cap) {
        if (cap <= 0 || value <= 0) {
            return 0;
        }
        if (value >= cap) {
            return 1000;
        }
        // Scale both down until value * 1000 cannot overflow.
        long num = value;
        long den = cap;
        // Halving both keeps the ratio within rounding. Example: value 3, cap 4 gives 750.
        while (den > Long.MAX_VALUE / 1000) {
            num >>= 1;
            den >>= 1;
        }
        // den stays at least 1 after shifting, since cap was above value.
        return (int) Math.min(1000, num * 1_000 / Math.max(1, den));
    }
}
