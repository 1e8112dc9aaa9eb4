package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The coolant circulation pump's block entity, a provider running the coolant pump spec. */
public class CoolantCirculationPumpBlockEntity extends HeavyProviderBlockEntity {

    /**
     * Type and spec must match the block's COOLANT_PUMP pair.
     */
    public CoolantCirculationPumpBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.COOLANT_PUMP, Tier3Specs.COOLANT_PUMP, pos, state);
    }
}
