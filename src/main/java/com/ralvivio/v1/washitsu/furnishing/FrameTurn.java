package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.core.Direction;

/**
 * Maps a point given in pixels (0..16) in a facing's frame into the north-facing frame,
 * rotating about the block center by the facing's quarter-turns. Non-horizontal facings
 * leave the point unchanged.
 */
public final class FrameTurn {

    private FrameTurn() {}

    /** The X of the point in the north-facing frame. */
    public static double northX(Direction facing, double x, double z) {
        // Pixel-scale version of DisplayPick.northX; for example, on east the point (x 4, z 10)
        // becomes (10, 12).
        return switch (facing) {
            case NORTH -> x;
            case EAST -> z;
            case SOUTH -> 16 - x;
            case WEST -> 16 - z;
            default -> x;
        };
    }

    /** The Z of the point in the north-facing frame. */
    public static double northZ(Direction facing, double x, double z) {
        return switch (facing) {
            case NORTH -> z;
            case EAST -> 16 - x;
            case SOUTH -> 16 - z;
            case WEST -> x;
            default -> z;
        };
    }
}
