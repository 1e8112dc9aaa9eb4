/*
 * Base-cell entity for the Catalyst Pelletiser that inherits all processing, pairing the
 * HeavyBlockEntities.PELLETISER type with the Tier3Specs.PELLETISER spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CatalystPelletiserBlockEntity extends HeavyProcessorBlockEntity {
    public CatalystPelletiserBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.PELLETISER, Tier3Specs.PELLETISER, pos, state);
    }
}
