/*
 * Configures a connecting fence under the same "bamboo_fence" name as the close-woven variant. It
 * passes separate outline and collision shapes, so the selection box and what blocks movement can
 * differ.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.ConnectingBlock;
import com.ralvivio.v1.washitsu.furnishing.KaresansuiSpecs;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Bamboo fence, open-woven: outline {@link KaresansuiSpecs#BAMBOO_OPEN_SHAPE}, collision
 * {@link KaresansuiSpecs#BAMBOO_OPEN_COLLISION}.
 */
public class BambooFenceOpenBlock extends ConnectingBlock {
    public BambooFenceOpenBlock(BlockBehaviour.Properties properties) {
        super(properties, "bamboo_fence", true,
                KaresansuiSpecs.BAMBOO_OPEN_SHAPE, KaresansuiSpecs.BAMBOO_OPEN_COLLISION);
    }
}
