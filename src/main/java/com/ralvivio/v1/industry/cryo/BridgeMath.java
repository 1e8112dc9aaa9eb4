package com.ralvivio.v1.industry.cryo;

/**
 * The arithmetic of a bridge: sharing stored energy evenly among its ports without creating or losing a joule.
 */
public final class BridgeMath {

    private BridgeMath() {}

    /**
     * Sets the first {@code n} values to their mean; the remainder goes one joule each to the first ports, so the sum
     * is unchanged (10 over 3 ports gives 4, 3, 3).
     */
    public static void equalise(long[] values, int n) {
        // A count of zero or less leaves the array untouched.
        if (n <= 0) {
            return;
        }
        long share = 0L;
        long rest = 0L;
        // Quotient and remainder are summed separately so large totals cannot overflow.
        for (int i = 0; i < n; i++) {
            share += values[i] / n;
            rest += values[i] % n;
        }
        // floorDiv and floorMod keep the remainder in 0..n-1 when negative values drive it below
        // zero: -7, 0, 0 over 3 gives -2, -2, -3.
        share += Math.floorDiv(rest, n);
        rest = Math.floorMod(rest, n);
        for (int i = 0; i < n; i++) {
            values[i] = share + (i < rest ? 1 : 0);
        }
    }
}
