package com.ralvivio.v1.industry.vault;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ObjLongConsumer;
import java.util.function.Predicate;

/**
 * A vault's item inventory with a rollback log.
 *
 * <p>Counts are exact and clamped to {@link #CAPACITY} in total.
 *
 * <p>Every accepted mutation is logged: the key is recorded as touched and a
 * rollback entry is kept, so a multi-step operation can {@linkplain #rollback(int)
 * revert} to an earlier mark. Generic in the key.
 */
public final class VaultInventory<K> {

    /** The vault's maximum contents, in items. */
    public static final long CAPACITY = Integer.MAX_VALUE;

    private final Object2LongLinkedOpenHashMap<K> counts = new Object2LongLinkedOpenHashMap<>();
    private long total;
    private int kinds;

    private final List<K> undoKeys = new ArrayList<>();
    private final List<long[]> undoValues = new ArrayList<>(); // { count, total, kinds }

    /** Keys that changed since the last drain. */
    private final ObjectLinkedOpenHashSet<K> touched = new ObjectLinkedOpenHashSet<>();

    public long total() {
        return total;
    }

    public int kinds() {
        return kinds;
    }

    public long amount(K key) {
        return counts.getLong(key);
    }

    public long room() {
        return CAPACITY - total;
    }

    /** Adds up to {@code max} of {@code key}; returns what was accepted (clamped to the
     *  vault's room). */
    public long insert(K key, long max) {
        if (max <= 0L || key == null) {
            return 0L;
        }
        // The cap is on the total over all keys, not per key, so one key can fill the whole vault.
        long accepted = Math.min(max, room());
        if (accepted <= 0L) {
            return 0L;
        }
        long before = counts.getLong(key);
        // Logged before the change so rollback restores the count, total and kinds exactly as they
        // were.
        remember(key, before);
        counts.put(key, before + accepted);
        total += accepted;
        // A key counts as a new kind only when going from zero, which includes a zero entry kept
        // after extraction.
        if (before == 0L) {
            kinds++;
        }
        return accepted;
    }

    /** Removes up to {@code max} of {@code key}; returns what was taken. */
    public long extract(K key, long max) {
        if (max <= 0L || key == null) {
            return 0L;
        }
        long before = counts.getLong(key);
        long taken = Math.min(max, before);
        if (taken <= 0L) {
            return 0L;
        }
        // Logged only when something is actually taken, so a no-op extract adds nothing to the log
        // or the touched set.
        remember(key, before);
        counts.put(key, before - taken);
        total -= taken;
        // An entry extracted to zero stays in the map until commit or a full rollback purges it.
        if (before == taken) {
            kinds--;
        }
        return taken;
    }

    // ---- transactions (the rollback log) -------------------------------

    /** A rollback point — pass back to {@link #rollback}. */
    public int mark() {
        return undoKeys.size();
    }

    /** Reverts every mutation logged after {@code mark}. */
    public void rollback(int mark) {
        // Undone newest first, so each step restores the state that was current just before it.
        for (int i = undoKeys.size() - 1; i >= mark; i--) {
            K key = undoKeys.remove(i);
            long[] saved = undoValues.remove(i);
            counts.put(key, saved[0]);
            total = saved[1];
            kinds = (int) saved[2];
        }
        // Undoing the insert of a new key leaves a zero entry; purge once the log is empty.
        if (undoKeys.isEmpty()) {
            purgeZeros();
        }
    }

    /** Accepts every logged mutation. */
    public void commit() {
        // Committing drops the rollback points; marks taken earlier are no longer valid
        // afterwards.
        undoKeys.clear();
        undoValues.clear();
        // Drop keys extracted down to zero.
        purgeZeros();
    }

    public int pending() {
        return undoKeys.size();
    }

    // ---- reads ----------------------------------------------------------

    /** Every (key, count) with a positive count, in insertion order. */
    public void forEach(ObjLongConsumer<K> action) {
        for (var e : counts.object2LongEntrySet()) {
            if (e.getLongValue() > 0L) {
                action.accept(e.getKey(), e.getLongValue());
            }
        }
    }

    /** First positive-count key satisfying the predicate, or null. */
    public K first(Predicate<K> accept) {
        for (var e : Object2LongMaps.fastIterable(counts)) {
            if (e.getLongValue() > 0L && accept.test(e.getKey())) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The next positive-count key satisfying the predicate after {@code after} in
     * insertion order, or null when there is none. Falls back to {@link #first} when
     * {@code after} is null or gone, so a removed key never strands the cursor.
     */
    public K next(K after, Predicate<K> accept) {
        // A key purged at commit falls back to the start of the order, so a cursor that kept it
        // simply wraps around.
        if (after == null || !counts.containsKey(after)) {
            return first(accept);
        }
        // Iteration starts just after the given key; when the end is reached it returns null
        // rather than wrapping to the start.
        var it = counts.keySet().iterator(after);
        while (it.hasNext()) {
            K key = it.next();
            if (counts.getLong(key) > 0L && accept.test(key)) {
                return key;
            }
        }
        return null;
    }

    /** The keys with positive counts, in insertion order. */
    public List<K> keys() {
        List<K> out = new ArrayList<>(kinds);
        forEach((key, amount) -> out.add(key));
        return out;
    }

    /** The keys touched since the last drain; clears the set. */
    public List<K> drainTouched() {
        List<K> out = new ArrayList<>(touched);
        touched.clear();
        return out;
    }

    private void remember(K key, long before) {
        // Touched is separate from the log: rollback leaves keys marked as touched, and commit
        // keeps them until they are drained.
        touched.add(key);
        undoKeys.add(key);
        undoValues.add(new long[] { before, total, kinds });
    }

    private void purgeZeros() {
        counts.object2LongEntrySet().removeIf(e -> e.getLongValue() == 0L);
    }
}
