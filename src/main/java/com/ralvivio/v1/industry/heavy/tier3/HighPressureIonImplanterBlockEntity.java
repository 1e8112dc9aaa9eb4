package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HighPressureIonImplanterBlockEntity extends HeavyProcessorBlockEntity {
    public HighPressureIonImplanterBlockEntity(BlockPos pos, BlockState state) {
        // The type and the spec must both match those in the block class.
        super(HeavyBlockEntitiesB5.ION_IMPLANTER, Tier3Specs.ION_IMPLANTER, pos, state);
    }
}
