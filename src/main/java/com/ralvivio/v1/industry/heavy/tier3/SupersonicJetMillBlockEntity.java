package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the supersonic jet mill. */
public class SupersonicJetMillBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * This uses the same type and spec as the block.
     */
    public SupersonicJetMillBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.JET_MILL, Tier3Specs.JET_MILL, pos, state);
    }
}
