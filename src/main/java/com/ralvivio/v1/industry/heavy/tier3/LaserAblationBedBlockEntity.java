/*
 * Block entity for the laser ablation bed's base cell, running the generic heavy processor with
 * the bed's entity type and spec.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LaserAblationBedBlockEntity extends HeavyProcessorBlockEntity {

    public LaserAblationBedBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB5.LASER_BED, Tier3Specs.LASER_BED, pos, state);
    }
}
