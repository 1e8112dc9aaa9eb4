/*
 * Ties the vacuum-pump spec and its registered entity type to HeavyProviderBlockEntity; it adds no
 * behaviour of its own.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The vacuum pump block entity, a utility provider.
 */
public class VacuumPumpBlockEntity extends HeavyProviderBlockEntity {

    /**
     * The type passed here must match the one VacuumPumpBlock.getTicker checks, or the base cell
     * gets no ticker.
     */
    public VacuumPumpBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.VACUUM_PUMP, Tier3Specs.VACUUM_PUMP, pos, state);
    }
}
