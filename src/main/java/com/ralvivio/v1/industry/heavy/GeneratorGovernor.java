package com.ralvivio.v1.industry.heavy;

/**
 * The generator's output rule, pure so it is testable without a world.
 *
 * <p>The supply ramps up from the last tick's own send by one step per tick,
 * and drops straight to a lower target. It never asks for more than the
 * last tick's send minus what went to waste.
 */
public final class GeneratorGovernor {
    /** The ramp crosses the range in this many ticks. */
    public static final int RAMP_DIVISOR = 20;

    private GeneratorGovernor() {
    }

    /**
     * What to ask the network for this tick.
     *
     * @param rating         the generator's rated J/t
     * @param produced       the edge's last-tick production
     * @param output         the generator's own last-tick send
     * @param demanded       the edge's last-tick demand
     * @param capacityOfStorage     last-tick capacity across the edge's storage
     * @param stored         last-tick stored across the edge
     * @param wasted         last-tick sends nothing took
     */
    public static long request(long rating, long produced, long output, long demanded,
                               long capacityOfStorage, long stored, long wasted) {
        // Others is the part of the edge's production that did not come from this generator.
        long others = Math.max(0L, produced - output);
        // Room is the space left in storage, capped at one tick of rating.
        long room = Math.max(0L, Math.min(capacityOfStorage - stored, rating));
        // For example, 100 demanded plus 50 room minus 30 from others gives 120.
        long want = demanded + room - others;
        // What went to waste last tick was over-sent; the honest request is lower.
        if (wasted > 0L) {
            // For example, an output of 200 with 80 wasted caps the request at 120.
            want = Math.min(want, output - wasted);
        }
        return Math.clamp(want, 0L, rating);
    }

    /**
     * Raises last tick's send toward {@code target} by at most one step of
     * {@code rating / RAMP_DIVISOR}, or drops straight to a lower target, then
     * clamps to the rating and to what the fuel can feed.
     */
    public static long next(long output, long target, long rating, long fuel) {
        // The step is at least 1 so that a rating under 20 still ramps; a rating of 1000 climbs 50
        // per tick.
        long up = Math.max(1L, rating / RAMP_DIVISOR);
        long raised = target > output ? Math.min(target, output + up) : target;
        // The fuel limit is given in electric joules, so an empty pool forces the output to 0.
        return Math.clamp(raised, 0L, Math.min(rating, fuel));
    }
}
