/*
 * Validates each offered item, records a snapshot of the buffer, then hands the clamped count to
 * the matching buffer method, whose return value is the amount accepted. The snapshot packs both
 * fuel counts into one long, and a rollback unpacks it back into the buffer. The change callback
 * runs only when the outermost transaction commits.
 */
package com.ralvivio.v1.industry.heavy.stellar;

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
 * Insert-only item storage for fusion cores: deuterium and helium-3 cores go into the matching fuel buffer, nothing
 * can be extracted. Transactional through the snapshot participant, so an aborted insert restores the buffer.
 */
public final class StellarFuelStorage extends SnapshotParticipant<Long> implements Storage<ItemVariant> {
    /**
     * Read on every call, so this storage always acts on whatever buffer the supplier currently
     * returns.
     */
    private final Supplier<StellarFuelBuffer> buffer;
    private final Runnable changed;

    public StellarFuelStorage(Supplier<StellarFuelBuffer> buffer, Runnable changed) {
        this.buffer = buffer;
        this.changed = changed;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        if (resource.isBlank() || maxAmount <= 0) {
            return 0;
        }
        boolean deuterium = resource.getItem() == OukaItems.FUSION_CORE_DEUTERIUM;
        boolean helium = resource.getItem() == OukaItems.FUSION_CORE_HELIUM3;
        if (!deuterium && !helium) {
            return 0;
        }
        // The snapshot must be taken before the buffer changes, or an abort could not restore the
        // earlier counts.
        updateSnapshots(transaction);
        // The buffer takes an int, so for example 5000000000 becomes 2147483647.
        int units = (int) Math.min(maxAmount, Integer.MAX_VALUE);
        return deuterium ? buffer.get().insertDeuterium(units) : buffer.get().insertHelium(units);
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        return 0;
    }

    @Override
    public Iterator<StorageView<ItemVariant>> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    protected Long createSnapshot() {
        StellarFuelBuffer b = buffer.get();
        // Deuterium goes in the high 32 bits and helium in the low 32 bits, so counts 3 and 5 pack
        // to 3·2^32+5.
        return (long) b.deuterium() << 32 | b.helium();
    }

    @Override
    protected void readSnapshot(Long snapshot) {
        // An unsigned shift recovers the high half, and a narrowing cast keeps the low half.
        buffer.get().restore((int) (snapshot >>> 32), (int) (long) snapshot);
    }

    @Override
    protected void onFinalCommit() {
        changed.run();
    }
}
