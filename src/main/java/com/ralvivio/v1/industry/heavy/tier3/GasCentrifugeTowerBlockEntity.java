/*
 * Block entity for the gas centrifuge tower that adds nothing and only gives
 * HeavyProcessorBlockEntity its block-entity type and the GAS_CENTRIFUGE spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** ガス遠心機タワー BE: パラメータは Tier3Specs 一箇所。 */
public class GasCentrifugeTowerBlockEntity extends HeavyProcessorBlockEntity {
    public GasCentrifugeTowerBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.GAS_CENTRIFUGE, Tier3Specs.GAS_CENTRIFUGE, pos, state);
    }
}
