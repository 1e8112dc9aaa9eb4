package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HotIsostaticPressBlockEntity extends HeavyProcessorBlockEntity {
    public HotIsostaticPressBlockEntity(BlockPos pos, BlockState state) {
        // The type and spec must match those used in the block class.
        super(HeavyBlockEntities.ISOSTATIC_PRESS, Tier3Specs.ISOSTATIC_PRESS, pos, state);
    }
}
