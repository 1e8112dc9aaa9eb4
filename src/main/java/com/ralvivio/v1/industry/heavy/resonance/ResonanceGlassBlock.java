/*
 * A see-through shell block whose CUT state picks one of the ResonanceCut corner shapes, so its
 * outline follows the ring's curve. The cut is computed by ResonanceShapes.cutAt at placement and
 * recomputed whenever a horizontal neighbour changes, with the block's current cut passed in each
 * time. getShape turns the stored cut into the block's outline. When the block is removed, its
 * position is reported to ResonanceParts.partRemoved.
 */
package com.ralvivio.v1.industry.heavy.resonance;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Glass part of a resonance machine's shell. It carries the same corner cut as the other ring
 * columns, so the curve continues through it.
 */
public class ResonanceGlassBlock extends TransparentBlock implements ResonanceFamily {

    public ResonanceGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default, NONE, is the full unit cube, which stays in place until placement or a
        // neighbour update picks a cut.
        registerDefaultState(stateDefinition.any().setValue(ResonanceShapes.CUT, ResonanceCut.NONE));
    }

    @Override
    public ResonancePart part() {
        return ResonancePart.GLASS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ResonanceShapes.CUT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // At placement there is no changed neighbour, so the neighbour position and state are null
        // and NONE is given as the current cut.
        return defaultBlockState()
                .setValue(ResonanceShapes.CUT, ResonanceShapes.cutAt(context.getLevel(), context.getClickedPos(), null, null, ResonanceCut.NONE));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos,
            BlockState neighbourState, RandomSource random) {
        // Only horizontal changes matter, because a cut is chosen from the north, east, south and
        // west neighbours. Updates from above or below return the state unchanged.
        return direction.getAxis().isHorizontal()
                ? state.setValue(ResonanceShapes.CUT, ResonanceShapes.cutAt(level, pos, neighbourPos, neighbourState, state.getValue(ResonanceShapes.CUT)))
                : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ResonanceShapes.shape(state.getValue(ResonanceShapes.CUT));
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // The superclass's removal handling runs first; only then is the machine layer told that
        // this shell part is gone.
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        ResonanceParts.partRemoved(level, pos);
    }
}
