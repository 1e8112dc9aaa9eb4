/*
 * Adapts one VaultInventory to the Fabric item transfer API and to KindIndex. Inserts and extracts
 * go straight to the inventory. A Fabric transaction is undone through integer marks:
 * createSnapshot takes a mark and readSnapshot rolls back to it. The owner's callback runs only
 * after the outermost commit.
 */
package com.ralvivio.v1.industry.vault;

import com.ralvivio.v1.industry.transfer.KindIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

/**
 * One vault's item storage, shared by all of its port faces. Changes are rolled back through the inventory's marks
 * and reported through {@code changed} on the final commit.
 */
public final class VaultPortStorage extends SnapshotParticipant<Integer> implements Storage<ItemVariant>, KindIndex<ItemVariant> {
    private final VaultInventory<ItemVariant> inventory;
    private final Runnable changed;

    public VaultPortStorage(VaultInventory<ItemVariant> inventory, Runnable changed) {
        this.inventory = inventory;
        this.changed = changed;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // Blank resources and non-positive amounts return 0 before updateSnapshots, so such calls
        // never take a mark in the transaction.
        if (resource.isBlank() || maxAmount <= 0) return 0;
        // This must come before the inventory changes. The first change at each transaction depth
        // records a mark, which is what an abort rolls back to.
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
        // A snapshot of the kinds held now; each view reads its amount live.
        List<StorageView<ItemVariant>> views = new ArrayList<>(inventory.kinds());
        // The count is ignored because each View reads its amount from the inventory when asked.
        inventory.forEach((variant, count) -> views.add(new View(variant)));
        return views.iterator();
    }

    @Override
    public ItemVariant firstKind(Predicate<ItemVariant> accept) {
        return inventory.first(accept);
    }

    @Override
    public ItemVariant nextKind(ItemVariant after, Predicate<ItemVariant> accept) {
        return inventory.next(after, accept);
    }

    @Override
    protected Integer createSnapshot() {
        return inventory.mark();
    }

    @Override
    protected void readSnapshot(Integer mark) {
        inventory.rollback(mark);
    }

    @Override
    protected void onFinalCommit() {
        // SnapshotParticipant calls this once, when the outermost transaction commits. Nested
        // commits only hand their marks up to the enclosing transaction.
        inventory.commit();
        changed.run();
    }

    /** A view of one item kind; extraction goes through the storage. */
    private final class View implements StorageView<ItemVariant> {
        private final ItemVariant variant;

        View(ItemVariant variant) {
            this.variant = variant;
        }

        @Override
        public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
            // A request for any other resource returns 0 without taking a snapshot.
            return resource.equals(variant) ? VaultPortStorage.this.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            // A view turns blank once its kind reaches 0, for example after extraction during
            // iteration, but it stays in the listed views.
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
            return Integer.MAX_VALUE;
        }
    }
}
