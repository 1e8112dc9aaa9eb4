package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The glue between block states and the pure rules.
 *
 * <p>The probes handed to {@link ResonancePattern} are built here.
 */
public final class ResonanceParts {

	private ResonanceParts() {}

	/** What a block state is, for pattern matching. */
	public static ResonancePart kindOf(BlockState state) {
		if (state.getBlock() instanceof ResonanceFamily family) {
			return family.part();
		}
		if (state.getBlock() instanceof ResonanceControllerBlock) {
			return ResonancePart.CONTROLLER;
		}
		return state.isAir() ? ResonancePart.AIR : ResonancePart.OTHER;
	}

	/**
	 * A probe for whoever is looking, as themselves.
	 *
	 * <p>With an owner, a part reads as formed only if the ledger assigns it
	 * to that machine. Without one, a part reads as formed if the ledger
	 * assigns it to any machine. Unloaded positions read as {@code OTHER}.
	 *
	 * @param own who is asking, or {@code null} for no machine in particular
	 */
	public static ResonancePattern.Probe probe(ServerLevel level, ResonanceLedger ledger,
			ResonanceLedger.Machine own) {
		return pos -> {
			// Checked first so the probe never loads a chunk just to read it.
			if (!level.isLoaded(pos)) {
				return ResonancePattern.Seen.OTHER;
			}
			ResonancePart part = kindOf(level.getBlockState(pos));
			if (part == ResonancePart.AIR) {
				return ResonancePattern.Seen.AIR;
			}
			if (part == ResonancePart.OTHER) {
				return ResonancePattern.Seen.OTHER;
			}
			ResonanceLedger.Machine claimed = ledger.at(pos);
			// With an owner, a part claimed by another machine reads as not formed, so two
			// machines cannot share a part.
			return new ResonancePattern.Seen(part, own == null ? claimed != null : own.equals(claimed));
		};
	}

	/** Whether every chunk under a sphere's bounding box is loaded, so a probe never guesses. */
	public static boolean boxLoaded(ServerLevel level, BlockPos origin, RoundShell shell) {
		// The box spans diameter by height by diameter blocks from the origin, e.g. diameter 7 and
		// height 5 reach origin plus (6, 4, 6).
		return level.hasChunksAt(origin,
				origin.offset(shell.diameter() - 1, shell.height() - 1, shell.diameter() - 1));
	}

	/**
	 * Removes a machine from the ledger and marks its controller unformed.
	 * Does nothing if the ledger no longer holds the machine.
	 */
	public static void unform(ServerLevel level, ResonanceLedger.Machine machine, boolean sound) {
		// The ledger entry is removed before the controller is told, and a null result makes
		// repeated calls do nothing.
		if (ResonanceLedger.get(level).remove(machine.controller()) == null) {
			return;
		}

		// Only a loaded controller block entity is told.
		if (level.isLoaded(machine.controller())
				&& level.getBlockEntity(machine.controller()) instanceof ResonanceMachineBlockEntity controller) {
			controller.markUnformed(level);
		}

		if (sound) {
			// No player is excluded, so everyone nearby hears it.
			level.playSound(null, machine.origin().above(3), OukaSounds.VAULT_UNFORM, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
	}

	/**
	 * A block of any resonance machine was just removed. If that was a part
	 * of a formed machine, the machine is unformed.
	 */
	public static void partRemoved(ServerLevel level, BlockPos pos) {
		ResonanceLedger.Machine machine = ResonanceLedger.get(level).at(pos);
		if (machine != null) {
			unform(level, machine, true);
		}
	}
}
