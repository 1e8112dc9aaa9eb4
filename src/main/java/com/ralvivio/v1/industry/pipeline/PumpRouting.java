package com.ralvivio.v1.industry.pipeline;

/**
 * Round-robin split of one pump stroke across its sinks: starting at the cursor, each sink is offered
 * what is left of the budget until the budget is spent or every sink had its turn.
 */
public final class PumpRouting {

    private PumpRouting() {}

    /** The router's offer port: put up to {@code budget} into sink {@code sink}, reporting what landed. */
    @FunctionalInterface
    public interface Offer {
        long offer(int sink, long budget);
    }

    /**
     * The outcome of one stroke. {@code nextCursor} is the sink right after the last one served (the
     * start when nothing moved); {@code served} is how many sinks took fluid.
     */
    public record Result(long moved, int nextCursor, int served) {}

    /**
     * The stroke: one pass from {@code cursor} over {@code sinks} sinks, each offered the remaining
     * budget. No sinks or no budget moves nothing.
     */
    public static Result stroke(int sinks, int cursor, long budget, Offer offer) {
        // No sinks returns cursor 0, which matches how adopt resets the cursor for an empty sink
        // list.
        if (sinks <= 0) {
            return new Result(0, 0, 0);
        }
        int start = Math.floorMod(cursor, sinks);
        if (budget <= 0) {
            return new Result(0, start, 0);
        }
        long left = budget;
        int last = -1;
        int served = 0;
        for (int k = 0; k < sinks && left > 0; k++) {
            int i = (start + k) % sinks;
            // Clamped so a sink reporting more than offered, or a negative amount, cannot drive
            // the budget below zero or above the start.
            long got = Math.clamp(offer.offer(i, left), 0L, left);
            if (got > 0) {
                left -= got;
                last = i;
                served++;
            }
        }
        // The next stroke starts after the last sink that took fluid, for example with 4 sinks,
        // start 1, and last 2 served, the next cursor is 3.
        return new Result(budget - left, last < 0 ? start : (last + 1) % sinks, served);
    }
}
