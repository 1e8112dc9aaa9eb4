/*
 * A floor-standing lantern whose lighting behaviour comes from LitBlock. It is built with the HAND
 * control mode, and this class adds only the light constant and a fixed shape made of three
 * stacked boxes.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.washitsu.furnishing.LitBlock;
import com.ralvivio.v1.washitsu.furnishing.LitDecision;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 置行灯 okidoro — a floor-standing paper lantern, switched by hand.
 */
public class OkiDoroLanternBlock extends LitBlock {
    /**
     * Light level 10 on the game's 0 to 15 scale.
     */
    public static final int LIGHT = 10;
    /**
     * The plinth is slightly narrower than the paper body above it, and the cap is a 2 px square;
     * the whole stack stands 12 px tall.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3.5, 0, 3.5, 12.5, 5, 12.5),   // The low plinth.
            Block.box(3, 5, 3, 13, 11.25, 13),        // The paper body.
            Block.box(7, 11.25, 7, 9, 12, 9));        // The cap.

    public OkiDoroLanternBlock(BlockBehaviour.Properties properties) {
        // The HAND control and flag are passed straight to LitBlock, which decides how lighting
        // responds.
        super(properties, LitDecision.Control.HAND, true);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape for every state, lit or not.
        return SHAPE;
    }
}
