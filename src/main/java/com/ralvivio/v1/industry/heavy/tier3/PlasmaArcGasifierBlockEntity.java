/*
 * Block entity for the gasifier's base cell: the generic heavy processor configured with the
 * gasifier's entity type and spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class PlasmaArcGasifierBlockEntity extends HeavyProcessorBlockEntity {

    public PlasmaArcGasifierBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB4.GASIFIER, Tier3Specs.GASIFIER, pos, state);
    }
}
