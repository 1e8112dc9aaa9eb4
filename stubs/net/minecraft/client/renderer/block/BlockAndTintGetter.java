/** Stand-in for Minecraft's BlockAndTintGetter (not the real class): a block getter that also gives biome tints. */
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/** Blocks plus tint colours. */
public interface BlockAndTintGetter extends BlockGetter {
    /** The tint colour at a position for a tint source; plain white by default. */
    default int getBlockTint(BlockPos pos, Object source) {
        // Always white here; Minecraft computes the biome tint from the resolver.
        return 0xFFFFFFFF;
    }
}
