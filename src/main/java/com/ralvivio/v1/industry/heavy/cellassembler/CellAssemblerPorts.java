package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.industry.smes.SmesTier;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

/**
 * The cell assembler's item ports.
 *
 * <p>Pipes and hoppers reach the machine through the {@link Storage}
 * contracts registered here. The input port takes recipe ingredients and
 * nothing else, the output port hands out the finished battery and never
 * takes anything in, and a port face that is not a port side takes nothing.
 *
 * <p>Both port blocks answer through the controller of the assembler they
 * belong to, so a port of an assembler that is not in the ledger exposes no
 * storage at all.
 */
public final class CellAssemblerPorts {
    private CellAssemblerPorts() {
    }

    public static void init() {
        // The lookup answers for both port blocks; which port a face belongs to is worked out from
        // the assembler's geometry, not from the block itself.
        ItemStorage.SIDED.registerForBlocks((world, pos, state, blockEntity, side) -> {
            // Only the server side holds the ledger, and a null side means no face, which is never
            // a port.
            if (!(world instanceof ServerLevel level) || side == null) {
                return null;
            }
            var assembler = CellAssemblerLedger.get(level).at(pos);
            if (assembler == null) {
                return null;
            }
            // A negative index means the position lies outside this assembler's footprint.
            var index = CellAssemblerGeometry.indexOf(assembler.origin(), pos);
            if (index < 0 || !CellAssemblerGeometry.isPort(index, side)) {
                return null;
            }
            var part = CellAssemblerGeometry.portAt(
                    CellAssemblerGeometry.x(index), CellAssemblerGeometry.y(index), CellAssemblerGeometry.z(index));
            // An unloaded controller would force a chunk load just to answer a pipe, so the port
            // reports no storage instead.
            if (part == null || !level.isLoaded(assembler.controller())) {
                return null;
            }
            // The controller owns the buffers, so it answers for either port.
            return level.getBlockEntity(assembler.controller()) instanceof CellAssemblerControllerBlockEntity controller
                    ? part == CellAssemblerGeometry.Part.INPUT_PORT
                    ? controller.inputPort()
                    : part == CellAssemblerGeometry.Part.OUTPUT_PORT ? controller.outputPort() : null
                    : null;
        }, OukaBlocks.CELL_ASSEMBLER_INPUT_PORT,
           OukaBlocks.CELL_ASSEMBLER_OUTPUT_PORT);
    }

    /** The input port: the buffer, seen from the outside. Extraction drains nothing. */
    public static final class Input
            extends SnapshotParticipant<Input.Undo> implements Storage<ItemVariant> {
        /** What an aborted transaction hands back: the count of every item the buffer held. */
        public record Undo(Map<Identifier, Integer> counts) {}

        private final CellAssemblerBuffer buffer;
        private final Runnable changed;

        public Input(CellAssemblerBuffer buffer, Runnable changed) {
            this.buffer = buffer;
            this.changed = changed;
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            if (resource.isBlank() || maxAmount <= 0) {
                return 0;
            }
            var item = BuiltInRegistries.ITEM.getKey(resource.getItem());
            // Items that are not ingredients are refused and stay where they are.
            if (!CellAssemblyRecipes.accepts(item)) {
                return 0;
            }
            updateSnapshots(transaction);
            // One call moves at most 256 items whatever the caller asks for; the buffer may take
            // fewer, and that count is what is reported back.
            return buffer.insert(item, (int) Math.min(maxAmount, 256));
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // Ingredients go in but never come back out through this port.
            return 0;
        }

        @Override
        public Iterator<StorageView<ItemVariant>> iterator() {
            // The buffer's contents are not exposed: there is nothing to see or pull here.
            return Collections.emptyIterator();
        }

        @Override
        protected Undo createSnapshot() {
            // Records the count of every item held, so a rollback puts back every slot the
            // transaction touched, however many different items it inserted.
            Map<Identifier, Integer> counts = new HashMap<>();
            for (Identifier item : buffer.items()) {
                counts.put(item, buffer.count(item));
            }
            return new Undo(counts);
        }

        @Override
        protected void readSnapshot(Undo snapshot) {
            // Rolling back writes the old counts straight back rather than undoing deltas; items
            // first inserted in the transaction are not in the snapshot, so clearing drops them.
            buffer.clear();
            snapshot.counts().forEach(buffer::set);
        }

        @Override
        protected void onFinalCommit() {
            // Runs once, after the outermost transaction commits, so the owner is told only of
            // changes that were kept.
            changed.run();
        }
    }

    /** The output port: the batteries, seen from the outside. Insertion takes nothing. */
    public static final class Output
            extends SnapshotParticipant<Output.Stock> implements Storage<ItemVariant> {
        /** The stock at one instant: the tier matters along with the count, because an abort must not mint the wrong battery. */
        public record Stock(SmesTier tier, int count) {}

        private final CellAssemblerOutput stock;
        private final Runnable changed;

        public Output(CellAssemblerOutput stock, Runnable changed) {
            this.stock = stock;
            this.changed = changed;
        }

        @Override
        public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // The output port never accepts items.
            return 0;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // Only the battery of the current tier can be pulled; a request for any other item, or
            // when nothing is built yet, moves nothing and takes no snapshot.
            if (resource.isBlank() || maxAmount <= 0 || stock.tier() == null
                    || resource.getItem() != OukaItems.smesBattery(stock.tier())) {
                return 0;
            }
            // The snapshot is taken before the take, so an abort restores both tier and count.
            updateSnapshots(transaction);
            // Clamped to the int range that take accepts; an amount larger than the stock yields
            // only what is there.
            return stock.take((int) Math.min(maxAmount, Integer.MAX_VALUE));
        }

        @Override
        public Iterator<StorageView<ItemVariant>> iterator() {
            // An empty stock exposes no view at all, rather than a blank one.
            if (stock.tier() == null || stock.count() == 0) {
                return Collections.emptyIterator();
            }
            List<StorageView<ItemVariant>> one = List.of(new View());
            return one.iterator();
        }

        @Override
        protected Stock createSnapshot() {
            return new Stock(stock.tier(), stock.count());
        }

        @Override
        protected void readSnapshot(Stock snapshot) {
            stock.restore(snapshot.tier(), snapshot.count());
        }

        @Override
        protected void onFinalCommit() {
            changed.run();
        }

        private final class View implements StorageView<ItemVariant> {
            @Override
            public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
                // Pulling through the view follows the same rules as pulling from the port.
                return Output.this.extract(resource, maxAmount, transaction);
            }

            @Override
            public boolean isResourceBlank() {
                return stock.tier() == null;
            }

            @Override
            public ItemVariant getResource() {
                return stock.tier() == null
                        ? ItemVariant.blank()
                        : ItemVariant.of(OukaItems.smesBattery(stock.tier()));
            }

            @Override
            public long getAmount() {
                return stock.count();
            }

            @Override
            public long getCapacity() {
                // The view reports a fixed capacity of 16, whatever the stock actually holds.
                return 16L;
            }
        }
    }
}
