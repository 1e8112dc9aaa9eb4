package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the supersonic jet mill. */
public class SupersonicJetMillBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * This uses the first-batch type and spec, the same ones the block uses.
     */
    public SupersonicJetMillBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.JET_MILL, Tier3Specs.JET_MILL, pos, state);
    }
}
