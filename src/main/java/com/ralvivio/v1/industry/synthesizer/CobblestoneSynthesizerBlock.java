/*
 * Defines a horizontally facing machine block whose tank, ticking and menu belong to a
 * CobblestoneSynthesizerBlockEntity. A full water or lava bucket is poured in only as one whole
 * bucket, inside a Fabric transaction. If the fluid port accepts less than TANK, the transaction
 * is left uncommitted and the entity's refusal message is shown. Other items and empty hands reach
 * useWithoutItem, which opens the menu on the server. The block ticks on both sides, with separate
 * client and server tick methods.
 */
package com.ralvivio.v1.industry.synthesizer;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The cobblestone synthesizer: one block facing the player who placed it. A water or lava bucket
 * fills its tank (or says why not); an empty hand opens its menu.
 */
public class CobblestoneSynthesizerBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions occur.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public CobblestoneSynthesizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; a block placed by a player takes its facing from
        // getStateForPlacement.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<CobblestoneSynthesizerBlock> codec() {
        return simpleCodec(CobblestoneSynthesizerBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the direction the placer looks, so a player looking north places the
        // block facing south, back toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CobblestoneSynthesizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick, the client with clientTick and the server with serverTick; the result
        // is null only when the type does not match.
        return createTickerHelper(type, OukaBlockEntities.COBBLESTONE_SYNTHESIZER, level.isClientSide()
                ? CobblestoneSynthesizerBlockEntity::clientTick : CobblestoneSynthesizerBlockEntity::serverTick);
    }

    /** A full water or lava bucket empties into its tank when a whole bucket fits. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only these two buckets count; null sends every other item on to useWithoutItem.
        Fluid fluid = stack.is(Items.WATER_BUCKET) ? Fluids.WATER : stack.is(Items.LAVA_BUCKET) ? Fluids.LAVA : null;
        if (fluid == null) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (level.isClientSide() || !(level.getBlockEntity(pos) instanceof CobblestoneSynthesizerBlockEntity synthesizer)) {
            return InteractionResult.SUCCESS;
        }
        try (Transaction transaction = Transaction.openOuter()) {
            // Asks for exactly TANK units; insert may accept less than that.
            long inserted = synthesizer.fluidPort().insert(FluidVariant.of(fluid), CobblestoneSynthesizerBlockEntity.TANK, transaction);
            // A partial fill is not kept: returning before commit closes the transaction, which
            // aborts the insert, and the bucket stays full.
            if (inserted < CobblestoneSynthesizerBlockEntity.TANK) {
                player.sendOverlayMessage(synthesizer.refusal(fluid));
                return InteractionResult.SUCCESS_SERVER;
            }
            // The bucket is emptied only after this commit.
            transaction.commit();
        }
        if (!player.getAbilities().instabuild) {
            // Players in instabuild mode keep their full bucket.
            player.setItemInHand(hand, new ItemStack(Items.BUCKET));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    /** An empty hand opens the synthesizer's menu on the server. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!(level.getBlockEntity(pos) instanceof CobblestoneSynthesizerBlockEntity synthesizer)) {
            // Unlike the client's SUCCESS, PASS here lets other handling run when no synthesizer
            // entity is present.
            return InteractionResult.PASS;
        }
        serverPlayer.openMenu(synthesizer);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
