/** Stand-in for Minecraft's ScheduledTickAccess (not the real class): schedules block and fluid ticks. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Lets blocks ask for a tick after a delay.
 */
public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);

    /**
     * Fluid ticks are dropped here, unlike the game, which schedules them.
     */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    default boolean hasScheduledTick(BlockPos pos, Block block) {
        return false;
    }
}
