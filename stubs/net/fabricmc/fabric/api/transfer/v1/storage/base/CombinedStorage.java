/** Stand-in for Fabric's combined storage (not the real class): several storages seen as one. */
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Stand-in for Fabric's combined storage (not the real class): several storages seen as one. Insertion and
 * extraction go through the parts in order until the amount is reached; the views are those of all parts.
 */
public class CombinedStorage<T, S extends Storage<T>> implements Storage<T> {
    /** The parts, in order. */
    public final List<S> parts;

    public CombinedStorage(List<S> parts) {
        this.parts = parts;
    }

    @Override
    public boolean supportsInsertion() {
        for (S part : parts) {
            if (part.supportsInsertion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        // A negative maxAmount gives 0 here because the loop stops at once, while Fabric's
        // combined storage throws IllegalArgumentException.
        long inserted = 0;
        for (S part : parts) {
            if (inserted >= maxAmount) {
                break;
            }
            inserted += part.insert(resource, maxAmount - inserted, transaction);
        }
        return inserted;
    }

    @Override
    public boolean supportsExtraction() {
        for (S part : parts) {
            if (part.supportsExtraction()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        long extracted = 0;
        for (S part : parts) {
            if (extracted >= maxAmount) {
                break;
            }
            extracted += part.extract(resource, maxAmount - extracted, transaction);
        }
        return extracted;
    }

    @Override
    public Iterator<StorageView<T>> iterator() {
        List<StorageView<T>> views = new ArrayList<>();
        for (S part : parts) {
            for (StorageView<T> view : part) {
                views.add(view);
            }
        }
        return views.iterator();
    }
}
