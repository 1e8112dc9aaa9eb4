/*
 * Places the v2 relay pylon, which keeps the inherited Tesla pylon block behaviour but creates a
 * v2 block entity for the base part and ticks it only on the server.
 */
package com.ralvivio.v1.industry.pylon;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The v2 relay pylon: built like the Tesla pylon, with the block entity that also ends bridges. */
public class TeslaPylonV2Block extends TeslaPylonBlock {

    public TeslaPylonV2Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only a state that isBase accepts gets a block entity, so other parts of the pylon carry
        // none.
        return isBase(state) ? new TeslaPylonV2BlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, and createTickerHelper yields one only when the requested
        // type is the v2 pylon's block entity type.
        return level.isClientSide() ? null : createTickerHelper(type, OukaBlockEntities.TESLA_PYLON_V2, TeslaPylonV2BlockEntity::serverTick);
    }
}
