package com.ralvivio.v1.industry.machine;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Relocating a multi-cell machine, carrying its base block entity's data along.
 */
public final class MachineMove {

	/** Block-update flags used while setting a moved machine's cells. */
	public static final int QUIET = 2 | 16 | 32 | 256;

	private MachineMove() {
	}

	/**
	 * Sets every cell in {@code states} and moves the base block entity's data from {@code oldBase} to
	 * {@code newBase}. Both bases must be among the cells.
	 *
	 * <p>The old block entity is saved and removed before the cells are rewritten, and its data is loaded
	 * into the block entity found at the new base afterwards.
	 */
	public static void apply(ServerLevel level, Block block, BlockPos oldBase, BlockPos newBase,
			Map<BlockPos, BlockState> states) {
		// Both bases must be keys, since the new block entity is only created by setting its cell.
		if (!states.containsKey(oldBase) || !states.containsKey(newBase)) {
			throw new IllegalArgumentException("both bases must be cells of the machine: " + oldBase + ", " + newBase);
		}

		if (oldBase.equals(newBase)) {
			// Same base: only the states change.
			for (Map.Entry<BlockPos, BlockState> cell : states.entrySet()) {
				level.setBlock(cell.getKey(), cell.getValue(), QUIET);
			}
		} else {
			BlockEntity old = level.getBlockEntity(oldBase);
			// Saved before removal, because removing the block entity first would lose its data.
			CompoundTag saved = old == null ? null : old.saveWithoutMetadata(level.registryAccess());

			// Tell watching clients the old base is air and drop its block entity before the cells are rewritten.
			ClientboundBlockUpdatePacket air = new ClientboundBlockUpdatePacket(oldBase, Blocks.AIR.defaultBlockState());
			// Clients watching the old base are sent air first, so they drop the old block entity
			// before the new states arrive.
			for (ServerPlayer player : PlayerLookup.tracking(level, oldBase)) {
				player.connection.send(air);
			}
			level.removeBlockEntity(oldBase);
			for (Map.Entry<BlockPos, BlockState> cell : states.entrySet()) {
				level.setBlock(cell.getKey(), cell.getValue(), QUIET);
			}

			BlockEntity fresh = level.getBlockEntity(newBase);
			// Data is carried only when both an old entity existed and the new base created one.
			if (fresh != null && saved != null) {
				fresh.loadWithComponents(TagValueInput.create(
						ProblemReporter.DISCARDING, level.registryAccess(), saved));
				fresh.setChanged();
			}
		}

		BlockState base = level.getBlockState(newBase);
		// The flags used above keep the cells quiet, so clients, neighbours and shapes are updated
		// once here, after all cells are set.
		level.sendBlockUpdated(newBase, base, base, Block.UPDATE_CLIENTS);
		for (BlockPos cell : states.keySet()) {
			level.updateNeighborsAt(cell, block);
			level.getBlockState(cell).updateNeighbourShapes(level, cell, Block.UPDATE_ALL);
		}
	}
}
