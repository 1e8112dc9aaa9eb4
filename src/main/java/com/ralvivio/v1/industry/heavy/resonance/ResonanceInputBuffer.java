package com.ralvivio.v1.industry.heavy.resonance;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Per-item counts of a machine's inputs, each held under {@link #CAP}.
 */
public final class ResonanceInputBuffer {

    /** Most of any one item the buffer holds. */
    public static final int CAP = 256;

    private final Map<Identifier, Integer> counts = new HashMap<>();

    public int count(Identifier item) {
        Integer n = counts.get(item);
        return n == null ? 0 : n;
    }

    /** Deposit up to whatever fits under {@link #CAP}; returns how much went in. */
    public int insert(Identifier item, int amount) {
        // A negative amount and a full slot both give 0, and a count already above CAP also gives
        // an upper bound below 0.
        int taken = Math.clamp(amount, 0, CAP - count(item));
        if (taken > 0) {
            counts.put(item, count(item) + taken);
        }
        return taken;
    }

    /** Take up to {@code amount}; returns how much came out. */
    public int take(Identifier item, int amount) {
        int have = count(item);
        int taken = Math.clamp(amount, 0, have);
        // When the count is emptied the entry is removed, which keeps every stored count positive;
        // with have = 0 the remove is a no-op.
        if (taken == have) {
            counts.remove(item);
        } else if (taken > 0) {
            counts.put(item, have - taken);
        }
        return taken;
    }

    /** Restore a saved count, clamped to [0, {@link #CAP}]. */
    public void set(Identifier item, int amount) {
        int n = Math.clamp(amount, 0, CAP);
        // Zero counts are never stored, matching take.
        if (n == 0) {
            counts.remove(item);
        } else {
            counts.put(item, n);
        }
    }

    public void clear() {
        counts.clear();
    }

    /** The items currently held, as a copy safe to iterate while taking from the buffer. */
    public Set<Identifier> items() {
        return Set.copyOf(counts.keySet());
    }
}
