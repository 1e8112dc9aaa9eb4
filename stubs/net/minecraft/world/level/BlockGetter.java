/** Stand-in for Minecraft's BlockGetter (not the real class): read access to block states and block entities. */
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/**
 * Reads blocks by position; also knows the build height.
 */
public interface BlockGetter {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @SuppressWarnings("unchecked")
    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    default int getLightEmission(BlockPos pos) {
        return getBlockState(pos).getLightEmission();
    }

    /**
     * Every getter here spans the same fixed range, Y -64 to 319 by getMaxY; in the game these
     * come from the level's dimension, not from constants.
     */
    default int getMinY() {
        return -64;
    }

    default int getHeight() {
        return 384;
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    /** Walks the ray block by block (voxel traversal) and returns the first hit of the shapes the context asks for. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int sx = (int) Math.signum(d.x);
        int sy = (int) Math.signum(d.y);
        int sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.x);
        double dy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.y);
        double dz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : dx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : dy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : dz * (sz > 0 ? z + 1 - from.z : from.z - z);
        // Stops after 4096 blocks and reports a miss at the end point, so a longer ray through
        // empty blocks misses any block beyond; the game's traversal has no such cap.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockHitResult hit = context.getBlockShape(getBlockState(p), this, p).clip(from, to, p);
            BlockHitResult fluidHit = context.getFluidShape(getFluidState(p), this, p).clip(from, to, p);
            if (fluidHit != null && (hit == null || fluidHit.getLocation().distanceToSqr(from)
                    < hit.getLocation().distanceToSqr(from))) {
                hit = fluidHit;
            }
            if (hit != null) {
                return hit;
            }
            if (tx > 1.0 && ty > 1.0 && tz > 1.0) {
                break;
            }
            if (tx <= ty && tx <= tz) {
                x += sx;
                tx += dx;
            } else if (ty <= tz) {
                y += sy;
                ty += dy;
            } else {
                z += sz;
                tz += dz;
            }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, net.minecraft.core.Direction.getApproximateNearest(back.x, back.y, back.z),
                BlockPos.containing(to));
    }
}
