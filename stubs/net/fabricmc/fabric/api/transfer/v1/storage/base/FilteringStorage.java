/**
 * Stand-in for Fabric's filtering storage (not the real class): passes insertion and extraction on to a backing
 * storage only for the resources canInsert / canExtract accept.
 */
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/**
 * Stand-in for Fabric's filtering storage (not the real class): passes insertion and extraction on to a backing
 * storage only for the resources {@link #canInsert} / {@link #canExtract} accept. Its views are the backing views,
 * with extraction filtered the same way.
 */
public class FilteringStorage<T> implements Storage<T> {
    /** Gives the backing storage. */
    protected final Supplier<Storage<T>> backingStorage;

    public FilteringStorage(Storage<T> backingStorage) {
        this(() -> backingStorage);
    }

    public FilteringStorage(Supplier<Storage<T>> backingStorage) {
        this.backingStorage = backingStorage;
    }

    /** A view of the storage that only accepts insertion. */
    public static <T> Storage<T> insertOnlyOf(Storage<T> backingStorage) {
        return new FilteringStorage<>(backingStorage) {
            @Override
            protected boolean canExtract(T resource) {
                return false;
            }

            @Override
            public boolean supportsExtraction() {
                return false;
            }
        };
    }

    /** A view of the storage that only allows extraction. */
    public static <T> Storage<T> extractOnlyOf(Storage<T> backingStorage) {
        return new FilteringStorage<>(backingStorage) {
            @Override
            protected boolean canInsert(T resource) {
                return false;
            }

            @Override
            public boolean supportsInsertion() {
                return false;
            }
        };
    }

    /** Whether the resource may be inserted. */
    protected boolean canInsert(T resource) {
        return true;
    }

    /** Whether the resource may be extracted. */
    protected boolean canExtract(T resource) {
        return true;
    }

    @Override
    public boolean supportsInsertion() {
        return backingStorage.get().supportsInsertion();
    }

    @Override
    public long insert(T resource, long maxAmount, TransactionContext transaction) {
        return canInsert(resource) ? backingStorage.get().insert(resource, maxAmount, transaction) : 0;
    }

    @Override
    public boolean supportsExtraction() {
        return backingStorage.get().supportsExtraction();
    }

    @Override
    public long extract(T resource, long maxAmount, TransactionContext transaction) {
        return canExtract(resource) ? backingStorage.get().extract(resource, maxAmount, transaction) : 0;
    }

    @Override
    public Iterator<StorageView<T>> iterator() {
        List<StorageView<T>> views = new ArrayList<>();
        for (StorageView<T> view : backingStorage.get()) {
            views.add(new FilteredView(view));
        }
        return views.iterator();
    }

    /** A backing view whose extraction goes through the filter. */
    private final class FilteredView implements StorageView<T> {
        private final StorageView<T> view;

        FilteredView(StorageView<T> view) {
            this.view = view;
        }

        @Override
        public long extract(T resource, long maxAmount, TransactionContext transaction) {
            return canExtract(resource) ? view.extract(resource, maxAmount, transaction) : 0;
        }

        @Override
        public boolean isResourceBlank() {
            return view.isResourceBlank();
        }

        @Override
        public T getResource() {
            return view.getResource();
        }

        @Override
        public long getAmount() {
            return view.getAmount();
        }

        @Override
        public long getCapacity() {
            return view.getCapacity();
        }
    }
}
