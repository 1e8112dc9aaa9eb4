package com.ralvivio.v1.washitsu.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A small one-block piece set on the floor: it needs a sturdy top face below and goes when that goes.
 * A subclass decides the placed state through {@link #placementState}.
 */
public abstract class SmallPieceBlock extends Block {

    protected SmallPieceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The state to place; by default the default state. */
    protected BlockState placementState(BlockPlaceContext context) {
        // Must not return null, because getStateForPlacement calls canSurvive on the result.
        return defaultBlockState();
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = placementState(context);
        // Null refuses placement where the piece could not stay.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the centre of the top face below must be sturdy, so a post is enough support.
        return Block.canSupportCenter(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Only a change below can take away the support. The piece then turns to air.
        if (direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }
}
