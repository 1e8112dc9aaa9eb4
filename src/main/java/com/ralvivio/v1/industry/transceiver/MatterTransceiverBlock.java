/*
 * Defines a tiered transceiver block that faces the block it was placed against and keeps its work
 * in a MatterTransceiverBlockEntity, ticked only on the server. The block itself decides only who
 * handles a click. A resonance linker gets PASS so the item's own use runs. Every other held item
 * goes to the default handling and on to useWithoutItem. There the server sends an
 * OpenTransceiverPayload carrying this position, so the client opens the screen itself rather than
 * the server opening a menu.
 */
package com.ralvivio.v1.industry.transceiver;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.net.OpenTransceiverPayload;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The matter transceiver of one {@link TransceiverTier}: it faces the block it was placed against,
 * whose storage it sends from or receives into. An empty hand opens its screen on the client.
 */
public class MatterTransceiverBlock extends BaseEntityBlock {
    /** Toward the attached storage. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    /**
     * Set for each block instance and reused by the codec; it is not stored in the block state.
     */
    private final TransceiverTier tier;

    public MatterTransceiverBlock(TransceiverTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        // DOWN is only the default; placement sets FACING from the clicked face.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
    }

    @Override
    public MapCodec<MatterTransceiverBlock> codec() {
        // The tier comes from this instance, since the codec reads only properties.
        return simpleCodec(properties -> new MatterTransceiverBlock(this.tier, properties));
    }

    public TransceiverTier tier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top of a block reports face UP, so FACING becomes DOWN, pointing back into
        // the block that was clicked.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MatterTransceiverBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker, so only serverTick runs.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.MATTER_TRANSCEIVER, MatterTransceiverBlockEntity::serverTick);
    }

    /** The resonance linker handles its own click; anything else in hand opens the screen too. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof ResonanceLinkerItem) {
            // PASS skips the block's own handling for the linker.
            return InteractionResult.PASS;
        }
        // The default returns TRY_WITH_EMPTY_HAND, which sends the click on to useWithoutItem.
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    /** An empty hand tells the client to open the transceiver screen. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MatterTransceiverBlockEntity) {
            // Only the position travels in the payload.
            ServerPlayNetworking.send(serverPlayer, new OpenTransceiverPayload(pos));
            return InteractionResult.SUCCESS_SERVER;
        }
        // Also reached on the client and when no transceiver entity is here; nothing is sent in
        // either case.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
