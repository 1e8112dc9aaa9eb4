package com.ralvivio.v1.industry.transfer;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** ItemStorage face and a filtered item move that remembers the last moved kind. */
public final class ItemMover {
    private ItemMover() {}

    public static StorageFace<ItemVariant> face(BlockPos pos, Direction side) {
        return new StorageFace<>(ItemStorage.SIDED, pos, side);
    }
    /** Maximum number of kinds tried per round on an indexed source. */
    public static final int INDEX_TRIES = 16;

    /** Caller-persisted scan state: the last moved kind plus the indexed-enumeration cursor. */
    public static final class Memory {
        /**
         * Blank means no remembered kind.
         */
        private ItemVariant last = ItemVariant.blank();
        /** Enumeration position across rounds; null starts from the beginning. */
        private @Nullable ItemVariant scan;
        /** Kinds already tried in the current round. */
        private final Set<ItemVariant> tried = new HashSet<>();
        /** The current round's filter, set by {@code move} before enumerating. */
        private @Nullable Predicate<ItemVariant> filter;
        /** Accepts kinds not yet tried this round that pass the round's filter. */
        private final Predicate<ItemVariant> untried = k -> !tried.contains(k) && filter != null && filter.test(k);

        /** The last kind actually moved through this memory. */
        public ItemVariant last() {
            return last;
        }
    }

    /**
     * Moves up to {@code max} items passing {@code filter}. The last moved kind is tried first; then
     * an indexed {@link KindIndex} source is enumerated for up to {@link #INDEX_TRIES} further kinds,
     * resuming from the remembered cursor, while a plain storage is walked view by view.
     */
    public static long move(Storage<ItemVariant> from, Storage<ItemVariant> to, Predicate<ItemVariant> filter,
                            long max, TransactionContext tx, Memory memory) {
        if (max <= 0L || !from.supportsExtraction() || !to.supportsInsertion()) return 0L;
        long moved = 0L;
        var last = memory.last;
        // The remembered kind is tried first, against the whole storage and with the full budget.
        if (!last.isBlank() && filter.test(last)) moved += ExactMove.moveFrom(from, to, last, max, tx);
        if (moved >= max) return moved;
        if (from instanceof KindIndex<?> raw) {
            @SuppressWarnings("unchecked") var index = (KindIndex<ItemVariant>) raw;
            // New round: the last kind was already tried above.
            memory.tried.clear();
            // Seeds this round's tried set with the kind already attempted above, so enumeration
            // skips it.
            memory.tried.add(last);
            // Resume at the persisted cursor; if nothing follows it, wrap around once from the start.
            memory.filter = filter;
            ItemVariant after = memory.scan;
            // Starting from a null cursor already covers the whole index, so no wrap is allowed.
            // Otherwise one wrap is allowed.
            boolean wrapped = after == null;
            // At most INDEX_TRIES kinds per round. The tried set keeps a kind reached again after
            // the wrap from being retried.
            for (int n = 0; n < INDEX_TRIES && moved < max; n++) {
                var kind = index.nextKind(after, memory.untried);
                if (kind == null && !wrapped) {
                    wrapped = true;
                    kind = index.nextKind(null, memory.untried);
                }
                if (kind == null) break;
                memory.tried.add(kind);
                after = kind;
                memory.scan = kind; // advance the cursor even when nothing moved
                long done = ExactMove.moveFrom(from, to, kind, max - moved, tx);
                if (done > 0L) {
                    moved += done;
                    // The remembered kind changes only when something actually moved.
                    memory.last = kind;
                }
            }
            return moved;
        }
        // Plain storages are walked view by view and the cursor is neither used nor advanced. The
        // remembered kind is skipped because it was already tried.
        for (var view : from.nonEmptyViews()) {
            if (moved >= max) break;
            var res = view.getResource();
            if (res.isBlank() || res.equals(last) || !filter.test(res)) continue;
            // Extracts from this view only, unlike the indexed path, which extracts the kind from
            // the whole storage.
            long done = ExactMove.moveFromView(view, to, res, max - moved, tx);
            if (done > 0L) {
                moved += done;
                memory.last = res;
            }
        }
        return moved;
    }

    /** Moves up to {@code max} of one known kind. */
    public static long moveKind(Storage<ItemVariant> from, Storage<ItemVariant> to, ItemVariant kind, long max,
                                TransactionContext tx) {
        if (kind.isBlank() || max <= 0L || !from.supportsExtraction() || !to.supportsInsertion()) return 0L;
        return ExactMove.moveFrom(from, to, kind, max, tx);
    }

    /** Whether the storage holds any item passing the filter, using the kind index when available. */
    public static boolean hasAny(Storage<ItemVariant> from, Predicate<ItemVariant> filter) {
        if (from instanceof KindIndex<?> raw) return ((KindIndex<ItemVariant>) raw).firstKind(filter) != null;
        for (var view : from.nonEmptyViews()) {
            if (!view.getResource().isBlank() && filter.test(view.getResource())) return true;
        }
        return false;
    }
}
