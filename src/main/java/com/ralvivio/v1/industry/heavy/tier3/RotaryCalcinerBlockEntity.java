package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the rotary calciner. */
public class RotaryCalcinerBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * The type must match the CALCINER spec that the block uses.
     */
    public RotaryCalcinerBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.CALCINER, Tier3Specs.CALCINER, pos, state);
    }
}
