/*
 * Defines a two-slot display stand whose slot positions come from a shared layout and whose
 * contents are held in a DisplaySlotsBlockEntity of the RADEN_BUNDAI type. The block supplies
 * these two hooks to DisplayPieceBlock and adds its own outline, a shelf board on two side legs,
 * turned to match the block's FACING.
 */
package com.ralvivio.v1.washitsu.block;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.washitsu.display.DisplayLayout;
import com.ralvivio.v1.washitsu.display.DisplayPieceBlock;
import com.ralvivio.v1.washitsu.display.DisplaySlotsBlockEntity;
import com.ralvivio.v1.washitsu.display.FurnishingLayouts;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The raden stand — a display piece with two slots, laid out by
 * {@link FurnishingLayouts#RADEN_BUNDAI}.
 */
public class RadenBundaiBlock extends DisplayPieceBlock {
    public static final int SLOTS = 2;

    /**
     * Built once from a single unrotated shape and rotated into one entry per horizontal
     * direction; the board spans 7 to 9 pixels up, and the legs run from the floor to its
     * underside at 7.
     */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            // the shelf board
            Block.box(1, 7, 3, 15, 9, 13),
            // two legs, one each side
            Block.box(1.5, 0, 4, 3.5, 7, 12),
            Block.box(12.5, 0, 4, 14.5, 7, 12)
    ));

    public RadenBundaiBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public DisplayLayout displayLayout() {
        return FurnishingLayouts.RADEN_BUNDAI;
    }

    @Override
    protected BlockEntityType<DisplaySlotsBlockEntity> blockEntityType() {
        return OukaBlockEntities.RADEN_BUNDAI;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Looks up the shape prepared for the current facing, so no rotation is done per call.
        return SHAPES.get(state.getValue(FACING));
    }
}
