/** Stand-in for Minecraft's BlockEntityTicker (not the real class): the per-tick callback of a block entity. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Called by the level every tick for a block entity.
 *
 * @param <T> block entity type
 */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    void tick(Level level, BlockPos pos, BlockState state, T blockEntity);
}
