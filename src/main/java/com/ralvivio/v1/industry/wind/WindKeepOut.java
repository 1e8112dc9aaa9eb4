package com.ralvivio.v1.industry.wind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The rotor envelope in block-local coordinates, matching {@link WindGeometry}
 * cell for cell. The cell lists are generated from {@code contains} in one fixed
 * order: by height, then x, then z.
 */
public final class WindKeepOut {
    /**
     * √116.29 ≈ 10.78, so a cell at |dx| = 12 (nearest point 11.5) never qualifies. The range
     * covers every member.
     */
    private static final int MAX_OFFSET = 12;

    /**
     * Member rows run from dy = 14 (nearest point 9.75 below the hub) to dy = 34 (9.25 above). 40
     * rows cover both.
     */
    private static final int MAX_HEIGHT = 40;

    public static final int SCAN_PER_TICK = 128;

    private static final int[] DX;
    private static final int[] DY;
    private static final int[] DZ;
    public static final int COUNT = 6347;

    static {
        // The first walk sizes the arrays and the second fills them. Their bounds and order must
        // match.
        int n = 0;
        for (int dy = 0; dy < MAX_HEIGHT; dy++) {
            for (int dx = -MAX_OFFSET; dx <= MAX_OFFSET; dx++) {
                for (int dz = -MAX_OFFSET; dz <= MAX_OFFSET; dz++) {
                    if (contains(dx, dy, dz)) {
                        n++;
                    }
                }
            }
        }
        DX = new int[n];
        DY = new int[n];
        DZ = new int[n];
        int at = 0;
        // Fill order is by height, then x, then z, so each index window scans the lowest rows
        // first.
        for (int dy = 0; dy < MAX_HEIGHT; dy++) {
            for (int dx = -MAX_OFFSET; dx <= MAX_OFFSET; dx++) {
                for (int dz = -MAX_OFFSET; dz <= MAX_OFFSET; dz++) {
                    if (contains(dx, dy, dz)) {
                        DX[at] = dx;
                        DY[at] = dy;
                        DZ[at] = dz;
                        at++;
                    }
                }
            }
        }
    }

    private WindKeepOut() {}

    /**
     * The membership test: a cell is inside when its nearest point lies in the
     * nacelle slab (nacelle reach × half height around the hub) or in the rotor
     * disc around the hub.
     */
    public static boolean contains(int dx, int dy, int dz) {
        // The tower's own column below its top is not part of the envelope.
        if (dx == 0 && dz == 0 && dy < (int) WindGeometry.TOWER_TOP) {
            return false;
        }
        // rMin is the distance from the tower axis to the nearest point of the cell's unit square.
        // dx = 3, dz = 4 gives √(2.5² + 3.5²) ≈ 4.30.
        double ax = Math.max(Math.abs(dx) - 0.5, 0.0);
        double az = Math.max(Math.abs(dz) - 0.5, 0.0);
        double rMin = Math.sqrt(ax * ax + az * az);
        // A cell spans dy..dy+1 above the base. dyMin is 0 when the hub height falls inside it, as
        // at dy = 24 for HUB_Y 24.75.
        double dyMin = (dy <= WindGeometry.HUB_Y && WindGeometry.HUB_Y <= dy + 1)
                ? 0.0
                : Math.min(Math.abs(dy - WindGeometry.HUB_Y), Math.abs(dy + 1 - WindGeometry.HUB_Y));

        // The 3.5 in the disc bound is HUB_FORWARD + DISC_HALF_DEPTH (2.6 + 0.9). The horizontal
        // test ignores direction, so it holds at every yaw.
        boolean nacelle = dyMin < WindGeometry.NACELLE_HALF_HEIGHT
                && rMin <= WindGeometry.NACELLE_REACH;
        // 116.29 ≈ 3.5² + ROTOR_RADIUS²
        boolean disc = dyMin < WindGeometry.ROTOR_RADIUS
                && rMin * rMin <= 116.28999999999999 - dyMin * dyMin;
        return nacelle || disc;
    }

    public static int dx(int index) {
        return DX[index];
    }

    public static int dy(int index) {
        return DY[index];
    }

    public static int dz(int index) {
        return DZ[index];
    }

    /**
     * Scans one bounded slice of the template around the base. The caller
     * supplies the reusable mutable cell so the loop never allocates.
     */
    public static int scan(
            Level level,
            BlockPos base,
            int from,
            int count,
            boolean unloadedBlocks,
            BlockPos.MutableBlockPos out
    ) {
        BlockPos.MutableBlockPos cell = out;
        // The window is clamped to the array. A negative from starts at 0, and a from past the end
        // returns -1.
        int end = Math.min(DX.length, from + count);
        for (int i = Math.max(0, from); i < end; i++) {
            cell.set(base.getX() + DX[i], base.getY() + DY[i], base.getZ() + DZ[i]);
            // An unloaded cell's state is never read. It counts as blocked only with
            // unloadedBlocks; otherwise it is skipped.
            if (!level.isLoaded(cell)) {
                if (unloadedBlocks) {
                    return i;
                }
                continue;
            }
            BlockState state = level.getBlockState(cell);
            // On a hit, out is left at the blocking cell's world position.
            if (!state.getCollisionShape(level, cell).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /// The same range walk as [scan], with blocking decided by the given probe.
    public static int firstBlockedIndex(int from, int count, CellProbe probe) {
        int end = Math.min(DX.length, from + count);
        for (int i = Math.max(0, from); i < end; i++) {
            if (probe.blocked(DX[i], DY[i], DZ[i])) {
                return i;
            }
        }
        return -1;
    }

    public interface CellProbe {
        boolean blocked(int dx, int dy, int dz);
    }
}
