package com.ralvivio.v1.industry.phaseminer;

import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.miner.ResonantMinerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The phase resonance miner: placed, faced and opened like the resonant miner (its block entity
 * reads {@link ResonantMinerBlock#FACING}), with its own block entity and a client tick for the beam.
 */
public class PhaseResonanceMinerBlock extends ResonantMinerBlock {

    public PhaseResonanceMinerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Placement, FACING and the menu-opening use are inherited. Only the block entity differs.
        return new PhaseResonanceMinerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Unlike the parent, this block ticks on both sides: clientTick on the client and
        // serverTick on the server. A type other than PHASE_RESONANCE_MINER gets no ticker.
        return createTickerHelper(type, OukaBlockEntities.PHASE_RESONANCE_MINER, level.isClientSide()
                ? PhaseResonanceMinerBlockEntity::clientTick : PhaseResonanceMinerBlockEntity::serverTick);
    }
}
