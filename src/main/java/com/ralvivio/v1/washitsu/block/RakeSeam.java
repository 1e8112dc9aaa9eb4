package com.ralvivio.v1.washitsu.block;

import net.minecraft.core.Direction;

/**
 * Pure rules for how neighbouring raked gravel lines up, kept apart from the block.
 */
public final class RakeSeam {
    private RakeSeam() {
    }

    /**
     * Which horizontal face the new block takes its pattern from when it lands beside
     * raked gravel: {@code 0..3} is north, east, south, west, and {@code -1} means
     * alone — leave the default. Checked in that fixed order.
     */
    public static int firstNeighbour(boolean north, boolean east, boolean south, boolean west) {
        if (north) {
            return 0;
        }
        if (east) {
            return 1;
        }
        if (south) {
            return 2;
        }
        return west ? 3 : -1;
    }

    /**
     * Two patterns flow into each other when they are the same pattern along the same
     * axis; anything else leaves a seam.
     */
    public static boolean joins(RakePattern a, Direction.Axis axisA, RakePattern b, Direction.Axis axisB) {
        // Same pattern with crossed axes still leaves a seam.
        return a == b && axisA == axisB;
    }
}
