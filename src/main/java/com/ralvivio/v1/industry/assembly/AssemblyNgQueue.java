package com.ralvivio.v1.industry.assembly;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The order list: an ordered list of {@code (recipe, remaining)} jobs.
 *
 * <p>Selection is handed in as a predicate, so this class knows nothing of the game.
 *
 * @param <R> the recipe handle
 */
public final class AssemblyNgQueue<R> {
    /** Most jobs the queue holds at once. */
    private static final int MAX_ENTRIES = 8;

    /** Largest finite count a job may have. */
    private static final int MAX_REMAINING = 64;

    /** A job that never runs out. */
    public static final int INFINITE = -1;

    /** One job. {@code remaining} is the runs left, or {@link #INFINITE}. */
    public record Entry<R>(R recipe, int remaining) {
        /**
         * Only the exact value -1 counts as infinite; add() and load() refuse other negatives.
         */
        public boolean infinite() {
            return remaining == INFINITE;
        }
    }

    private final List<Entry<R>> entries = new ArrayList<>(MAX_ENTRIES);

    /** Append a job; returns false if it is refused. */
    public boolean add(R recipe, int remaining) {
        if (recipe == null || entries.size() >= MAX_ENTRIES) return false;
        // Finite counts must be 1..64; zero and other negatives are refused.
        if (remaining != INFINITE && (remaining < 1 || remaining > MAX_REMAINING)) return false;
        entries.add(new Entry<>(recipe, remaining));
        return true;
    }

    /** Promote {@code index} to the head, shifting everything before it down one. */
    public boolean moveToFront(int index) {
        if (index <= 0 || index >= entries.size()) return false;
        // Index 0 is refused above, as it is already the head.
        entries.add(0, entries.remove(index));
        return true;
    }

    public boolean remove(int index) {
        if (index < 0 || index >= entries.size()) return false;
        entries.remove(index);
        return true;
    }

    public int size() {
        return entries.size();
    }

    public Entry<R> get(int index) {
        return entries.get(index);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * The index of the job to run next, or {@code -1} if none qualifies.
     *
     * <p>Non-smart checks only the head. Smart walks down the queue until {@code available} accepts
     * one.
     */
    public int pick(boolean smart, Predicate<R> available) {
        if (entries.isEmpty()) return -1;
        // Non-smart only checks the head; a blocked head stalls the whole queue.
        if (!smart) return available.test(entries.get(0).recipe()) ? 0 : -1;
        for (int i = 0; i < entries.size(); i++) {
            if (available.test(entries.get(i).recipe())) return i;
        }
        return -1;
    }

    /**
     * Spend one run of the job at {@code index}, removing it when it was the last one.
     *
     * <p>Infinite jobs never count down.
     */
    public boolean consume(int index) {
        if (index < 0 || index >= entries.size()) return false;
        Entry<R> e = entries.get(index);
        if (e.infinite()) return true;
        // A count of 1 or less removes the entry, keeping finite counts at 1 or more.
        if (e.remaining() <= 1) entries.remove(index);
        else entries.set(index, new Entry<>(e.recipe(), e.remaining() - 1));
        return true;
    }

    public void clear() {
        entries.clear();
    }

    /** An immutable copy, for persisting and drawing. */
    public List<Entry<R>> snapshot() {
        // The snapshot does not change with later edits to the queue.
        return List.copyOf(entries);
    }

    /**
     * Rebuild from persisted entries. Clamps to the slot cap and drops records that could not have
     * been produced by {@link #add}.
     */
    public void load(List<Entry<R>> from) {
        entries.clear();
        for (Entry<R> e : from) {
            // Entries past the eighth are dropped silently, in their order in the list.
            if (entries.size() >= MAX_ENTRIES) break;
            if (e.recipe() == null) continue;
            if (!e.infinite() && (e.remaining() < 1 || e.remaining() > MAX_REMAINING)) continue;
            entries.add(e);
        }
    }
}
