package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Tier 3: the superconducting coil winder. */
public class SuperconductingCoilWinderBlockEntity extends HeavyProcessorBlockEntity {

    /**
     * The type and the spec must name the same machine. If they differ, the entity holds the wrong
     * process.
     */
    public SuperconductingCoilWinderBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.COIL_WINDER, Tier3Specs.COIL_WINDER, pos, state);
    }
}
