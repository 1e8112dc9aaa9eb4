package com.ralvivio.v1.industry.pipeline;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.server.level.ServerLevel;

/**
 * Topology-change signal for the pipe networks: a monotonic {@code epoch} per level that ticks on every
 * {@link CryoFluidPipeBlockEntity} load/unload, plus a per-level {@code chunkLoads} counter that lets a
 * partial flood know when to retry ({@link PipeNetworkCache#get(long, long, long, java.util.function.Supplier)}).
 */
public final class PipeNetworks {

    /**
     * Keyed by identity, one per level; entries are removed when the level unloads.
     */
    private static final Map<ServerLevel, long[]> EPOCHS = new IdentityHashMap<>();
    /** Chunk loads per level; a partial flood refloods once this moves. */
    private static final Map<ServerLevel, long[]> CHUNK_LOADS = new IdentityHashMap<>();

    private PipeNetworks() {}

    public static void init() {
        // Loading or unloading any pipe block entity bumps the epoch, so every pump in that level
        // refloods on its next tick.
        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
            if (be instanceof CryoFluidPipeBlockEntity) changed(level);
        });
        ServerBlockEntityEvents.BLOCK_ENTITY_UNLOAD.register((be, level) -> {
            if (be instanceof CryoFluidPipeBlockEntity) changed(level);
        });
        ServerLevelEvents.UNLOAD.register((server, level) -> EPOCHS.remove(level));
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, isNew) ->
                CHUNK_LOADS.computeIfAbsent(level, __ -> new long[1])[0]++);
        ServerLevelEvents.UNLOAD.register((server, level) -> CHUNK_LOADS.remove(level));
    }

    public static long epoch(ServerLevel level) {
        long[] e = EPOCHS.get(level);
        // A level with no pipe events yet reads epoch 0; the first change then moves it to 1,
        // which no cached flood stored at 0 will match.
        return e == null ? 0L : e[0];
    }

    /** Chunk loads seen in this level. */
    public static long chunkLoads(ServerLevel level) {
        long[] c = CHUNK_LOADS.get(level);
        return c == null ? 0L : c[0];
    }

    public static void changed(ServerLevel level) {
        EPOCHS.computeIfAbsent(level, __ -> new long[1])[0]++;
    }
}
