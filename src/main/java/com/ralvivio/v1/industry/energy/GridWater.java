package com.ralvivio.v1.industry.energy;

/**
 * The water edition of {@link GridBalance}: all offers are pooled into one supply and
 * settled against the demands through {@link GridBalance}; what each offer gives up is
 * scaled to what was actually used.
 */
public final class GridWater {

    private GridWater() {}

    /**
     * The outcome: what each demand received, and what to take from each offer in return.
     *
     * @param delivered per-demand delivered quantities, in demand order
     * @param taken     per-offer quantities to drain, in offer order
     */
    public record Settlement(long[] delivered, long[] taken) {

        /** The total delivered quantity. */
        public long total() {
            long sum = 0L;
            for (var d : delivered) {
                sum += d;
            }
            return sum;
        }
    }

    /**
     * Settle the grid's water demand against its offers.
     *
     * @param offers the quantities the offers can give up, each in {@code 0..1099511627776}
     * @throws IllegalArgumentException on a negative or over-capacity offer
     */
    public static Settlement settle(long[] offers, long[] demands) {
        long produced = 0;
        for (var o : offers) {
            // The upper bound is 2^40. Bounding each offer keeps the running sum from overflowing
            // long for any realistic offer count.
            if (o < 0 || o > 1099511627776L) {
                throw new IllegalArgumentException(
                        "GridWater: offer = " + o + " is outside 0..1099511627776");
            }
            produced += o;
        }
        // Water is settled as one pooled supply; the four zero arguments are passed unchanged to
        // GridBalance.
        var s = GridBalance.settle(produced, demands, 0, 0, 0, 0);
        long used = s.totalDelivered();
        // If everything was used, each offer is drained in full. If nothing was, nothing is
        // drained. Either way the proportional split and its rounding are skipped.
        long[] taken = used == produced
                ? offers.clone()
                : used == 0 ? new long[offers.length] : GridBalance.proportional(offers, produced, used);
        return new Settlement(s.delivered(), taken);
    }
}
