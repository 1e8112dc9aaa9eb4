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
 * The chigai-dana — staggered shelves at three heights, one display slot on each, laid out by
 * {@link FurnishingLayouts#CHIGAI_DANA}.
 */
public class ChigaiDanaBlock extends DisplayPieceBlock {

    /** One shape per horizontal facing, turned from the north-facing boxes below (sixteenths of a block). */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            // the back board, then the three staggered shelves
            Block.box(0, 0, 15, 16, 16, 16),
            Block.box(1, 9, 8, 9, 10, 15),
            Block.box(8, 5, 8, 15, 6, 15),
            Block.box(1, 1, 8, 9, 2, 15)
    ));

    public ChigaiDanaBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public DisplayLayout displayLayout() {
        // The layout's slot count sizes the block entity's item array when it is created.
        return FurnishingLayouts.CHIGAI_DANA;
    }

    @Override
    protected BlockEntityType<DisplaySlotsBlockEntity> blockEntityType() {
        return OukaBlockEntities.CHIGAI_DANA;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The map covers all four horizontal facings, so the lookup never returns null.
        return SHAPES.get(state.getValue(FACING));
    }
}
