package com.ralvivio.v1.industry.conveyor;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.net.OpenSorterPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The spectral sorter: a conveyor node that takes items from any side and sends them out of the
 * sides whose rules match. An empty hand opens its rule screen on the client; it drops itself
 * (with its rules) through its block entity.
 */
public class SorterBlock extends BaseEntityBlock {

    public SorterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<SorterBlock> codec() {
        return simpleCodec(SorterBlock::new);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SorterBlockEntity(pos, state);
    }

    /** An empty hand sends the player the rules to edit. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            ServerPlayNetworking.send(serverPlayer, new OpenSorterPayload(pos, sorter.filter()));
            return InteractionResult.SUCCESS_SERVER;
        }
        return InteractionResult.SUCCESS;
    }

    /** A player who gets no drops breaking it keeps the block entity from dropping the sorter. */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof SorterBlockEntity sorter) {
            sorter.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            ConveyorBlock.reshapeAround(server, pos);
            ConveyorService.topologyChanged(server);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        ConveyorBlock.reshapeAround(level, pos);
        ConveyorService.topologyChanged(level);
    }
}
