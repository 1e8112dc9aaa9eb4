/** Stand-in for Minecraft's EmptyBlockGetter (not the real class): a getter with only air. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Air everywhere, no block entities: used when a shape is asked outside any level.
 */
public enum EmptyBlockGetter implements BlockGetter {
    /**
     * Keeps BlockGetter's -64 to 319 height; Minecraft's empty getter reports height 0.
     */
    INSTANCE;

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }
}
