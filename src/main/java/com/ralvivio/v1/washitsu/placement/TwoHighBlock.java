package com.ralvivio.v1.washitsu.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * A piece two blocks tall: the lower half is placed, the upper half is added above it, and each half
 * goes when its partner goes. A change to one half reaches the other through {@link #followPartner}.
 */
public abstract class TwoHighBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    protected TwoHighBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF);
    }

    public static boolean isLower(BlockState state) {
        // Throws for a state that has no HALF property.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    /** The lower half's position, from either half. */
    public static BlockPos lowerPos(BlockPos pos, BlockState state) {
        return isLower(state) ? pos : pos.below();
    }

    /** The other half's position. */
    public static BlockPos partnerPos(BlockPos pos, BlockState state) {
        return isLower(state) ? pos.above() : pos.below();
    }

    /** The lower half's state to place, or {@code null} to refuse; by default the default state. */
    protected @Nullable BlockState placementState(BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** This half's state once its partner has changed to {@code partner}; by default unchanged. */
    protected BlockState followPartner(BlockState state, BlockState partner) {
        return state;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // Both cells must be free and inside the world for the piece to go in.
        if (level.isOutsideBuildHeight(pos.above()) || !level.getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        // A subclass may still refuse with null. Any state it returns is always set to the lower
        // half.
        BlockState state = placementState(context);
        return state == null ? null : state.setValue(HALF, DoubleBlockHalf.LOWER);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies every property of the lower half except HALF. It is added only
        // here, after an entity has placed the lower half.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState,
                                     RandomSource random) {
        // Each half watches only its partner's side: the lower half looks up, the upper half looks
        // down.
        if (direction == (isLower(state) ? Direction.UP : Direction.DOWN)) {
            // The partner must be this block's other half, or this half goes too.
            if (!neighbourState.is(this) || neighbourState.getValue(HALF) == state.getValue(HALF)) {
                return Blocks.AIR.defaultBlockState();
            }
            // HALF is set back afterwards, so followPartner can never change which half this is.
            return followPartner(state, neighbourState).setValue(HALF, state.getValue(HALF));
        }
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbourState, random);
    }
}
