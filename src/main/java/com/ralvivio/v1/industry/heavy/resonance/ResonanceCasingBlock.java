/*
 * Gives the resonance casing and its two port kinds one block class whose only block state is a
 * cut value, and that cut alone picks the voxel shape. ResonanceShapes.cutAt works out the cut
 * twice over: at placement with no neighbour and NONE as the prior cut, and on each horizontal
 * neighbour update with that neighbour and the current cut. Removal is passed on to ResonanceParts
 * after the usual neighbour updates.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The resonance casing and its input and output ports. One class for all
 *  three: they differ only in their {@link ResonancePart}.
 *
 *  <p>The cut is computed on placement and recomputed when a horizontal
 *  neighbour changes. Removing the block is reported to
 *  {@link ResonanceParts#partRemoved}. */
public class ResonanceCasingBlock extends Block implements ResonanceFamily {
    private final ResonancePart part;

    public ResonanceCasingBlock(ResonancePart part, BlockBehaviour.Properties properties) {
        super(properties);
        // Only these three parts are allowed; any other ResonancePart, such as GLASS or
        // CONTROLLER, throws IllegalArgumentException as soon as the block is constructed.
        if (part != ResonancePart.CASING && part != ResonancePart.INPUT_PORT && part != ResonancePart.OUTPUT_PORT) {
            throw new IllegalArgumentException("a resonance casing block is casing or a port, not " + part);
        }

        this.part = part;
        // A fresh state starts with cut NONE; placement then replaces it with a value computed
        // from the surroundings.
        this.registerDefaultState(this.stateDefinition.any().setValue(ResonanceShapes.CUT, ResonanceCut.NONE));
    }

    @Override
    public ResonancePart part() {
        return part;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ResonanceShapes.CUT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // No neighbour has changed yet, so both neighbour arguments are null and NONE stands as
        // the current cut.
        return this.defaultBlockState().setValue(ResonanceShapes.CUT,
                ResonanceShapes.cutAt(context.getLevel(), pos, null, null, ResonanceCut.NONE));
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState,
            RandomSource random) {
        if (direction.getAxis().isHorizontal()) {
            // Only a horizontal neighbour can change this block's cut.
            return state.setValue(ResonanceShapes.CUT,
                    ResonanceShapes.cutAt(level, pos, neighbourPos, neighbourState, state.getValue(ResonanceShapes.CUT)));
        }
        // Updates from above or below return the state untouched, so the cut keeps its previous
        // value.
        return state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends on the cut alone, so a casing and a port with the same cut have the
        // same outline.
        return ResonanceShapes.shape(state.getValue(ResonanceShapes.CUT));
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Runs after the superclass call, once the block has been removed from this position.
        ResonanceParts.partRemoved(level, pos);
    }
}
