/*
 * Binds the sintering-furnace spec and entity type to HeavyProcessorBlockEntity and adds no
 * behaviour of its own.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The vacuum sintering furnace block entity, a processor.
 */
public class VacuumSinteringFurnaceBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * The type passed must equal the one VacuumSinteringFurnaceBlock.getTicker checks, or the base
     * cell never ticks.
     */
    public VacuumSinteringFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.SINTERING_FURNACE, Tier3Specs.SINTERING_FURNACE, pos, state);
    }
}
