package com.ralvivio.v1.industry.transfer;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Moves an exact amount between storages: extract, test how much the target accepts, then either
 * keep the move (full fit) or retry once with exactly the accepted amount. A move that still does
 * not match exactly is rolled back.
 */
final class ExactMove {
    private ExactMove() {}

    /** Extracts from the whole source storage. */
    static <T> long moveFrom(Storage<T> from, Storage<T> to, T res, long maxAmount, TransactionContext tx) {
        return moveBody(from, null, to, res, maxAmount, tx);
    }

    /** Extracts from a single view of the source storage. */
    static <T> long moveFromView(StorageView<T> view, Storage<T> to, T res, long maxAmount, TransactionContext tx) {
        return moveBody(null, view, to, res, maxAmount, tx);
    }

    /**
     * Exactly one source is used. The storage wins if both are given, and with neither nothing
     * moves.
     */
    private static <T> long moveBody(@Nullable Storage<T> fromStorage, @Nullable StorageView<T> view,
                                     Storage<T> to, T res, long maxAmount, TransactionContext tx) {
        if (maxAmount <= 0L || (fromStorage == null && view == null)) return 0L;
        long probed;
        // First pass: extract and insert inside one nested transaction. Only a full fit commits;
        // closing uncommitted rolls back both sides.
        try (var nested = tx.openNested()) {
            long extracted = fromStorage != null ? fromStorage.extract(res, maxAmount, nested) : view.extract(res, maxAmount, nested);
            if (extracted <= 0L) return 0L;
            probed = to.insert(res, extracted, nested);
            if (probed == extracted) {
                nested.commit();
                return probed;
            }
        }
        // The first pass has been rolled back. Retry asking for exactly what the target took, e.g.
        // extract 64, target accepts 40, then move 40.
        if (probed <= 0L) return 0L;
        try (var nested = tx.openNested()) {
            long reExtracted = fromStorage != null ? fromStorage.extract(res, probed, nested) : view.extract(res, probed, nested);
            long moved = reExtracted > 0L ? to.insert(res, reExtracted, nested) : 0L;
            // If the source now yields less or the target takes a different amount, this pass is
            // dropped too, so a partial move is never kept.
            if (moved <= 0L || moved != reExtracted) return 0L;
            nested.commit();
            return moved;
        }
    }

    @FunctionalInterface
    interface Extractor<T> {
        long extract(T resource, long maxAmount, TransactionContext tx);
    }

    /**
     * Same exact-move shape for an arbitrary extraction function. Returns the amount moved, or 0
     * when nothing could be moved exactly.
     */
    static <T> long move(Extractor<T> from, Storage<T> to, T res, long maxAmount, TransactionContext tx) {
        if (maxAmount <= 0L) return 0L;
        long probed;
        try (var nested = tx.openNested()) {
            long extracted = from.extract(res, maxAmount, nested);
            if (extracted <= 0L) return 0L;
            long inserted = to.insert(res, extracted, nested);
            if (inserted == extracted) {
                nested.commit();
                return inserted;
            }
            // Kept outside the try so the accepted amount survives the rollback of the first pass.
            probed = inserted;
        }
        if (probed <= 0L) return 0L;
        try (var nested = tx.openNested()) {
            long extracted = from.extract(res, probed, nested);
            long inserted = extracted > 0L ? to.insert(res, extracted, nested) : 0L;
            if (inserted <= 0L || inserted != extracted) return 0L;
            nested.commit();
            return inserted;
        }
    }
}
