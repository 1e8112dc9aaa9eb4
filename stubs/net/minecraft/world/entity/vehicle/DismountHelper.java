/** Stand-in for Minecraft's DismountHelper (not the real class): finding a free spot to step off a seat. */
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Dismount placement: candidate cells around a seat and whether a body fits there. */
public final class DismountHelper {
    private DismountHelper() {
    }

    /** The eight horizontal offsets around a cell, starting on the given side, then its sides, then the rest. */
    public static int[][] offsetsForDirection(Direction direction) {
        Direction right = direction.getClockWise();
        Direction left = right.getOpposite();
        Direction back = direction.getOpposite();
        return new int[][] {
                {right.getStepX(), right.getStepZ()},
                {left.getStepX(), left.getStepZ()},
                {back.getStepX() + right.getStepX(), back.getStepZ() + right.getStepZ()},
                {back.getStepX() + left.getStepX(), back.getStepZ() + left.getStepZ()},
                {direction.getStepX() + right.getStepX(), direction.getStepZ() + right.getStepZ()},
                {direction.getStepX() + left.getStepX(), direction.getStepZ() + left.getStepZ()},
                {back.getStepX(), back.getStepZ()},
                {direction.getStepX(), direction.getStepZ()}
        };
    }

    /** The bottom centre of the cell if the cell below holds a block and the type's box fits above it. */
    public static @Nullable Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean checkDangerous) {
        // The checkDangerous flag is ignored, and the spot is the cell's bottom. Minecraft rejects
        // dangerous blocks when asked and stands the body at the floor's height.
        if (level.getBlockState(pos.below()).isAir()) {
            return null;
        }
        Vec3 at = Vec3.atBottomCenterOf(pos);
        return fits(level, type.getDimensions().makeBoundingBox(at)) ? at : null;
    }

    /** Whether the entity's box in the pose fits at the position. */
    public static boolean canDismountTo(Level level, Vec3 pos, LivingEntity entity, Pose pose) {
        return fits(level, entity.getDimensions(pose).makeBoundingBox(pos));
    }

    /**
     * Any non-air block blocks here. Minecraft tests collision shapes, so a flower would not
     * block.
     */
    private static boolean fits(Level level, AABB box) {
        int x0 = (int) Math.floor(box.minX);
        int y0 = (int) Math.floor(box.minY);
        int z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX) - 1;
        int y1 = (int) Math.ceil(box.maxY) - 1;
        int z1 = (int) Math.ceil(box.maxZ) - 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
