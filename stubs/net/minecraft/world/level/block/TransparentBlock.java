/** Stand-in for Minecraft's TransparentBlock (not the real class): a glass-like block. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Glass-like see-through block.
 */
public class TransparentBlock extends HalfTransparentBlock {
    /**
     * Lacks Minecraft's empty visual shape.
     */
    public TransparentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
