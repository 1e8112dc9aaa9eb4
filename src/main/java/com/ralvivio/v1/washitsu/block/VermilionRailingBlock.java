/*
 * Defines a railing block that links to its neighbours through ConnectingBlock, giving it the
 * railing family key and the outline and collision specs from VermilionRailingShape.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.ConnectingBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VermilionRailingBlock extends ConnectingBlock {

    public static final String FAMILY = "vermilion_railing";

    public VermilionRailingBlock(BlockBehaviour.Properties properties) {
        super(properties, FAMILY, true, VermilionRailingShape.SHAPE, VermilionRailingShape.COLLISION);
    }
}
