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
 * The kendai lectern — a low reading stand whose sloped desk holds one book, laid out by
 * {@link FurnishingLayouts#KENDAI_LECTERN}.
 */
public class KendaiLecternBlock extends DisplayPieceBlock {

    /** One shape per horizontal facing, turned from the north-facing boxes below (sixteenths of a block). */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            // the foot, the post and the desk the book rests on
            Block.box(3, 0, 4, 13, 2, 12),
            Block.box(7, 2, 7, 9, 6, 9),
            Block.box(2, 6, 4, 14, 8, 12)
    ));

    public KendaiLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public DisplayLayout displayLayout() {
        // The layout's slot count sizes the block entity's item array when it is created.
        return FurnishingLayouts.KENDAI_LECTERN;
    }

    @Override
    protected BlockEntityType<DisplaySlotsBlockEntity> blockEntityType() {
        return OukaBlockEntities.KENDAI_LECTERN;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The map covers all four horizontal facings, so the lookup never returns null.
        return SHAPES.get(state.getValue(FACING));
    }
}
