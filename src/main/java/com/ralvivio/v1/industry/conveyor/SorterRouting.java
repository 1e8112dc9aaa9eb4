package com.ralvivio.v1.industry.conveyor;

import java.util.function.IntPredicate;

/**
 * Which side an item from a sorter leaves by, and how the catch-all sides take turns.
 *
 * <p>Kept apart from the {@link SorterBlockEntity sorter} so the rule can be tested without a world.
 */
public final class SorterRouting {

    /** How many faces a sorter has. */
    public static final int SIDES = 6;

    /** Where the item goes, and where the rotation stands for next time. {@code side} is −1 when nothing took it. */
    public record Result(int side, int nextDefault) {}

    private SorterRouting() {}

    /**
     * Routes one item. {@code labelled} and {@code accepts} describe the faces; {@code tryOutput} is
     * whether a side's line took it — a side may be labelled and still full.
     *
     * <p>Matching filtered sides are tried first, in face order. Only when no filter matches does the
     * item go to an unfiltered side, starting at the rotation cursor.
     */
    public static Result route(boolean[] labelled, boolean[] accepts, int nextDefault, IntPredicate tryOutput) {
        // Records whether any filter claimed the item, even if every claiming line was full.
        boolean labelMatched = false;
        for (int side = 0; side < SIDES; side++) {
            if (labelled[side] && accepts[side]) {
                labelMatched = true;
                if (tryOutput.test(side)) {
                    // The cursor is left alone, since only catch-all deliveries advance the
                    // rotation.
                    return new Result(side, nextDefault);
                }
            }
        }
        if (labelMatched) {
            // Claimed but refused: the item waits rather than falling through to the catch-all.
            return new Result(-1, nextDefault);
        }

        // Callers may pass any int; for example, a cursor of 7 starts at side 1.
        int start = Math.floorMod(nextDefault, SIDES);
        for (int offset = 0; offset < SIDES; offset++) {
            int side = (start + offset) % SIDES;
            if (labelled[side]) {
                continue; // filtered sides never take catch-all items
            }
            if (tryOutput.test(side)) {
                // The next item starts one past the side just used; for example, delivering on
                // side 5 sets the cursor to 0.
                return new Result(side, (side + 1) % SIDES);
            }
        }
        // When every catch-all is full or none exists, the cursor is left alone so the same side
        // tries first next time.
        return new Result(-1, nextDefault);
    }
}
