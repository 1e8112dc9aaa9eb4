package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.ConnectingBlock;
import com.ralvivio.v1.washitsu.furnishing.KaresansuiSpecs;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Gravel curb, a {@link ConnectingBlock} using the gravel-curb spec for both
 * of its shapes.
 */
public class GravelCurbBlock extends ConnectingBlock {

    public GravelCurbBlock(BlockBehaviour.Properties properties) {
        // The same spec is passed for both shapes, so a curb looks the same whether or not it
        // connects.
        super(properties, "gravel_curb", false, KaresansuiSpecs.GRAVEL_CURB, KaresansuiSpecs.GRAVEL_CURB);
    }
}
