package com.ralvivio.v1.industry.silo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

/**
 * A silo's item inventory, seen through the same {@link Storage} surface a barrel
 * presents.
 *
 * <p>It wraps the silo's inventory, not a port block's own, so every port handing
 * out a storage over the same inventory talks to one set of contents.
 *
 * <p>The only limit is {@code Long.MAX_VALUE} items in total;
 * {@link SiloInventory#insert} takes what fits and refuses the rest.
 */
public final class SiloPortStorage extends SnapshotParticipant<Integer> implements Storage<ItemVariant> {

    private final SiloInventory<ItemVariant> inventory;
    /** What to run after a final commit lands. */
    private final Runnable changed;

    public SiloPortStorage(SiloInventory<ItemVariant> inventory, Runnable changed) {
        this.inventory = inventory;
        this.changed = changed;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0) return 0;
        // Snapshots before the change so an abort rolls the inventory back to its mark.
        updateSnapshots(transaction);
        return inventory.insert(resource, maxAmount);
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0) return 0;
        updateSnapshots(transaction);
        return inventory.extract(resource, maxAmount);
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        // A snapshot of the views, taken now: a transfer must not see a row vanish
        // because an unrelated kind in the same map ran out mid-iteration.
        List<StorageView<ItemVariant>> views = new ArrayList<>(inventory.kinds());
        // Only nonzero kinds get a view; the view reads its amount live, so it can later report
        // zero.
        inventory.forEach((variant, count) -> views.add(new View(variant)));
        return views.iterator();
    }

    @Override
    protected Integer createSnapshot() {
        return inventory.mark();
    }

    @Override
    protected void readSnapshot(Integer snapshot) {
        // Rolls back every change since the mark from createSnapshot, including those of nested
        // transactions.
        inventory.rollback(snapshot);
    }

    @Override
    protected void onFinalCommit() {
        inventory.commit();
        // Runs only on the outermost commit, after the undo log is cleared.
        changed.run();
    }

    /**
     * A view bound to one kind: extracting through it only ever takes that kind.
     */
    private final class View implements StorageView<ItemVariant> {

        private final ItemVariant variant;

        View(ItemVariant variant) {
            this.variant = variant;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // Resource-specific: asking this view for anything else is a no-op.
            return resource.equals(variant) ? SiloPortStorage.this.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            // A view whose kind ran out reports blank though it keeps its variant.
            return getAmount() <= 0;
        }

        @Override
        public ItemVariant getResource() {
            return variant;
        }

        @Override
        public long getAmount() {
            return inventory.amount(variant);
        }

        @Override
        public long getCapacity() {
            // Effectively unlimited: this view IS the whole kind.
            return SiloInventory.CAPACITY;
        }
    }
}
