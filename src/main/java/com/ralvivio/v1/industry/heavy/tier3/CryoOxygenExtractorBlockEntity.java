package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The Cryo Oxygen Extractor's block entity, a processor running the extractor spec. */
public class CryoOxygenExtractorBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * Type and spec must be the CRYO_EXTRACTOR pair the block registers its ticker for.
     */
    public CryoOxygenExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.CRYO_EXTRACTOR, Tier3Specs.CRYO_EXTRACTOR, pos, state);
    }
}
