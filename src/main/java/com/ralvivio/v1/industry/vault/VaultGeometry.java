package com.ralvivio.v1.industry.vault;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The vault's footprint arithmetic: 5 x 5 x 7.
 *
 * <p>A part's offset is a triple <code>(dx, dy, dz)</code> from the bottom-centre:
 * <code>dx, dz</code> in <code>[-2, 2]</code>, <code>dy</code> in <code>[0, 6]</code>;
 * the bottom-centre is (0, 0, 0) and the core (0, 3, 0).
 */
public final class VaultGeometry {

    /** Horizontal extent -- dx, dz in [-WIDTH/2, WIDTH/2]. */
    public static final int WIDTH = 5;

    /** Vertical extent -- dy in [0, HEIGHT-1]; the bottom layer is dy = 0. */
    public static final int HEIGHT = 7;

    /** Grid size, (dx, dy, dz) triples flattened dx-fastest. */
    public static final int PARTS = WIDTH * WIDTH * HEIGHT;

    /** (WIDTH-1)/2 -- the port plane's edge offset. */
    private static final int HALF = WIDTH / 2;

    /** The bottom-centre part: (0, 0, 0). */
    public static final int BOTTOM_CENTRE = index(0, 0, 0);

    /** The core: the controller's grid offset. */
    public static final int CORE = index(0, 3, 0);

    /** The side ports' dy -- the layer directly above the bottom layer. Every side
     *  port sits at the centre of its face inside this plane. */
    public static final int SIDE_PORT_DY = 1;

    private VaultGeometry() {
    }

    // ---- coordinate functions ------------------------------------------

    /** The part's flattened index (dx fastest, then dy, then dz). Rejects
     *  off-footprint triples. */
    public static int index(int dx, int dy, int dz) {
        // Each axis is checked separately, because a flattened index alone could alias an
        // off-footprint triple onto a valid part.
        if (dx < -HALF || dx > HALF || dy < 0 || dy >= HEIGHT || dz < -HALF || dz > HALF) {
            throw new IllegalArgumentException("no vault part at dx=" + dx + " dy=" + dy + " dz=" + dz);
        }
        // Example: (1, 3, -2) gives 3 + 15 + 35 * 0 = 18; CORE (0, 3, 0) is 2 + 15 + 70 = 87, and
        // PARTS is 175.
        return (dx + HALF) + WIDTH * dy + WIDTH * HEIGHT * (dz + HALF);
    }

    /** The part's x offset from the bottom-centre, in [-HALF, HALF]. */
    public static int dx(int index) {
        // Only valid for indices in [0, PARTS); a negative index gives a wrong offset instead of
        // an error.
        return index % WIDTH - HALF;
    }

    /** The part's y offset from the floor, in [0, HEIGHT-1]. */
    public static int dy(int index) {
        // Example: index 87 gives 87 / 5 = 17, and 17 % 7 = 3, the core's layer.
        return (index / WIDTH) % HEIGHT;
    }

    /** The part's z offset from the bottom-centre, in [-HALF, HALF]. */
    public static int dz(int index) {
        return index / (WIDTH * HEIGHT) - HALF;
    }

    /** The in-vault neighbour of a part in the given direction, or -1 when the step
     *  leaves the footprint. */
    public static int neighbour(int index, Direction direction) {
        int nx = dx(index) + direction.getStepX();
        int ny = dy(index) + direction.getStepY();
        int nz = dz(index) + direction.getStepZ();
        // Tested before calling index so an off-footprint step returns -1 instead of throwing.
        if (nx < -HALF || nx > HALF || ny < 0 || ny >= HEIGHT || nz < -HALF || nz > HALF) {
            return -1;
        }
        return index(nx, ny, nz);
    }

    // ---- world-position helpers ----------------------------------------

    /** The bottom-centre world pos of the part with the given index at {@code partPos}. */
    public static BlockPos bottomCentre(BlockPos partPos, int index) {
        // Subtracting the part's own offset recovers the anchor from any part, so callers need not
        // know which part they found.
        return partPos.offset(-dx(index), -dy(index), -dz(index));
    }

    /** The core world pos of the part with the given index at {@code partPos}. */
    public static BlockPos core(BlockPos partPos, int index) {
        return bottomCentre(partPos, index).offset(0, dy(CORE), 0);
    }

    /** Every footprint position of a vault anchored at {@code bottomCentre}, in index order. */
    public static List<BlockPos> parts(BlockPos bottomCentre) {
        List<BlockPos> out = new ArrayList<>(PARTS);
        for (int i = 0; i < PARTS; i++) {
            out.add(bottomCentre.offset(dx(i), dy(i), dz(i)));
        }
        return out;
    }

    /** Whether the part exposes a port on the given side. */
    public static boolean isPort(int index, Direction side) {
        int dx = dx(index);
        int dy = dy(index);
        int dz = dz(index);
        // Only the bottom-centre has a port below it; every other port is on a side face in the
        // SIDE_PORT_DY layer.
        if (dx == 0 && dy == 0 && dz == 0) {
            return side == Direction.DOWN;
        }
        if (dy != SIDE_PORT_DY) {
            return false;
        }
        // Each side port sits at the centre of its face, so the perpendicular offset must be 0.
        return dx == HALF && dz == 0 && side == Direction.EAST
                || dx == -HALF && dz == 0 && side == Direction.WEST
                || dz == HALF && dx == 0 && side == Direction.SOUTH
                || dz == -HALF && dx == 0 && side == Direction.NORTH;
    }
}
