package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the superconducting fractionating tower. */
public class SuperconductingFractionatingTowerBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * The type and the spec must name the same tower.
     */
    public SuperconductingFractionatingTowerBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB4.FRACTIONATING_TOWER, Tier3Specs.FRACTIONATING_TOWER, pos, state);
    }
}
