/*
 * Configures a connecting fence under the "bamboo_fence" name, shared with the open-woven variant.
 * The same close-woven shape serves as both outline and collision, so the outlined box is exactly
 * what blocks movement.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.ConnectingBlock;
import com.ralvivio.v1.washitsu.furnishing.KaresansuiSpecs;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Bamboo fence, close-woven: outline and collision are both
 * {@link KaresansuiSpecs#BAMBOO_CLOSE}.
 */
public class BambooFenceCloseBlock extends ConnectingBlock {
    public BambooFenceCloseBlock(BlockBehaviour.Properties properties) {
        super(properties, "bamboo_fence", true,
                KaresansuiSpecs.BAMBOO_CLOSE, KaresansuiSpecs.BAMBOO_CLOSE);
    }
}
