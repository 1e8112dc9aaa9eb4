package com.ralvivio.v1.industry.grinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The 5x3x5 capture volume in front of the grinder: 5 wide, 3 high, 5 deep, starting one block
 * from the machine.
 */
public final class GrinderField {

    public static final int WIDTH = 5;
    public static final int HEIGHT = 3;
    public static final int DEPTH = 5;

    /** Blocks on each side of the centre column. */
    public static final int HALF_WIDTH = (WIDTH - 1) / 2;

    private GrinderField() {}

    /** Whole blocks, {@code WIDTH x HEIGHT x DEPTH}, centred on the machine's facing axis. */
    public static AABB box(BlockPos pos, Direction facing) {
        Direction across = facing.getClockWise();
        // The near corner is one block in front of the machine and HALF_WIDTH (2) blocks to the
        // left of centre.
        BlockPos near = pos.relative(facing).relative(across, -HALF_WIDTH);
        // The far corner is DEPTH blocks out, 2 to the right and HEIGHT - 1 up, so both corners
        // are inclusive blocks spanning 5x3x5.
        BlockPos far = pos.relative(facing, DEPTH).relative(across, HALF_WIDTH)
                          .above(HEIGHT - 1);
        return AABB.encapsulatingFullBlocks(near, far);
    }

    /** Half-open containment: the upper faces of the box are excluded. */
    public static boolean contains(AABB field, Vec3 at) {
        // A point on a max face belongs to the next block, so entities standing just beyond the
        // box are not counted.
        return at.x >= field.minX && at.x < field.maxX
                && at.y >= field.minY && at.y < field.maxY
                && at.z >= field.minZ && at.z < field.maxZ;
    }
}
