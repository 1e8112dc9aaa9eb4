package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the syngas synthesis reactor. */
public class SyngasSynthesisReactorBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * The type and the spec are both the reactor's entries and must stay paired.
     */
    public SyngasSynthesisReactorBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB4.SYNGAS_REACTOR, Tier3Specs.SYNGAS_REACTOR, pos, state);
    }
}
