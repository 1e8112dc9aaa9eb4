/*
 * Wires a single-cell machine to its CentrifugeBlock block entity, which holds the input, the
 * products and the status text. The block's own state carries only a horizontal FACING. On the
 * server, a held stack is first offered to the entity. If nothing is taken, the game falls back to
 * the empty-hand use, which collects the products or shows the status. Ticking runs on both sides,
 * with a separate tick method for the client and the server.
 */
package com.ralvivio.v1.industry.centrifuge;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The molecular centrifuge: one block facing the player who placed it. A held stack it can
 * separate goes into its input; an empty hand takes its products, or shows its status when there
 * are none.
 */
public class CentrifugeBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public CentrifugeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only a fallback, because getStateForPlacement always sets FACING from the
        // placing player.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<CentrifugeBlock> codec() {
        return simpleCodec(CentrifugeBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is turned back toward the placer, so a player looking north gets a block
        // facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CentrifugeBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns a ticker only when the requested type is the registered
        // centrifuge type, and the side picks clientTick or serverTick.
        return createTickerHelper(type, OukaBlockEntities.CENTRIFUGE, level.isClientSide()
                ? CentrifugeBlockEntity::clientTick : CentrifugeBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            // The client cannot see the entity's input, so it only predicts the result. An empty
            // hand goes on to useWithoutItem, and any held stack is reported as handled.
            return stack.isEmpty() ? InteractionResult.TRY_WITH_EMPTY_HAND : InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof CentrifugeBlockEntity centrifuge) {
            // insertByHand reports how many items it took; zero means the stack was refused or did
            // not fit.
            int taken = centrifuge.insertByHand(server, stack);
            if (taken > 0) {
                // Creative players keep their stack. Everyone else loses exactly the count taken,
                // so a partial insert leaves the rest in hand.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(taken);
                }
                return InteractionResult.SUCCESS_SERVER;
            }
        }
        // Reached when the entity is missing or took nothing, which lets the game try the
        // empty-hand use for the main hand.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level instanceof ServerLevel server)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof CentrifugeBlockEntity centrifuge)) {
            return InteractionResult.PASS;
        }
        // An empty list means there is nothing to collect, and only in that case is the status
        // shown.
        List<ItemStack> made = centrifuge.takeOutput();
        if (made.isEmpty()) {
            player.sendOverlayMessage(centrifuge.status());
        }
        for (ItemStack stack : made) {
            // Inventory.add shrinks each stack by what fits, so whatever is still in it is dropped
            // at the player instead of lost.
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                player.spawnAtLocation(server, stack);
            }
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The regular block model is never drawn for any state of this block.
        return RenderShape.INVISIBLE;
    }
}
