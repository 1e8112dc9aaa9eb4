package com.ralvivio.v1.industry.wind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * {@link HayateGeometry}'s rotor envelope in block-local coordinates, cell for cell:
 * the union of the nacelle slab and the rotor disc around the hub.
 */
public final class HayateKeepOut {
    /**
     * The widest reach is √(4.9² + 14.28²) ≈ 15.10. A cell at |dx| = 16 (nearest point 15.5) never
     * qualifies, so no member cell falls outside this range.
     */
    private static final int MAX_OFFSET = 16;

    /**
     * This gives 48 + 2 = 50 rows. The highest row inside the disc is dy = 47 and the lowest is dy
     * = 19, so every member row is covered.
     */
    private static final int MAX_HEIGHT = (int) HayateGeometry.TOTAL_HEIGHT + 2;

    public static final int SCAN_PER_TICK = 320;

    private static final int[] DX;
    private static final int[] DY;
    private static final int[] DZ;
    public static final int COUNT;

    static {
        // count() and the fill loop below walk the same bounds in the same order. Changing one
        // walk without the other leaves the arrays short or overruns them.
        COUNT = count();
        DX = new int[COUNT];
        DY = new int[COUNT];
        DZ = new int[COUNT];
        int at = 0;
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

    private HayateKeepOut() {
    }

    private static int count() {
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
        return n;
    }

    /**
     * The membership test: a cell is inside when its nearest point lies in the
     * nacelle slab (nacelle reach × half height around the hub) or in the rotor
     * disc around the hub. The tower's own column below its top is excluded.
     */
    public static boolean contains(int dx, int dy, int dz) {
        // The built column under the hub sits on the axis, so without this it would fall inside
        // the disc and be scanned as an obstacle.
        if (dx == 0 && dz == 0 && dy < (int) HayateGeometry.TOWER_TOP) {
            return false;
        }
        double ax = Math.max(Math.abs(dx) - 0.5, 0.0);
        double az = Math.max(Math.abs(dz) - 0.5, 0.0);
        double rMin = Math.sqrt(ax * ax + az * az);
        double dyMin = (dy <= HayateGeometry.HUB_Y && HayateGeometry.HUB_Y <= dy + 1)
                ? 0.0
                : Math.min(Math.abs(dy - HayateGeometry.HUB_Y), Math.abs(dy + 1 - HayateGeometry.HUB_Y));

        boolean nacelle = dyMin < HayateGeometry.NACELLE_HALF_HEIGHT
                && rMin <= HayateGeometry.NACELLE_REACH;
        // 4.9 = HUB_FORWARD + DISC_HALF_DEPTH (3.6 + 1.3). A cell counts when rMin² + dyMin² ≤
        // 4.9² + 14.28² ≈ 227.93. The horizontal test ignores direction, so the envelope is the
        // same at every yaw.
        double reach = 4.9;
        // 203.9184 is ROTOR_RADIUS squared
        boolean disc = dyMin < HayateGeometry.ROTOR_RADIUS
                && rMin * rMin <= reach * reach + 203.9184 - dyMin * dyMin;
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
     * Scans a bounded slice of the template around the base. Returns the first
     * index whose cell has a collision shape (or is unloaded, when
     * {@code unloadedBlocks} is set), or -1.
     */
    public static int scan(
            Level level,
            BlockPos base,
            int from,
            int count,
            boolean unloadedBlocks,
            BlockPos.MutableBlockPos out
    ) {
        // The window is clamped to [0, COUNT). A negative from starts at 0, and a from at or past
        // COUNT finds nothing.
        int end = Math.min(COUNT, from + count);
        for (int i = Math.max(0, from); i < end; i++) {
            out.set(base.getX() + DX[i], base.getY() + DY[i], base.getZ() + DZ[i]);
            // Loading is checked before state is read, so an unloaded cell is never asked for. It
            // counts as blocked only when unloadedBlocks is set; otherwise it is skipped as clear.
            if (!level.isLoaded(out)) {
                if (unloadedBlocks) {
                    return i;
                }
                continue;
            }
            BlockState state = level.getBlockState(out);
            // Only a non-empty collision shape blocks. On a hit, out is left holding that cell's
            // world position.
            if (!state.getCollisionShape(level, out).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /// The same range walk as [scan], with blocking decided by the given probe.
    public static int firstBlockedIndex(int from, int count, CellProbe probe) {
        int end = Math.min(COUNT, from + count);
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
