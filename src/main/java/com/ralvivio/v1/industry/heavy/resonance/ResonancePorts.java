package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Moves items in and out of a resonance machine from outside its shell.
 *
 * <p>Storage is exposed through {@code ItemStorage.SIDED}, and only on the
 * outward face of a port that belongs to a formed machine.
 */
public final class ResonancePorts {

	private ResonancePorts() {}

	public static void init() {
		ItemStorage.SIDED.registerForBlocks((level, pos, state, blockEntity, side) -> {
			// Only the server side with a definite face gets storage.
			if (!(level instanceof ServerLevel server) || side == null) {
				return null;
			}
			ResonanceLedger.Machine machine = ResonanceLedger.get(server).at(pos);
			if (machine == null) {
				return null;
			}
			RoundShell shell = machine.kind().shell();
			BlockPos rel = pos.subtract(machine.origin());
			// A negative index means the position is not a cell of this shell.
			int index = shell.index(rel.getX(), rel.getY(), rel.getZ());
			// Only the outward face is exposed; a cell on no west, east or south edge gives null
			// and so no storage.
			if (index < 0 || side != outward(shell, rel.getX(), rel.getZ())) {
				return null;
			}

			ResonancePart part = shell.expected(index);
			if (part != ResonancePart.INPUT_PORT && part != ResonancePart.OUTPUT_PORT) {
				return null;
			}
			// Without a loaded controller block entity there is no buffer to hand out.
			if (!server.isLoaded(machine.controller())
					|| !(server.getBlockEntity(machine.controller()) instanceof ResonanceMachineBlockEntity controller)) {
				return null;
			}
			return part == ResonancePart.INPUT_PORT ? controller.inputPort() : controller.outputPort();
		}, OukaBlocks.RESONANCE_INPUT_PORT, OukaBlocks.RESONANCE_OUTPUT_PORT);
	}

	/**
	 * The outward face of a cell on the shell's west, east or south edge, or
	 * {@code null} for any other cell.
	 */
	static Direction outward(RoundShell shell, int dx, int dz) {
		// West is checked before east and south, so a corner cell at dx 0 faces west only.
		if (dx == 0) {
			return Direction.WEST;
		}
		if (dx == shell.diameter() - 1) {
			return Direction.EAST;
		}
		if (dz == shell.diameter() - 1) {
			return Direction.SOUTH;
		}
		return null;
	}

	/**
	 * The input port: insert only. Items the machine does not accept are
	 * refused.
	 */
	public static final class Input extends SnapshotParticipant<Input.Undo> implements Storage<ItemVariant> {

		/** What to give back if the surrounding transaction aborts: the count of every item the buffer held. */
		public record Undo(Map<Identifier, Integer> counts) {}

		private final ResonanceMachineBlockEntity machine;

		public Input(ResonanceMachineBlockEntity machine) {
			this.machine = machine;
		}

		@Override
		public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			if (resource.isBlank() || maxAmount <= 0) {
				return 0;
			}
			Identifier id = BuiltInRegistries.ITEM.getKey(resource.getItem());
			if (!machine.acceptsInput(id)) {
				return 0;
			}

			updateSnapshots(transaction);
			// At most 256 per call; the buffer counts in int.
			return machine.buffer().insert(id, (int) Math.min(maxAmount, 256));
		}

		@Override
		public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public Iterator<StorageView<ItemVariant>> iterator() {
			// Nothing is offered for extraction on the input side.
			return Collections.emptyIterator();
		}

		@Override
		protected Undo createSnapshot() {
			// Records every item's count, so an abort restores every item the transaction inserted.
			Map<Identifier, Integer> counts = new HashMap<>();
			for (Identifier item : machine.buffer().items()) {
				counts.put(item, machine.buffer().count(item));
			}
			return new Undo(counts);
		}

		@Override
		protected void readSnapshot(Undo snapshot) {
			// Items first inserted in the transaction are not in the snapshot, so clearing drops them.
			machine.buffer().clear();
			snapshot.counts().forEach(machine.buffer()::set);
		}

		@Override
		protected void onFinalCommit() {
			machine.setChanged();
		}
	}

	/** The output port: extract only. */
	public static final class Output extends SnapshotParticipant<List<ResonanceOutput.Stack>>
			implements Storage<ItemVariant> {

		private final ResonanceMachineBlockEntity machine;

		public Output(ResonanceMachineBlockEntity machine) {
			this.machine = machine;
		}

		@Override
		public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			if (resource.isBlank() || maxAmount <= 0) {
				return 0;
			}
			Identifier id = BuiltInRegistries.ITEM.getKey(resource.getItem());
			// Returning before updateSnapshots avoids a snapshot for an extract that takes
			// nothing.
			if (machine.output().count(id) == 0) {
				return 0;
			}
			updateSnapshots(transaction);
			// The cast cannot overflow because maxAmount is first clamped to Integer.MAX_VALUE.
			return machine.output().take(id, (int) Math.min(maxAmount, Integer.MAX_VALUE));
		}

		@Override
		public Iterator<StorageView<ItemVariant>> iterator() {
			List<StorageView<ItemVariant>> views = new ArrayList<>();
			for (ResonanceOutput.Stack stack : machine.output().stacks()) {
				views.add(new View(stack.item(), stack.count()));
			}
			return views.iterator();
		}

		@Override
		protected List<ResonanceOutput.Stack> createSnapshot() {
			// stacks builds a new list, so later takes do not alter the snapshot.
			return machine.output().stacks();
		}

		@Override
		protected void readSnapshot(List<ResonanceOutput.Stack> snapshot) {
			machine.output().clear();
			// Restores by re-adding into cleared slots; the slot layout can differ from before,
			// but counts per item match.
			machine.output().add(snapshot, ResonanceMachineBlockEntity::maxStack);
		}

		@Override
		protected void onFinalCommit() {
			machine.setChanged();
		}

		private final class View implements StorageView<ItemVariant> {

			private final Identifier item;
			/**
			 * A copy of the amount when the view was made; it does not follow later extracts.
			 */
			private final long amount;

			View(Identifier item, long amount) {
				this.item = item;
				this.amount = amount;
			}

			@Override
			public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
				return Output.this.extract(resource, maxAmount, transaction);
			}

			@Override
			public boolean isResourceBlank() {
				return false;
			}

			@Override
			public ItemVariant getResource() {
				return ItemVariant.of(BuiltInRegistries.ITEM.getValue(item));
			}

			@Override
			public long getAmount() {
				return amount;
			}

			@Override
			public long getCapacity() {
				return ResonanceMachineBlockEntity.maxStack(item);
			}
		}
	}
}
