package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** 電解精錬セル BE: パラメータは Tier3Specs 一箇所。 */
public class ElectrolyticRefiningCellBlockEntity extends HeavyProcessorBlockEntity {
    public ElectrolyticRefiningCellBlockEntity(BlockPos pos, BlockState state) {
        // Uses the same Tier3Specs entry as the block, so both agree on layout and parameters.
        super(HeavyBlockEntities.REFINING_CELL, Tier3Specs.REFINING_CELL, pos, state);
    }
}
