/**
 * Stand-in for Fabric's storage (not the real class): something that resources of type T can be inserted into and
 * extracted from within a transaction, and whose contents can be listed as views.
 */
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Stand-in for Fabric's storage (not the real class): something that resources of type {@code T} can be inserted
 * into and extracted from within a transaction, and whose contents can be listed as views.
 */
public interface Storage<T> extends Iterable<StorageView<T>> {
    /** Whether insert may ever accept something. */
    default boolean supportsInsertion() {
        return true;
    }

    /** Inserts up to {@code maxAmount}; returns how much was accepted. */
    long insert(T resource, long maxAmount, TransactionContext transaction);

    /** Whether extract may ever give something. */
    default boolean supportsExtraction() {
        return true;
    }

    /** Extracts up to {@code maxAmount}; returns how much was extracted. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    /** The views of the contents. */
    @Override
    Iterator<StorageView<T>> iterator();

    /** The views that hold something. */
    default Iterator<StorageView<T>> nonEmptyIterator() {
        List<StorageView<T>> views = new ArrayList<>();
        for (StorageView<T> view : this) {
            if (!view.isResourceBlank() && view.getAmount() > 0) {
                views.add(view);
            }
        }
        return views.iterator();
    }

    /** The views that hold something, as an iterable. */
    default Iterable<StorageView<T>> nonEmptyViews() {
        return this::nonEmptyIterator;
    }
}
