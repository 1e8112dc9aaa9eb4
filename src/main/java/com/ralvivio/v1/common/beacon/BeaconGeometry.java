package com.ralvivio.v1.common.beacon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The shape of OUKA Beacon: which cells make it up, and how they relate to the controller.
 *
 * <p>Every offset below is relative to the beacon's bottom-centre cell: dx and dz run -1..1, dy runs 0..2.
 */
public final class BeaconGeometry {

    /** A beacon is 27 blocks: a 3x3x3 cube. */
    public static final int PARTS = 27;

    /** The bottom-centre cell, which the pedestal stands under. */
    public static final int BOTTOM_CENTRE = index(0, 0, 0);

    /** The centre of the cube, the controller cell, where the block entity lives. */
    public static final int CENTRE = index(0, 1, 0);

    /** Half-width of each pedestal layer, top layer first. */
    private static final int[] PEDESTAL_HALF_WIDTHS = {1, 1, 2, 2, 3, 3, 4, 4};

    private BeaconGeometry() {
    }

    /** Flat cell index for a position in the cube: dx and dz -1..1, dy 0..2. */
    public static int index(int dx, int dy, int dz) {
        if (dx < -1 || dx > 1 || dy < 0 || dy > 2 || dz < -1 || dz > 1) {
            throw new IllegalArgumentException("no OUKA beacon part at dx=" + dx + " dy=" + dy + " dz=" + dz);
        }
        // Cells are numbered x fastest, then y, then z, giving 0..26; for example dx=1, dy=2,
        // dz=-1 gives 2 + 6 + 0 = 8.
        return (dx + 1) + 3 * dy + 9 * (dz + 1);
    }

    public static int dx(int index) {
        // Inverse of index: 8 % 3 - 1 = 1, (8 / 3) % 3 = 2 and 8 / 9 - 1 = -1 recover the cell
        // above. Results are only meaningful for indices 0..26.
        return index % 3 - 1;
    }

    public static int dy(int index) {
        return (index / 3) % 3;
    }

    public static int dz(int index) {
        return index / 9 - 1;
    }

    /** The cell one step from {@code index} in {@code direction}, or -1 if that steps out of the cube. */
    public static int neighbour(int index, Direction direction) {
        int x = dx(index) + direction.getStepX();
        int y = dy(index) + direction.getStepY();
        int z = dz(index) + direction.getStepZ();
        // Same bounds as index, but stepping outside the cube is expected here, so it returns -1
        // instead of throwing.
        if (x < -1 || x > 1 || y < 0 || y > 2 || z < -1 || z > 1) {
            return -1;
        }
        return (x + 1) + 3 * y + 9 * (z + 1);
    }

    /** The bottom-centre cell, given the cell of a part and that part's index. */
    public static BlockPos bottomCentre(BlockPos part, int index) {
        // Subtracting the part's own offset walks back to the bottom-centre cell, from any part of
        // the cube.
        return part.offset(-dx(index), -dy(index), -dz(index));
    }

    /** The controller cell, given the cell of a part and that part's index. */
    public static BlockPos centre(BlockPos part, int index) {
        return bottomCentre(part, index).above();
    }

    /** Every cell of a beacon whose bottom-centre cell is {@code bottomCentre}, in index order. */
    public static List<BlockPos> parts(BlockPos bottomCentre) {
        List<BlockPos> parts = new ArrayList<>(PARTS);
        for (int index = 0; index < PARTS; index++) {
            parts.add(bottomCentre.offset(dx(index), dy(index), dz(index)));
        }
        return parts;
    }

    /**
     * The cells of the stepped pedestal standing under a beacon. The top layer sits directly beneath the
     * bottom-centre cell and each layer below is as wide or wider.
     */
    public static List<BlockPos> pedestal(BlockPos bottomCentre) {
        // Capacity matches the pedestal's cell count: layers of half-width 1,1,2,2,3,3,4,4 hold
        // 9+9+25+25+49+49+81+81 = 328 cells.
        List<BlockPos> blocks = new ArrayList<>(328);
        for (int layer = 0; layer < PEDESTAL_HALF_WIDTHS.length; layer++) {
            int half = PEDESTAL_HALF_WIDTHS[layer];
            for (int x = -half; x <= half; x++) {
                for (int z = -half; z <= half; z++) {
                    // Layer 0 sits at y-1, directly under the cube, and each later layer is one
                    // further down.
                    blocks.add(bottomCentre.offset(x, -1 - layer, z));
                }
            }
        }
        return blocks;
    }

    /** The number of pedestal layers under the beacon. */
    public static int pedestalLayers() {
        return PEDESTAL_HALF_WIDTHS.length;
    }
}
