package com.ralvivio.v1.industry.energy;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * The save's pylon roster: every faraday pylon, whether or not its chunk is loaded.
 *
 * <p>Only plain positions are saved; the networks, the attachment index and the wire
 * neighbours are derived from them on demand.
 */
public final class PylonLedger extends SavedData {

    /**
     * The save holds only the position list; networks, index and neighbours are rebuilt from it
     * after loading.
     */
    public static final Codec<PylonLedger> CODEC = BlockPos.CODEC.listOf()
            .xmap(PylonLedger::new, l -> List.copyOf(l.pylons));

    public static final SavedDataType<PylonLedger> TYPE =
            new SavedDataType<>(OukaMod.id("tesla_pylons"), PylonLedger::new, CODEC, null);

    private final TreeSet<BlockPos> pylons = new TreeSet<>();
    /**
     * Maps packed chunk coordinates to the roster pylons inside that chunk, so reconcile reads one
     * chunk's list without scanning the whole roster.
     */
    private final Long2ObjectMap<List<BlockPos>> byChunk = new Long2ObjectOpenHashMap<>();
    private long version;
    /**
     * The last swept pylon; it may be a removed position, since higher() only needs an order, not
     * a member.
     */
    private @Nullable BlockPos sweepCursor;

    // Derived views: cleared on every change, rebuilt lazily.
    private @Nullable List<List<BlockPos>> networks;
    private GridTopology.@Nullable Index index;
    private @Nullable Map<BlockPos, List<BlockPos>> neighbours;

    public PylonLedger() {}

    private PylonLedger(List<BlockPos> saved) {
        for (var pos : saved) {
            // The saved list runs through insert, which drops duplicates and builds the byChunk
            // map.
            insert(pos.immutable());
        }
        OukaMod.LOGGER.info("OUKA pylon ledger: read {} pylon(s) from the save", saved.size());
    }

    // -- construction --

    public static PylonLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    // -- the roster --

    /** A pylon was placed. */
    public void add(BlockPos pos) {
        // Only a real insertion invalidates the views and marks the data dirty; a repeated add is
        // a no-op.
        if (insert(pos.immutable())) {
            changed();
        }
    }

    /** A pylon was broken. Idempotent: a position not in the roster is ignored. */
    public void remove(BlockPos pos) {
        if (!pylons.remove(pos)) {
            return;
        }
        long chunk = ChunkPos.pack(pos);
        var inChunk = byChunk.get(chunk);
        if (inChunk != null) {
            // Keeps byChunk in step with pylons. An emptied chunk entry is dropped so the map
            // holds no empty lists.
            inChunk.remove(pos);
            if (inChunk.isEmpty()) {
                byChunk.remove(chunk);
            }
        }
        changed();
    }

    public boolean contains(BlockPos pos) {
        return pylons.contains(pos);
    }

    /** Every pylon in the save, loaded or not, in position order, as a read-only view. */
    public Set<BlockPos> pylons() {
        return Collections.unmodifiableSet(pylons);
    }

    /** Bumped on every change. */
    public long version() {
        return version;
    }

    // -- the derived views --

    /** The connected components, recomputed at most once per change. See the
     *  definition on {@link GridTopology}. */
    public List<List<BlockPos>> networks() {
        if (networks == null) {
            // The cached list is handed out directly. It stays valid until the next change, which
            // nulls it instead of mutating it.
            networks = GridTopology.networks(new ArrayList<>(pylons));
        }
        return networks;
    }

    /** The attachment index over {@link #networks}. */
    public GridTopology.Index index() {
        if (index == null) {
            // The index is built from networks(), so its network numbers match that list's order.
            index = GridTopology.index(networks());
        }
        return index;
    }

    /** A pylon's wire neighbours within its network's spanning tree.
     *  Empty for a pylon that is not in the save. */
    public List<BlockPos> neighbours(BlockPos pylon) {
        if (neighbours == null) {
            var map = new HashMap<BlockPos, List<BlockPos>>();
            for (var network : networks()) {
                for (var link : GridTopology.links(network)) {
                    // Each wire is recorded at both ends, so a pylon's neighbours are symmetric.
                    map.computeIfAbsent(link.a(), k -> new ArrayList<>(2)).add(link.b());
                    map.computeIfAbsent(link.b(), k -> new ArrayList<>(2)).add(link.a());
                }
            }
            neighbours = map;
        }
        return neighbours.getOrDefault(pylon, List.of());
    }

    // -- upkeep --

    /**
     * A chunk loaded: drop every roster pylon standing in it whose block is no longer
     * a pylon.
     */
    public void reconcile(LevelChunk chunk, Predicate<BlockState> isPylon) {
        var inChunk = byChunk.get(chunk.getPos().pack());
        if (inChunk == null) {
            return;
        }
        // The list mutates while we remove, so walk a snapshot.
        for (var pos : List.copyOf(inChunk)) {
            if (!isPylon.test(chunk.getBlockState(pos))) {
                OukaMod.LOGGER.info("OUKA pylon ledger: the pylon at {} is gone; removing it", pos);
                // remove() edits inChunk, and can drop it from byChunk when it empties, which is
                // why the loop walks a copy.
                remove(pos);
            }
        }
    }

    /**
     * A rotating spot-check of the roster against {@code level}: up to {@code budget}
     * pylons per call, continuing where the last call stopped. This is the backstop for
     * pylons that vanished while their chunk stayed loaded.
     *
     * <p>Blocks are read through {@code getChunkNow}, so pylons in unloaded chunks are
     * skipped rather than loaded.
     */
    public void sweep(ServerLevel level, int budget, Predicate<BlockState> isPylon) {
        // Each step checks at most one pylon. A budget larger than the roster revisits pylons
        // after wrapping around.
        for (int i = 0; i < budget && !pylons.isEmpty(); i++) {
            // higher() accepts a cursor that was itself removed, so the walk continues from its
            // position.
            var next = sweepCursor == null ? null : pylons.higher(sweepCursor);
            if (next == null) {
                next = pylons.first(); // wrap around
            }
            sweepCursor = next;
            var chunk = level.getChunkSource()
                    .getChunkNow(SectionPos.blockToSectionCoord(next.getX()), SectionPos.blockToSectionCoord(next.getZ()));
            if (chunk != null && !isPylon.test(chunk.getBlockState(next))) {
                OukaMod.LOGGER.info("OUKA pylon ledger: the pylon at {} vanished without notice; removing it", next);
                remove(next);
            }
        }
    }

    // -- internals --

    private boolean insert(BlockPos pos) {
        if (!pylons.add(pos)) {
            return false;
        }
        byChunk.computeIfAbsent(ChunkPos.pack(pos), k -> new ArrayList<>(1)).add(pos);
        return true;
    }

    private void changed() {
        networks = null;
        index = null;
        neighbours = null;
        // The version rises even while the derived views are still empty, so callers that cache by
        // version see every change.
        version++;
        setDirty();
    }
}
