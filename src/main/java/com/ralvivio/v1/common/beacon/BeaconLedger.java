package com.ralvivio.v1.common.beacon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.component.BeaconTuningComponent;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Every OUKA Beacon that still stands, and how it is tuned, persisted with the level.
 *
 * <p>Entries are keyed by the <em>controller</em> cell: one beacon, one entry.
 */
public final class BeaconLedger extends SavedData {

    /** A beacon still in the world. {@code pos} is its controller cell. */
    public record Entry(BlockPos pos, BeaconTuningComponent tuning, Optional<UUID> owner) {

        /**
         * Missing or unreadable tuning falls back to OFF and a missing owner to empty, so an older
         * or partial save still loads every position.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Entry::pos),
                BeaconTuningComponent.CODEC.lenientOptionalFieldOf("tuning", BeaconTuningComponent.OFF)
                        .forGetter(Entry::tuning),
                UUIDUtil.CODEC.lenientOptionalFieldOf("owner").forGetter(Entry::owner)
        ).apply(instance, Entry::new));

        public Entry {
            // Stored positions are keys in both maps, so a mutable BlockPos would let a caller
            // change a key after insertion.
            pos = pos.immutable();
        }
    }

    /**
     * Saved as a flat list in insertion order; byChunk is not saved and is rebuilt from the list
     * by the loading constructor.
     */
    public static final Codec<BeaconLedger> CODEC = Entry.CODEC.listOf()
            .xmap(BeaconLedger::new, ledger -> List.copyOf(ledger.entries.values()));

    /**
     * Created empty through the public constructor when the level has no saved ledger yet.
     */
    public static final SavedDataType<BeaconLedger> TYPE = new SavedDataType<>(
            OukaMod.id("beacons"),
            BeaconLedger::new,
            CODEC,
            null
    );

    private final Map<BlockPos, Entry> entries = new LinkedHashMap<>();

    /** Bumped whenever the set of beacons changes. */
    private long version;

    /**
     * The beacons standing in each chunk, kept in step with {@link #entries} so {@link #reconcile} can check
     * one chunk without walking every entry.
     */
    private final Long2ObjectMap<List<BlockPos>> byChunk = new Long2ObjectOpenHashMap<>();

    public BeaconLedger() {
    }

    private BeaconLedger(List<Entry> loaded) {
        for (Entry entry : loaded) {
            index(entry);
        }
        OukaMod.LOGGER.info("OUKA beacon ledger: read {} beacon(s) from the save", loaded.size());
    }

    public static BeaconLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Collection<Entry> entries() {
        return Collections.unmodifiableCollection(entries.values());
    }

    /** Bumped whenever the set of beacons changes. */
    public long version() {
        return version;
    }

    public Optional<Entry> at(BlockPos controller) {
        return Optional.ofNullable(entries.get(controller));
    }

    public void put(Entry entry) {
        // Putting an identical entry changes nothing, so the version is not bumped and the level
        // is not marked dirty.
        if (entry.equals(entries.get(entry.pos()))) {
            return;
        }
        // Replacing an entry at an existing position keeps its chunk list untouched; index only
        // adds to byChunk for a new position.
        index(entry);
        version++;
        setDirty();
    }

    public void remove(BlockPos controller) {
        if (entries.remove(controller) == null) {
            return;
        }
        // Chunk key comes from the controller cell, matching the key index used when the entry was
        // added.
        long chunk = ChunkPos.pack(controller);
        List<BlockPos> inChunk = byChunk.get(chunk);
        if (inChunk != null) {
            inChunk.remove(controller);
            // Empty chunk lists are dropped so byChunk holds only chunks that still have beacons.
            if (inChunk.isEmpty()) {
                byChunk.remove(chunk);
            }
        }
        version++;
        setDirty();
    }

    private void index(Entry entry) {
        // Only a new key is added to the chunk list, so a position never appears twice there.
        if (entries.put(entry.pos(), entry) == null) {
            byChunk.computeIfAbsent(ChunkPos.pack(entry.pos()), key -> new ArrayList<>(1)).add(entry.pos());
        }
    }

    /**
     * Drops any beacon recorded in {@code chunk} whose controller cell no longer holds a centre part of the
     * recorded kind.
     */
    public void reconcile(LevelChunk chunk) {
        List<BlockPos> inChunk = byChunk.get(chunk.getPos().pack());
        if (inChunk == null) {
            return;
        }
        // Iterates over a copy because remove edits the same chunk list during the loop.
        for (BlockPos controller : List.copyOf(inChunk)) {
            Entry entry = entries.get(controller);
            // An entry missing from entries or a controller cell that is not a centre part of the
            // recorded kind both count as gone.
            if (entry == null || !OukaBeaconBlock.isPart(chunk.getBlockState(controller),
                    BeaconGeometry.CENTRE, entry.tuning().kind())) {
                OukaMod.LOGGER.info("OUKA beacon ledger: the beacon at {} is gone; removing it", controller);
                remove(controller);
            }
        }
    }
}
