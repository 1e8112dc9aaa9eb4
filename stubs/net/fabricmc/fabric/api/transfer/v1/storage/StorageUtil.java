/** Stand-in for Fabric's storage helpers (not the real class). */
package net.fabricmc.fabric.api.transfer.v1.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** Stand-in for Fabric's storage helpers (not the real class). */
public final class StorageUtil {
    private StorageUtil() {
    }

    /**
     * Moves up to {@code maxAmount} of the resources {@code filter} accepts from one storage to another, view by view:
     * for each, it finds how much can be extracted, inserts that, and extracts what was accepted; a step whose
     * extraction falls short is undone. Returns the total moved. With a null transaction, one is opened and committed.
     */
    public static <T> long move(Storage<T> from, Storage<T> to, Predicate<T> filter, long maxAmount,
            TransactionContext transaction) {
        // A negative maxAmount just gives 0 here, while Fabric's move rejects it with an
        // IllegalArgumentException.
        if (from == null || to == null || maxAmount <= 0) {
            return 0;
        }
        if (transaction == null) {
            try (Transaction outer = Transaction.openOuter()) {
                long moved = move(from, to, filter, maxAmount, outer);
                outer.commit();
                return moved;
            }
        }
        if (!from.supportsExtraction() || !to.supportsInsertion()) {
            return 0;
        }
        List<StorageView<T>> views = new ArrayList<>();
        for (StorageView<T> view : from.nonEmptyViews()) {
            views.add(view);
        }
        long moved = 0;
        for (StorageView<T> view : views) {
            if (view.isResourceBlank()) {
                continue;
            }
            T resource = view.getResource();
            if (!filter.test(resource)) {
                continue;
            }
            long available;
            try (Transaction probe = transaction.openNested()) {
                available = view.extract(resource, maxAmount - moved, probe);
                probe.abort();
            }
            if (available <= 0) {
                continue;
            }
            try (Transaction step = transaction.openNested()) {
                long accepted = to.insert(resource, available, step);
                if (accepted > 0 && view.extract(resource, accepted, step) == accepted) {
                    moved += accepted;
                    step.commit();
                }
            }
            if (moved >= maxAmount) {
                break;
            }
        }
        return moved;
    }
}
