/*
 * Defines the block for one SMES tier, whose state lives in a SmesBatteryBlockEntity. The block
 * creates that entity and ticks it only on the server. It asks the entity for the comparator
 * level. When a player who gets no drops breaks the block, it tells the entity to skip its drop
 * before the usual break handling runs. Nothing is drawn from the block's own model.
 */
package com.ralvivio.v1.industry.smes;

import com.mojang.serialization.MapCodec;
import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A SMES battery cell of one {@link SmesTier}. The block entity drops the cell with its energy; a
 * player who gets no drops keeps it from doing so. Comparators read its fill.
 */
public class SmesBatteryBlock extends BaseEntityBlock {
    /**
     * Fixed for each block instance; the codec copies it from the instance rather than reading it
     * from data.
     */
    private final SmesTier tier;

    public SmesBatteryBlock(SmesTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public MapCodec<SmesBatteryBlock> codec() {
        // The codec decodes only properties, so every block it builds reuses this instance's tier.
        return simpleCodec(properties -> new SmesBatteryBlock(this.tier, properties));
    }

    public SmesTier tier() {
        return tier;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmesBatteryBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client, so serverTick runs only on the server; createTickerHelper also
        // yields null when the type is not the SMES battery type.
        return level.isClientSide() ? null
                : createTickerHelper(type, OukaBlockEntities.SMES_BATTERY, SmesBatteryBlockEntity::serverTick);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs before the block is removed, so the flag is set while the entity still exists; the
        // client side is skipped.
        if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof SmesBatteryBlockEntity cell) {
            cell.suppressDrop();
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // 0 when the position holds no battery entity.
        return level.getBlockEntity(pos) instanceof SmesBatteryBlockEntity cell ? cell.comparatorSignal() : 0;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
