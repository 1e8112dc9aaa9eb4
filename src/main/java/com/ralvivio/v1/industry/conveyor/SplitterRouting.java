package com.ralvivio.v1.industry.conveyor;

import java.util.function.IntPredicate;

/**
 * Which output an item from a splitter leaves by, and where the turn stands afterwards.
 *
 * <p>Kept apart from the {@link SplitterBlockEntity splitter} so the rule can be tested without a world.
 *
 * <p>{@link #route} returns "held" rather than forcing an item onto an output that refused it.
 */
public final class SplitterRouting {

    /** How many outputs a splitter has. */
    public static final int OUTPUTS = 3;

    private SplitterRouting() {}

    /**
     * The output the item leaves by, or −1 when every output refused it.
     *
     * @param next      where the turn stands
     * @param tryOutput whether that output's line took the item
     */
    public static int route(int next, IntPredicate tryOutput) {
        // Any int is accepted; for example, a next of -1 starts at output 2.
        int start = Math.floorMod(next, OUTPUTS);
        for (int offset = 0; offset < OUTPUTS; offset++) {
            int output = (start + offset) % OUTPUTS;
            // Outputs are tried in a ring from start, so a full output is skipped rather than
            // holding the item.
            if (tryOutput.test(output)) {
                return output;
            }
        }
        return -1;
    }

    /**
     * The turn after one that left by {@code used}. Held items do not spend a turn.
     */
    public static int after(int used) {
        // The used value is expected to be 0 to 2, which route returns; -1 must not be passed
        // here.
        return (used + 1) % OUTPUTS;
    }
}
