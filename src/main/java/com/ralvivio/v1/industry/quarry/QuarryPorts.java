/*
 * Registers a sided item-storage lookup for both quarry blocks. Any part of a quarry then hands
 * out its base's extract-only output port.
 */
package com.ralvivio.v1.industry.quarry;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.industry.machine.PartMachineBlock;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Exposes the output slots as item storage on every part of a quarry, via its base. */
public final class QuarryPorts {

	private QuarryPorts() {
	}

	public static void init() {
		ItemStorage.SIDED.registerForBlocks((level, pos, state, be, direction) -> {
			// A part block has no quarry entity of its own, so the base position is found through
			// the part block. The cast relies on the lookup being registered only for quarry
			// blocks.
			BlockEntity base = be instanceof QuarryBlockEntity
					? be
					: level.getBlockEntity(((PartMachineBlock) state.getBlock()).basePos(pos, state));
			// Null when the base holds no quarry entity, so that part exposes no storage.
			return base instanceof QuarryBlockEntity quarry ? quarry.outputPort() : null;
		}, OukaBlocks.QUARRY, OukaBlocks.QUARRY_V2);
	}
}
