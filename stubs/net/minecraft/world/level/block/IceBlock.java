/** Stand-in for Minecraft's IceBlock (not the real class): ice that melts into water. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ice.
 */
public class IceBlock extends HalfTransparentBlock {
    public IceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The state ice melts into. */
    public static BlockState meltsInto() {
        return Blocks.WATER.defaultBlockState();
    }
}
