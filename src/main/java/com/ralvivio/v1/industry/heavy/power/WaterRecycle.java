package com.ralvivio.v1.industry.heavy.power;

/** How much of what a field delivered is given back as water.
 *
 *  <p>The figure is 80%, kept here so it is changed in one place.
 *
 *  <p>Integer arithmetic, so results are deterministic. */
public final class WaterRecycle {
    /** The cap {@link #offer} never exceeds. */
    public static final long MAX_OFFER = 400L;

    /** 80%, kept as a pair so the arithmetic below reads as a fraction. */
    public static final long NUMERATOR = 4L;
    public static final long DENOMINATOR = 5L;

    /** What comes back for {@code delivered}. Splitting into quotient and
     *  remainder keeps the remainder's share instead of flooring it away
     *  before the multiply. */
    public static long recycled(long delivered) {
        // Zero or negative delivery gives nothing back.
        if (delivered <= 0) return 0L;
        // For 7: 7/5*4 = 4, plus 7%5*4/5 = 8/5 = 1, giving 5 where 7/5*4 alone gives 4.
        return delivered / DENOMINATOR * NUMERATOR + delivered % DENOMINATOR * NUMERATOR / DENOMINATOR;
    }

    /** The recycled figure shared across the towers, rounded down and capped
     *  at {@link #MAX_OFFER}. Zero unless powered and there is at least one
     *  tower. */
    public static long offer(long delivered, int towers, boolean powered) {
        if (!powered || towers <= 0) return 0L;
        // With 1000 delivered and 3 towers: 800/3 = 266, under the cap; one tower gets 400, not
        // 800.
        return Math.min(MAX_OFFER, recycled(delivered) / towers);
    }
}
