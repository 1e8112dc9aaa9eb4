/*
 * Defines a conveyor node whose block state holds only a horizontal FACING, while its per-position
 * data lives in SplitterBlockEntity. Placement and removal both call ConveyorBlock.reshapeAround
 * first and ConveyorService.topologyChanged second, so neighbouring belts are reshaped before the
 * conveyor service is notified.
 */
package com.ralvivio.v1.industry.conveyor;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * The maglev splitter: a conveyor node facing the way the placing player looks, fed from behind and
 * sending items left, ahead and right in turn. Placing or removing it reshapes the belts around it.
 */
public class SplitterBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public SplitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // This default is only a fallback, because placement always sets FACING.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<SplitterBlock> codec() {
        return simpleCodec(SplitterBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // FACING is the direction the player looks, not its opposite; a player looking east places
        // a splitter facing east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SplitterBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // This runs only on the server, and it is skipped when the old state was already this
        // block. A property change in place therefore neither reshapes nor re-notifies.
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            ConveyorBlock.reshapeAround(server, pos);
            ConveyorService.topologyChanged(server);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // This runs after the block is gone, so reshapeAround sees the emptied cell when it
        // reshapes the neighbours.
        ConveyorBlock.reshapeAround(level, pos);
        ConveyorService.topologyChanged(level);
    }
}
