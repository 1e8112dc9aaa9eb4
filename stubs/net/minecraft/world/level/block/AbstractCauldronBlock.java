/** Stand-in for Minecraft's AbstractCauldronBlock (not the real class): base of the cauldrons. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A cauldron, empty or filled.
 */
public class AbstractCauldronBlock extends Block {
    public AbstractCauldronBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
