/*
 * A block two cells tall. The player places the lower cell, and setPlacedBy adds the upper one on
 * the server once getStateForPlacement has confirmed the cell above is free. Each half watches the
 * cell toward its partner through updateShape and turns to air once the partner is gone, which is
 * how breaking one half takes the other. Only the base gets a block entity, so only the base
 * ticks.
 */
package com.ralvivio.v1.industry.pylon;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * The Tesla pylon: two cells tall, the lower one (the base) holding the block entity that joins
 * the pylon ledger. Breaking either half takes the other.
 */
public class TeslaPylonBlock extends BaseEntityBlock {
    /** LOWER is the base. */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public TeslaPylonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placement returns this LOWER default, so every placed pylon starts as a base.
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public MapCodec<TeslaPylonBlock> codec() {
        return simpleCodec(TeslaPylonBlock::new);
    }

    /** Whether the state is the base of a pylon (v1 or v2), the cell the ledger lists. */
    public static boolean isBase(BlockState state) {
        return state.getBlock() instanceof TeslaPylonBlock && state.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF);
    }

    /** Placement needs the cell above to be free as well. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos above = context.getClickedPos().above();
        Level level = context.getLevel();
        // Returning null cancels the placement, so no pylon is set down without room for its top
        // half, whether the cell above is past the build limit or holds a block that cannot be
        // replaced.
        return level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced(context) ? null : defaultBlockState();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The upper half is written only on the server and only when the placed state is a base;
        // UPDATE_ALL sends it to clients and updates neighbours.
        if (!level.isClientSide() && isBase(state)) {
            level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    /** A half whose partner is gone turns to air. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
        // Only the face toward the partner is checked: UP for the base and DOWN for the top. The
        // neighbour must be this exact block with the other half, so a base under stone, or under
        // another base, becomes air.
        if (direction == (lower ? Direction.UP : Direction.DOWN)
                && !(neighbourState.getBlock() == this && neighbourState.getValue(HALF) != state.getValue(HALF))) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The top half returns null and carries no block entity.
        return isBase(state) ? new TeslaPylonBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Runs only on the server. The helper matches the type, so tops, which have no block
        // entity, never tick.
        return level.isClientSide() ? null : createTickerHelper(type, OukaBlockEntities.TESLA_PYLON, TeslaPylonBlockEntity::serverTick);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
