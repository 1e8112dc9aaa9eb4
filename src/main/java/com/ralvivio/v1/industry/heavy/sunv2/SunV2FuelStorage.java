package com.ralvivio.v1.industry.heavy.sunv2;

import com.ralvivio.v1.common.registry.OukaItems;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

/**
 * Insert-only item storage of the sun V2's fuel ports: deuterium and helium-3 fusion cores go into the matching
 * buffer, nothing comes out. An aborted transaction restores the buffer through its snapshot.
 */
public final class SunV2FuelStorage extends SnapshotParticipant<Long> implements Storage<ItemVariant> {
    private final Supplier<SunV2FuelBuffer> buffer;
    /** Runs once per outermost commit. */
    private final Runnable changed;

    public SunV2FuelStorage(Supplier<SunV2FuelBuffer> buffer, Runnable changed) {
        this.buffer = buffer;
        this.changed = changed;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // Blank variants and non-positive amounts take nothing and leave no snapshot.
        if (resource.isBlank() || maxAmount <= 0) {
            return 0;
        }
        boolean deuterium = resource.getItem() == OukaItems.FUSION_CORE_DEUTERIUM;
        if (!deuterium && resource.getItem() != OukaItems.FUSION_CORE_HELIUM3) {
            return 0;
        }
        // The snapshot is taken before the buffer changes, so an abort restores the counts from
        // before this insert.
        updateSnapshots(transaction);
        // Fabric counts in longs. Anything past Integer.MAX_VALUE is more than a buffer can hold
        // anyway.
        int units = (int) Math.min(maxAmount, Integer.MAX_VALUE);
        return deuterium ? buffer.get().insertDeuterium(units) : buffer.get().insertHelium(units);
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // Nothing comes out, and with no views there is nothing to see or extract.
        return 0;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return Collections.emptyIterator();
    }

    /**
     * Both counts lie in 0..FUEL_BUFFER, so each fits in 32 bits and the helium int widens without
     * sign bits. Counts of 3 and 5 pack to 0x0000000300000005.
     */
    @Override
    protected Long createSnapshot() {
        // Deuterium in the high 32 bits, helium in the low.
        return (long) buffer.get().deuterium() << 32 | buffer.get().helium();
    }

    @Override
    protected void readSnapshot(Long snapshot) {
        // The low half is the unboxed long cast to int.
        buffer.get().restore((int) (snapshot >>> 32), (int) (long) snapshot);
    }

    @Override
    protected void onFinalCommit() {
        changed.run();
    }
}
