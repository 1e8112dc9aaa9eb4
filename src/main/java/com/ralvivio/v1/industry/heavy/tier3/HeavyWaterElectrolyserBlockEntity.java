/*
 * Electrolyser entity, bound to the ELECTROLYSER type and the ELECTROLYSER spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HeavyWaterElectrolyserBlockEntity extends HeavyProcessorBlockEntity {
    public HeavyWaterElectrolyserBlockEntity(BlockPos pos, BlockState state) {
        // The type and spec must match those HeavyWaterElectrolyserBlock uses.
        super(HeavyBlockEntities.ELECTROLYSER, Tier3Specs.ELECTROLYSER, pos, state);
    }
}
