package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.maglev.track.LineChunks;
import com.ralvivio.v1.maglev.track.TrackPath;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

/**
 * The chunks along a stretch of track, each with its neighbours, in the order a train
 * reaches them.
 */
public final class RyuseiChunks {

    /**
     * Shared static buffers: collect() overwrites them, so results hold only until the next call
     * and only one thread may use them.
     */
    private static final LongArrayList LINE = new LongArrayList();
    private static final DoubleArrayList LINE_S = new DoubleArrayList();

    private static final LongArrayList KEYS = new LongArrayList();
    private static final DoubleArrayList ENTRIES = new DoubleArrayList();
    /** The size of {@link #KEYS} after each walking step's chunks were added. */
    private static final IntArrayList GROUP_END = new IntArrayList();
    private static final LongOpenHashSet SEEN = new LongOpenHashSet();

    private RyuseiChunks() {
    }

    /**
     * Walk the span `[lo, hi]` and collect each chunk on it together with its 3x3
     * neighbourhood, each key once, with the track position where it was first reached.
     *
     * @param descending whether the train heads for the low end, so that the chunks it
     *                   will reach first are recorded first.
     */
    public static void collect(TrackPath path, double lo, double hi, boolean descending) {
        LINE.clear();
        LINE_S.clear();
        LineChunks.along(path, lo, hi, (x, z, s) -> {
            LINE.add(ChunkPos.pack(x, z));
            LINE_S.add(s);
            return true;
        });

        KEYS.clear();
        ENTRIES.clear();
        GROUP_END.clear();
        SEEN.clear();

        int steps = LINE.size();
        for (int k = 0; k < steps; k++) {
            // Walking the line backwards when descending keeps keys in the order the train reaches
            // them.
            int i = descending ? steps - 1 - k : k;
            long chunk = LINE.getLong(i);
            double s = LINE_S.getDouble(i);
            int cx = ChunkPos.getX(chunk);
            int cz = ChunkPos.getZ(chunk);
            add(cx, cz, s);
            // The surrounding 3x3 square.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre was already added above, so it is skipped here; keys seen in
                    // earlier steps keep their first s.
                    if (dx != 0 || dz != 0) add(cx + dx, cz + dz, s);
                }
            }
            GROUP_END.add(KEYS.size());
        }
    }

    private static void add(int cx, int cz, double s) {
        long key = ChunkPos.pack(cx, cz);
        if (SEEN.add(key)) {
            KEYS.add(key);
            ENTRIES.add(s);
        }
    }

    public static int count() {
        return KEYS.size();
    }

    public static long key(int i) {
        return KEYS.getLong(i);
    }

    public static double entry(int i) {
        return ENTRIES.getDouble(i);
    }

    /**
     * How many of the front chunks fit within a cap, counted in whole walking steps.
     * <p>
     * A cap below the first step's count keeps nothing.
     */
    public static int keptWithin(int cap) {
        int kept = 0;
        for (int g = 0; g < GROUP_END.size(); g++) {
            int end = GROUP_END.getInt(g);
            // Group ends only grow, so the first one past the cap ends the search. Example: ends
            // 9, 12, 15 with cap 13 keeps 12.
            if (end > cap) break;
            kept = end;
        }
        return kept;
    }
}
