/*
 * Binds the pyrolytic carbon press to the shared heavy-processor base by handing it the
 * CARBON_PRESS entity type and the matching tier-3 spec, so everything else is inherited.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the pyrolytic carbon press. */
public class PyrolyticCarbonPressBlockEntity extends HeavyProcessorBlockEntity {

    public PyrolyticCarbonPressBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.CARBON_PRESS, Tier3Specs.CARBON_PRESS, pos, state);
    }
}
