/** Stand-in for Minecraft's HalfTransparentBlock (not the real class): a see-through full block. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A block drawn with transparency.
 */
public class HalfTransparentBlock extends Block {
    public HalfTransparentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
