package com.ralvivio.v1.industry.pipeline;

import com.ralvivio.v1.industry.common.SoundGap;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/**
 * Per-pump memoisation of the flooded network, keyed by the {@link PipeNetworks} epoch: a reflood
 * happens only after a pipe change, an explicit {@link #invalidate}, or — for a <em>partial</em> flood —
 * once chunks have loaded since it was walked, at most every {@link #PARTIAL_REFLOOD_GAP} ticks.
 */
public final class PipeNetworkCache {

    private PipeFlood.@Nullable Network network;
    private long epoch;
    private long floods;

    /** The cached network if it was flooded at {@code epoch}, otherwise a fresh flood. */
    public PipeFlood.Network get(long epoch, Supplier<PipeFlood.Network> flood) {
        // A null network counts as a miss whatever the epoch, which is how invalidate forces a
        // reflood.
        PipeFlood.Network known = network;
        if (known != null && epoch == this.epoch) {
            return known;
        }
        PipeFlood.Network fresh = flood.get();
        network = fresh;
        this.epoch = epoch;
        floods++;
        return fresh;
    }

    /** Minimum ticks between refloods of a partial network. */
    public static final int PARTIAL_REFLOOD_GAP = 20;

    /**
     * As {@link #get(long, Supplier)}, but a partial network re-floods once chunks have loaded since it
     * was walked, and at most once per {@link #PARTIAL_REFLOOD_GAP} ticks.
     */
    public PipeFlood.Network get(long epoch, long loads, long now, Supplier<PipeFlood.Network> flood) {
        PipeFlood.Network known = network;
        // A partial flood retries only when chunks have loaded since it was walked and the gap has
        // passed; a complete flood waits for an epoch change or invalidate.
        if (known != null && known.partial() && loads != this.loads
                && SoundGap.due(floodedAt, now, PARTIAL_REFLOOD_GAP)) {
            network = null;
        }
        long before = floods;
        PipeFlood.Network out = get(epoch, flood);
        // Only a read that actually flooded stamps the loads and time, so cache hits do not
        // postpone a partial retry.
        if (floods != before) { // this read flooded: stamp the loads it saw and when it ran
            this.loads = loads;
            floodedAt = now;
        }
        return out;
    }

    private long loads;

    /** Game time of the last flood. */
    private long floodedAt = Long.MIN_VALUE;

    /** The last flood regardless of key, or null before any. */
    public PipeFlood.@Nullable Network peek() {
        return network;
    }

    public void invalidate() {
        network = null;
    }

    /** Flood count (telemetry). */
    public long floods() {
        return floods;
    }
}
