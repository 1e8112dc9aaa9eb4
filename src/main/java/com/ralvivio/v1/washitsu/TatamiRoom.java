package com.ralvivio.v1.washitsu;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The definition of a tatami room: at least {@link #ROOM_CELLS} tatami blocks connected horizontally on one level.
 */
public final class TatamiRoom {
    /** The number of connected mats that make a room. */
    public static final int ROOM_CELLS = 8;

    private TatamiRoom() {
    }

    /**
     * Breadth-first count of horizontally connected mats on one level, stopping once cap is
     * reached; 0 if cap is not positive or the start is unloaded or not tatami.
     */
    public static int size(BlockPos start, Predicate<BlockPos> tatami, Predicate<BlockPos> loaded, int cap) {
        if (cap <= 0 || !loaded.test(start) || !tatami.test(start)) {
            return 0;
        }
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos first = start.immutable();
        seen.add(first);
        queue.add(first);
        int count = 0;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // Returning at the cap bounds the work, so a large floor costs at most cap visits, not
            // the whole floor.
            if (++count >= cap) {
                return cap;
            }
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos next = pos.relative(side);
                // Marks a position seen before testing it, so no position is tested twice,
                // whatever the tests return.
                if (seen.add(next) && loaded.test(next) && tatami.test(next)) {
                    queue.add(next);
                }
            }
        }
        return count;
    }

    /** Whether the mat at a position belongs to a room. */
    public static boolean isRoom(BlockPos start, Predicate<BlockPos> tatami, Predicate<BlockPos> loaded) {
        // With cap equal to ROOM_CELLS, the search ends as soon as eight mats are found.
        return size(start, tatami, loaded, ROOM_CELLS) >= ROOM_CELLS;
    }
}
