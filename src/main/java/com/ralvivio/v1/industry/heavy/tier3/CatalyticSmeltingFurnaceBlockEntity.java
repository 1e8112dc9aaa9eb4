/*
 * Adds no behaviour of its own; all processing is inherited, and the constructor only fixes which
 * entity type and process spec the base cell runs with.
 */
package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyProcessorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity for the Catalytic Smelting Furnace controller. */
public class CatalyticSmeltingFurnaceBlockEntity extends HeavyProcessorBlockEntity {
    public CatalyticSmeltingFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(HeavyBlockEntities.SMELTING_FURNACE, Tier3Specs.SMELTING_FURNACE, pos, state);
    }
}
