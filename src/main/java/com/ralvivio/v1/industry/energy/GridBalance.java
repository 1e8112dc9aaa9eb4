package com.ralvivio.v1.industry.energy;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * The pure per-tick balance math of one settled network: numbers in, the
 * exact settlement out. Per tick, with want = Σ demands:
 *
 * <ul>
 *   <li>**surplus** (produced ≥ want) — every demand is met exactly;
 *       charge = min(produced − want, capacity − stored, maxCharge), the rest
 *       is wasted;</li>
 *   <li>**brownout** (produced < want) — discharge = min(want − produced,
 *       stored, maxDischarge), and produced + discharge is split across the
 *       demands pro rata ({@link #proportional}).</li>
 * </ul>
 *
 * Charge and discharge are mutually exclusive by construction.
 */
public final class GridBalance {

    private GridBalance() {
    }

    /**
     * One network's settled tick — exact integers.
     *
     * @param delivered per consumer, in the demands' order
     * @param charged   joules into storage — nonzero only on surplus
     * @param discharged joules out of storage — nonzero only on brownout
     * @param wasted    surplus joules that neither a consumer nor storage took
     * @param storedAfter the storage total afterwards
     */
    public record Settlement(long[] delivered, long charged, long discharged,
                             long wasted, long storedAfter) {

        public long totalDelivered() {
            long sum = 0;
            for (long d : delivered) {
                sum += d;
            }
            return sum;
        }

        /** Served fraction in [0,1]; 1.0 when nothing was demanded. */
        public double satisfaction(long[] demands) {
            long want = 0;
            for (long d : demands) {
                want += d;
            }
            return want == 0 ? 1.0 : (double) totalDelivered() / want;
        }
    }

    /**
     * Settle one network's tick. Every input is range-checked.
     *
     * @param produced     Σ producer output
     * @param demands      the consumers' asks, in a stable order
     * @param stored       the storage total before the tick
     * @param capacity     the storage capacity total
     * @param maxCharge    the cells' summed charge rates
     * @param maxDischarge the cells' summed discharge rates
     * @throws IllegalArgumentException if a value is out of range
     */
    public static Settlement settle(long produced, long[] demands, long stored,
                                    long capacity, long maxCharge, long maxDischarge) {
        // Bounding every total by 2⁶² keeps sums such as produced plus discharge, or stored plus
        // charge, from overflowing a long.
        require(produced, 0, LIMIT, "produced");
        require(capacity, 0, LIMIT, "capacity");
        require(stored, 0, capacity, "stored");
        require(maxCharge, 0, LIMIT, "maxCharge");
        require(maxDischarge, 0, LIMIT, "maxDischarge");
        long want = 0;
        for (long d : demands) {
            // Each demand is capped at 2⁴⁰, and the running total is rechecked after every
            // addition so that a long list cannot overflow.
            require(d, 0, MAX_FLOW, "demand");
            want += d;
            require(want, 0, LIMIT, "total demand");
        }
        if (produced >= want) {
            long surplus = produced - want;
            // When supply exactly equals want, the surplus is zero and nothing is charged or
            // wasted; the demands are copied so the caller's array is not shared.
            long charge = Math.min(surplus, Math.min(capacity - stored, maxCharge));
            return new Settlement(demands.clone(), charge, 0, surplus - charge, stored + charge);
        }
        // Brownout: storage covers what it can, the total is shared pro rata.
        long discharge = Math.min(want - produced, Math.min(stored, maxDischarge));
        // Supply is produced plus discharge, which never exceeds want here, satisfying
        // proportional's precondition.
        long[] delivered = proportional(demands, want, produced + discharge);
        return new Settlement(delivered, 0, discharge, 0, stored - discharge);
    }

    /** Upper bound for totals: 2⁶². */
    public static final long LIMIT = 1L << 62;

    /** Per-unit cap: 2⁴⁰. */
    public static final long MAX_FLOW = 1L << 40;

    /**
     * Split {@code supply} across {@code demands} pro rata
     * ({@code d * supply / want}); the integer remainder goes one unit each to
     * the largest fractional parts, ties to the lower index. Exact in all
     * cases: a product that does not fit a {@code long} is computed with
     * {@link BigInteger}.
     *
     * @throws IllegalArgumentException on non-positive want, supply outside
     *         0..want, a negative demand, or demands not summing to want
     */
    static long[] proportional(long[] demands, long want, long supply) {
        if (want <= 0 || supply < 0 || supply > want) {
            throw new IllegalArgumentException("proportional: want " + want + ", supply " + supply);
        }
        int n = demands.length;
        long[] out = new long[n];
        long[] frac = new long[n];
        long sum = 0;
        long given = 0;
        for (int i = 0; i < n; i++) {
            long d = demands[i];
            if (d < 0) {
                throw new IllegalArgumentException("proportional: demand " + d);
            }
            sum = Math.addExact(sum, d);
            // A high word of zero together with a non-negative low word means d·supply fits in a
            // long; otherwise the quotient and remainder are computed exactly with BigInteger.
            long high = Math.multiplyHigh(d, supply);
            long low = d * supply;
            if (high == 0 && low >= 0) {
                out[i] = low / want;
                frac[i] = low % want;
            } else {
                BigInteger[] qr = BigInteger.valueOf(d)
                        .multiply(BigInteger.valueOf(supply))
                        .divideAndRemainder(BigInteger.valueOf(want));
                // The quotient is at most d, since supply is at most want, so it always fits back
                // into a long.
                out[i] = qr[0].longValueExact();
                frac[i] = qr[1].longValueExact();
            }
            given += out[i];
        }
        if (sum != want) {
            throw new IllegalArgumentException("proportional: demands sum to " + sum + ", not " + want);
        }
        // Each share loses less than one unit to flooring, so the leftover is below n. Example:
        // demands 1, 1, 1 with want 3 and supply 2 give floors of 0 and remainders of 2, so left
        // is 2, and indices 0 and 1 get one unit each.
        int left = Math.toIntExact(supply - given); // < n: each fraction is below want
        if (left > 0) {
            Integer[] order = new Integer[n];
            for (int i = 0; i < n; i++) {
                order[i] = i;
            }
            // The sort is by remainder, descending, with ties going to the lower index, which
            // makes the split deterministic.
            Arrays.sort(order, (a, b) -> frac[a] != frac[b] ? Long.compare(frac[b], frac[a])
                    : Integer.compare(a, b));
            for (int k = 0; k < left; k++) {
                out[order[k]] += 1;
            }
        }
        return out;
    }

    private static void require(long value, long lo, long hi, String what) {
        if (value < lo || value > hi) {
            throw new IllegalArgumentException(
                    "GridBalance: " + what + " = " + value + " is outside " + lo + ".." + hi);
        }
    }
}
