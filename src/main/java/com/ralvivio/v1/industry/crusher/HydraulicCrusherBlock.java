/*
 * Builds a two-cell machine from one block type, using HALF to tell the base from the top cell.
 * Only the base gets a HydraulicCrusherBlockEntity, and basePos routes every use on either cell to
 * that base. Placement first checks that the cell above is free, then the base's setPlacedBy
 * writes the top cell. From then on updateShape keeps the pair together by turning any cell to air
 * once its partner no longer matches. Insertion, output and status all go through the base entity
 * on the server, while the client only predicts the results.
 */
package com.ralvivio.v1.industry.crusher;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The hydraulic crusher: two cells, the base (which holds the block entity) and the cell above it,
 * facing the player who placed it. Breaking either half takes the other. A held stack it can crush
 * goes into its input; an empty hand takes the output, or shows the status when there is none.
 */
public class HydraulicCrusherBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    /** LOWER is the base. */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public HydraulicCrusherBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The defaults make a freshly placed block the base; FACING is then set from the placer.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    public MapCodec<HydraulicCrusherBlock> codec() {
        return simpleCodec(HydraulicCrusherBlock::new);
    }

    /** The base of the crusher that the cell at {@code pos} belongs to. */
    public static BlockPos basePos(BlockPos pos, BlockState state) {
        // For the top cell the base is one block below, so a click on a top cell at y=65 resolves
        // to the entity at y=64.
        return isBase(state) ? pos : pos.below();
    }

    /** Whether this cell is the base, the one holding the block entity. */
    public static boolean isBase(BlockState state) {
        return state.getValue(HALF) == DoubleBlockHalf.LOWER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    /** Placement needs the cell above to be free as well. */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked position becomes the base, so the top cell goes directly above it.
        BlockPos above = context.getClickedPos().above();
        Level level = context.getLevel();
        // Returning null cancels placement when the top cell would lie past the build limit or on
        // a block that cannot be replaced.
        if (level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced(context)) {
            return null;
        }
        // HALF stays LOWER from the default state, so the placed block is always the base, and
        // FACING points back at the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // This runs only on the server, and only from the base, so writing the UPPER cell cannot
        // trigger a further placement.
        if (!level.isClientSide() && isBase(state)) {
            // UPDATE_ALL notifies the neighbours, including the base below. The base's updateShape
            // then finds a matching UPPER partner above it and stays.
            level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        }
    }

    /** A half whose partner is gone turns to air. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        // The partner lies above the base and below the top cell; changes on the other five sides
        // are ignored.
        boolean partnerSide = direction == (isBase(state) ? Direction.UP : Direction.DOWN);
        // The neighbour must be this block with the other HALF. Air, a different block or a
        // same-half copy all fail. For example, breaking the base leaves air below the top cell,
        // so the top cell turns to air as well.
        if (partnerSide && !(neighbourState.getBlock() == this && neighbourState.getValue(HALF) != state.getValue(HALF))) {
            return Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The top cell has no entity, so getBlockEntity at its position finds none; the use
        // handlers look up the base through basePos instead.
        return isBase(state) ? new HydraulicCrusherBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both halves are asked for a ticker, but only the base has an entity to tick; the side
        // chooses between clientTick and serverTick.
        return createTickerHelper(type, OukaBlockEntities.HYDRAULIC_CRUSHER, level.isClientSide()
                ? HydraulicCrusherBlockEntity::clientTick : HydraulicCrusherBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // This is only a client prediction: an empty hand goes on to the empty-hand use, and a
            // held stack is reported as handled.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(basePos(pos, state)) instanceof HydraulicCrusherBlockEntity crusher) {
            // Returns the count taken, which is zero when the stack is refused or does not fit.
            int taken = crusher.insertByHand(server, stack);
            if (taken > 0) {
                // Creative players keep the stack; others lose only the count taken.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(taken);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
        }
        // With no entity or nothing taken, a main-hand use falls back to useWithoutItem, which
        // hands out the output or shows the status.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(basePos(pos, state)) instanceof HydraulicCrusherBlockEntity crusher)) {
            // If no base entity is found below or at this cell, the click is passed on.
            return InteractionResult.PASS;
        }
        // takeOutput gives a single stack, and an empty stack means there is nothing to collect.
        ItemStack made = crusher.takeOutput();
        if (made.isEmpty()) {
            player.sendOverlayMessage(crusher.status(server));
        } else {
            // Inventory.add shrinks made by what fits, so with a full inventory the non-empty
            // check below drops the rest at the player.
            player.getInventory().add(made);
            if (!made.isEmpty()) {
                player.spawnAtLocation(server, made);
            }
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The regular block model is not drawn for any state.
        return RenderShape.INVISIBLE;
    }
}
