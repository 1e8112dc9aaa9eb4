/*
 * Places a single-cell crafter that faces its placer and leaves all storage and work to
 * MolecularCrafterBlockEntity, which ticks only on the server. Right-clicks reach it by two
 * routes. A global use-block listener, added by init, claims sneaking, empty-handed main-hand
 * clicks and opens the entity's menu. Ordinary clicks go through useItemOn, which feeds the held
 * stack in, and useWithoutItem, which reports the status. init must be called during setup for the
 * menu route to exist.
 */
package com.ralvivio.v1.industry.crafter;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
 * The molecular micro crafter: one block facing the player who placed it. A held stack goes into
 * its input, an empty hand shows its status, and a sneaking empty hand opens its pattern menu.
 */
public class MolecularCrafterBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public MolecularCrafterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<MolecularCrafterBlock> codec() {
        return simpleCodec(MolecularCrafterBlock::new);
    }

    /** Registers the sneaking empty-hand use that opens the crafter's menu. */
    public static void init() {
        // Each call adds another listener to the global event, and that listener sees every block
        // use in every level, not just uses on this block.
        UseBlockCallback.EVENT.register(MolecularCrafterBlock::openOnSneak);
    }

    static InteractionResult openOnSneak(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // If any one of these checks fails, the method returns PASS so normal use handling
        // continues. The block-type test is needed because the listener fires for every block.
        if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isSecondaryUseActive()
                || !player.getMainHandItem().isEmpty()
                || !(level.getBlockState(hit.getBlockPos()).getBlock() instanceof MolecularCrafterBlock)) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            // The client claims the click with SUCCESS so it goes on to the server, where the menu
            // is actually opened.
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(hit.getBlockPos()) instanceof MolecularCrafterBlockEntity crafter)) {
            // If the block is present without a matching entity, the use is handed back to normal
            // handling.
            return InteractionResult.PASS;
        }
        // openMenu takes a MenuProvider, so the entity itself serves as the menu.
        serverPlayer.openMenu(crafter);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front is turned back toward the placer, so a player looking west yields FACING east.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MolecularCrafterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client. On the server, createTickerHelper returns serverTick
        // only for the registered crafter type.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.MOLECULAR_MICRO_CRAFTER, MolecularCrafterBlockEntity::serverTick);
    }

    /** A held stack is fed into the input; what does not fit stays in the hand. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.isEmpty()) {
            // An empty hand goes straight on to useWithoutItem.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!(level instanceof ServerLevel) || !(level.getBlockEntity(pos) instanceof MolecularCrafterBlockEntity crafter)) {
            // The client cannot check the input, so it reports success and leaves the real
            // decision to the server.
            return InteractionResult.SUCCESS;
        }
        int taken = crafter.insertByHand(stack);
        if (taken <= 0) {
            // PASS is used instead of TRY_WITH_EMPTY_HAND, so a refused stack does not fall back
            // to showing the status.
            return InteractionResult.PASS;
        }
        if (!player.getAbilities().instabuild) {
            // Creative players keep the stack; others lose only the count inserted, so 10 taken
            // from 64 leaves 54 in hand.
            stack.shrink(taken);
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /** An empty hand shows what the crafter is doing. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel server && server.getBlockEntity(pos) instanceof MolecularCrafterBlockEntity crafter) {
            // status needs the server level, so on the client this method only returns SUCCESS.
            player.sendOverlayMessage(crafter.status(server));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The regular block model is not drawn for any state.
        return RenderShape.INVISIBLE;
    }
}
