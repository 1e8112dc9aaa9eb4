/*
 * Block entity for the crystal pulling furnace that adds no behaviour of its own, passing its B5
 * block-entity type and the Tier3Specs spec to HeavyProcessorBlockEntity.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** 結晶引上げ炉の BE: パラメータは Tier3Specs 一箇所。 */
public class CrystalPullingFurnaceBlockEntity extends HeavyProcessorBlockEntity {
    public CrystalPullingFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntitiesB5.CRYSTAL_FURNACE, Tier3Specs.CRYSTAL_FURNACE, pos, state);
    }
}
