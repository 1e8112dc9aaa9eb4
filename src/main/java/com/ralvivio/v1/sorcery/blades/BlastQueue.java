/*
 * Holds one level's planted blades until they detonate, ordered so the earliest due blast (lower
 * blade id on ties) sits at index 0. Callers push plants, ask ready with the current tick and a
 * per-tick budget, then pop into a reused Blast holder; countOwned counts one owner's queued
 * entries by identity.
 */
package com.ralvivio.v1.sorcery.blades;

import net.minecraft.server.level.ServerPlayer;

/**
 * One level's planted-blade detonation queue: an array-backed binary min-heap
 * keyed on (due tick, blade id), stored as parallel arrays.
 */
final class BlastQueue {
    /**
     * Fixed length of every parallel array; push refuses entries at this count, so nothing is
     * resized.
     */
    static final int CAPACITY = 256;

    /** A popped blast, copied out of the heap. */
    static final class Blast {
        long due;
        int id;
        int bladeClass;
        double x, y, z;
        ServerPlayer owner;
    }

    final long[] due = new long[CAPACITY];
    final int[] id = new int[CAPACITY];
    final byte[] bladeClass = new byte[CAPACITY];
    final double[] at = new double[CAPACITY * 3];
    final ServerPlayer[] owner = new ServerPlayer[CAPACITY];
    int count;

    /** Enqueues one plant; refused only if the queue is full. */
    boolean push(long dueTick, int bladeId, int bladeClass, double x, double y, double z,
                 ServerPlayer owner) {
        if (count >= CAPACITY) {
            return false;
        }
        // The new entry takes the first free index, then sifts up until its parent orders before
        // it.
        int i = count++;
        set(i, dueTick, bladeId, bladeClass, x, y, z, owner);
        siftUp(i);
        return true;
    }

    long headDue() {
        // Reads index 0 without checking count, so the value means something only when the queue
        // is non-empty.
        return due[0];
    }

    /** True if the root is due and the blast budget has room. */
    boolean ready(long tick, int firedThisTick, int blastBudget) {
        return firedThisTick < blastBudget && count > 0 && due[0] <= tick;
    }

    void pop(Blast into) {
        if (count == 0) {
            return;
        }
        into.due = due[0];
        into.id = id[0];
        into.bladeClass = bladeClass[0];
        into.x = at[0];
        into.y = at[1];
        into.z = at[2];
        into.owner = owner[0];
        // Moving the last entry to the root and sifting it down restores heap order; with count 3,
        // entry 2 is copied to 0.
        int last = --count;
        if (last > 0) {
            copy(last, 0);
            siftDown(0);
        }
        owner[last] = null;
    }

    /** The number of queued blasts owned by {@code who}. */
    int countOwned(Object who) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (owner[i] == who) {
                n++;
            }
        }
        return n;
    }

    private void set(int i, long d, int x, int c, double px, double py, double pz, ServerPlayer w) {
        due[i] = d;
        id[i] = x;
        bladeClass[i] = (byte) c;
        at[i * 3] = px;
        at[i * 3 + 1] = py;
        at[i * 3 + 2] = pz;
        owner[i] = w;
    }

    private void copy(int from, int to) {
        due[to] = due[from];
        id[to] = id[from];
        bladeClass[to] = bladeClass[from];
        System.arraycopy(at, from * 3, at, to * 3, 3);
        owner[to] = owner[from];
    }

    private boolean before(int a, int b) {
        // Equal due ticks fall back to id, so blasts due at tick 100 with ids 7 and 3 pop as 3,
        // then 7.
        return due[a] != due[b] ? due[a] < due[b] : id[a] < id[b];
    }

    private void swap(int a, int b) {
        long d = due[a];
        int x = id[a];
        int c = bladeClass[a];
        double px = at[a * 3], py = at[a * 3 + 1], pz = at[a * 3 + 2];
        ServerPlayer w = owner[a];
        // Entry a is saved in locals first because copy overwrites it before b receives those
        // values.
        copy(b, a);
        set(b, d, x, c, px, py, pz, w);
    }

    private void siftUp(int i) {
        while (i > 0) {
            // The parent of index i is (i-1)/2, so indices 5 and 6 both have parent 2.
            int parent = (i - 1) >>> 1;
            if (!before(i, parent)) {
                break;
            }
            swap(i, parent);
            i = parent;
        }
    }

    private void siftDown(int i) {
        for (;;) {
            int left = i * 2 + 1;
            if (left >= count) {
                break;
            }
            int right = left + 1;
            // Taking the smaller child keeps the entry swapped upward ordered before its sibling.
            int best = right < count && before(right, left) ? right : left;
            if (!before(best, i)) {
                break;
            }
            swap(i, best);
            i = best;
        }
    }
}
