/*
 * A six-way directional machine block whose behaviour lives in a block entity ticked on the
 * server. Placement copies the placing player's nearest looking direction. An empty hand, sneaking
 * or not, opens whatever menu the block entity provides.
 */
package com.ralvivio.v1.industry.miner;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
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
 * The resonant miner head: faces the way the placing player looks (any of six ways) and digs the
 * column in front of it. An empty hand opens its menu.
 */
public class ResonantMinerBlock extends BaseEntityBlock {
    /** The way the miner digs; shared with the phase resonance miner. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public ResonantMinerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default until placement sets the look direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<ResonantMinerBlock> codec() {
        return simpleCodec(ResonantMinerBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Keeps the look direction itself, including vertical ones, rather than turning it toward
        // the player: a player looking steeply down places a miner facing down, away from them.
        return defaultBlockState().setValue(FACING, context.getNearestLookingDirection());
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ResonantMinerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker on the client; on the server only the miner's block entity type gets
        // serverTick.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.RESONANT_MINER, ResonantMinerBlockEntity::serverTick);
    }

    /** An empty hand opens the miner's menu on the server. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Clients answer SUCCESS so the hand swings; only the server opens the menu.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        // Any block entity that is a MenuProvider will do; without one, the use passes on.
        if (!(level.getBlockEntity(pos) instanceof MenuProvider menu)) {
            return InteractionResult.PASS;
        }
        serverPlayer.openMenu(menu);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model is drawn for this block in any state.
        return RenderShape.INVISIBLE;
    }
}
