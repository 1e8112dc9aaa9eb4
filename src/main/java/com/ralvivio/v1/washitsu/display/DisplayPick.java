package com.ralvivio.v1.washitsu.display;

import net.minecraft.core.Direction;

/**
 * Slot picking for the display furnishings: nearest-slot lookup plus the frame math that
 * maps block-local coordinates into the north-facing frame the slot poses are authored in.
 */
public final class DisplayPick {

    private DisplayPick() {}

    /**
     * The slot of {@code layout} nearest to the block-local point {@code (lx,ly,lz)}, among
     * the slots whose bit is set in {@code candidateMask}; {@code -1} when no candidate slot
     * qualifies.
     */
    public static int nearest(DisplayLayout layout, int variant, double lx, double ly, double lz, int candidateMask) {
        // -1 is returned when the mask holds no bits within 0..slots()-1.
        int best = -1;
        double bestSq = Double.MAX_VALUE;
        for (int i = 0; i < layout.slots(); i++) {
            // Mask bits beyond slots() are ignored, since the loop stops at slots(); with
            // MAX_SLOTS 4 only bits 0..3 count.
            if ((candidateMask & (1 << i)) == 0) continue;
            SlotPose pose = layout.pose(variant, i);
            double dx = pose.x() - lx;
            double dy = pose.y() - ly;
            double dz = pose.z() - lz;
            // Squared distance keeps the same order as true distance, so no square root is needed.
            double sq = dx * dx + dy * dy + dz * dz;
            // The strict < keeps the lower slot index when two slots are equally near.
            if (sq < bestSq) {
                bestSq = sq;
                best = i;
            }
        }
        return best;
    }

    /**
     * The X of a block-local point (normalized 0..1) expressed in the north-facing frame;
     * non-horizontal facings leave it unchanged.
     */
    public static double northX(double lx, double lz, Direction facing) {
        // Uses the 0..1 block scale; FrameTurn does the same mapping on the 0..16 pixel scale. For
        // example, on a south facing lx 0.25 becomes 0.75.
        return switch (facing) {
            case NORTH -> lx;
            case SOUTH -> 1.0 - lx;
            case WEST -> 1.0 - lz;
            case EAST -> lz;
            default -> lx;
        };
    }

    /** The Z of a block-local point in the north-facing frame — see {@link #northX}. */
    public static double northZ(double lx, double lz, Direction facing) {
        return switch (facing) {
            case NORTH -> lz;
            case SOUTH -> 1.0 - lz;
            case WEST -> lx;
            case EAST -> 1.0 - lx;
            default -> lz;
        };
    }
}
