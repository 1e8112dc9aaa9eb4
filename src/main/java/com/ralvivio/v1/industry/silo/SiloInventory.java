package com.ralvivio.v1.industry.silo;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ObjLongConsumer;

/**
 * The <b>Subspace</b> silo's stored contents, generic over {@code K}, so one copy
 * of the counting, the running total, the undo bookkeeping and the save/load
 * contract serves any resource type.
 *
 * <p>It knows nothing about ports, controllers or the ledger and never touches a
 * level.
 */
public final class SiloInventory<K> {

    /**
     * The most one silo holds, {@link Long#MAX_VALUE}.
     */
    public static final long CAPACITY = Long.MAX_VALUE;

    private final Object2LongLinkedOpenHashMap<K> counts = new Object2LongLinkedOpenHashMap<>();
    /** When each kind was last inserted into or extracted from. */
    private final Object2LongOpenHashMap<K> touchedAt = new Object2LongOpenHashMap<>();
    /**
     * Always equals the sum of counts, so room() never needs a scan.
     */
    private long total;
    /**
     * Counts the keys with a nonzero amount; zero entries may stay in counts until purgeZeros
     * runs.
     */
    private int kinds;
    /** The tick stamped onto a kind each time it is inserted into or extracted from. */
    private long clock;

    /**
     * Parallel with {@link #undoValues} so the transfer API can roll back a failed
     * transaction. That contract is atomicity: a pipe that fails to extract must not
     * have half-filled the machine on the far side.
     */
    private final List<K> undoKeys = new ArrayList<>();
    private final List<long[]> undoValues = new ArrayList<>();

    /** Keys changed since the last drain — a dirty set, so a tick with no traffic costs nothing. */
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

    /** The room left before the silo is full. */
    public long room() {
        return CAPACITY - total;
    }

    /**
     * Set the clock used to stamp insertions and extractions.
     */
    public void setClock(long tick) {
        this.clock = tick;
    }

    /** When {@code key} was last changed, or {@code 0} if it never has been. */
    public long touchedAt(K key) {
        return touchedAt.getLong(key);
    }

    /** The part of {@code max} it took: as much as there is room for. */
    public long insert(K key, long max) {
        if (max <= 0 || key == null) return 0;
        // Never exceeds room(), so total stays at or below Long.MAX_VALUE and have + accepted
        // cannot overflow.
        long accepted = Math.min(max, room());
        if (accepted <= 0) return 0;
        long have = counts.getLong(key);
        // Logged before the write so rollback can restore the old count, total and kinds together.
        remember(key, have);
        counts.put(key, have + accepted);
        total += accepted;
        // A kind becomes new only on its first nonzero amount; kinds is not counted when a zeroed
        // entry is filled again.
        if (have == 0) kinds++;
        touchedAt.put(key, clock);
        return accepted;
    }

    /** The part of {@code max} it gave up: whatever it has, up to {@code max}. */
    public long extract(K key, long max) {
        if (max <= 0 || key == null) return 0;
        long have = counts.getLong(key);
        long taken = Math.min(max, have);
        if (taken <= 0) return 0;
        remember(key, have);
        // A kind that empties is stored as 0, not removed, so keys already logged for undo stay
        // valid until purgeZeros.
        counts.put(key, have - taken);
        total -= taken;
        if (have == taken) kinds--;
        touchedAt.put(key, clock);
        return taken;
    }

    // ---- rollback -------------------------------------------------------------

    /** A point to roll back to. */
    public int mark() {
        return undoKeys.size();
    }

    /** Undo every operation since {@code mark}, newest first. */
    public void rollback(int mark) {
        // Goes newest first so the last restore leaves the values recorded at the mark; each entry
        // holds the whole totals, not a delta.
        for (int i = undoKeys.size() - 1; i >= mark; i--) {
            K key = undoKeys.remove(i);
            long[] before = undoValues.remove(i);
            counts.put(key, before[0]);
            total = before[1];
            kinds = (int) before[2];
        }
        // Zeros are purged only when no outer mark remains, because an outer rollback may still
        // rely on them.
        if (undoKeys.isEmpty()) purgeZeros();
    }

    /** Accept everything since the last commit. */
    public void commit() {
        undoKeys.clear();
        undoValues.clear();
        purgeZeros();
    }

    public int pending() {
        return undoKeys.size();
    }

    // ---- persistence & sync ---------------------------------------------------

    /** Load one saved kind, adding to any amount already held. */
    public void load(K key, long count, long lastTouched) {
        // count > room() rejects a load that would overflow the total; a duplicate key adds to the
        // amount already held.
        if (key == null || count <= 0 || count > room()) {
            throw new IllegalArgumentException("cannot load " + key + " x" + count);
        }
        if (counts.getLong(key) == 0) kinds++;
        counts.put(key, counts.getLong(key) + count);
        total += count;
        touchedAt.put(key, lastTouched);
    }

    /** Force a kind to an exact amount, keeping the totals consistent. */
    public void set(K key, long count, long lastTouched) {
        long have = counts.getLong(key);
        // A held amount is taken out of the totals first, so the new count replaces it rather than
        // adding to it.
        if (have > 0) {
            total -= have;
            kinds--;
        }
        if (count <= 0) {
            counts.removeLong(key);
            touchedAt.removeLong(key);
            return;
        }
        counts.put(key, count);
        total += count;
        kinds++;
        touchedAt.put(key, lastTouched);
    }

    /**
     * Skips the zero entries that wait for the next purge.
     */
    public void forEach(ObjLongConsumer<K> action) {
        var iterator = counts.object2LongEntrySet().iterator();
        while (iterator.hasNext()) {
            var e = iterator.next();
            if (e.getLongValue() > 0) action.accept(e.getKey(), e.getLongValue());
        }
    }

    public List<K> keys() {
        List<K> out = new ArrayList<>(kinds);
        forEach((k, n) -> out.add(k));
        return out;
    }

    private void remember(K key, long before) {
        touched.add(key);
        undoKeys.add(key);
        undoValues.add(new long[] { before, total, kinds });
    }

    /** @return everything changed since last call, insertion order. */
    public List<K> drainTouched() {
        List<K> out = new ArrayList<>(touched);
        touched.clear();
        return out;
    }

    /** Drop zeroed kinds from the maps. */
    private void purgeZeros() {
        counts.object2LongEntrySet().removeIf(e -> e.getLongValue() == 0);
        touchedAt.keySet().removeIf(k -> !counts.containsKey(k));
    }
}
