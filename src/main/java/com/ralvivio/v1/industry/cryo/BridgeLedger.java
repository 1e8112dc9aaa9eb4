package com.ralvivio.v1.industry.cryo;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The energy stored at bridge ports (superionic ice bridges and v2 pylon relays), keyed by packed port position and
 * kept in the level's saved data so a bridge's charge survives rebuilds, unloads and restarts.
 */
public final class BridgeLedger extends SavedData {

    /** Saved as a flat list of position, joules pairs; empty slots are not kept. */
    public static final Codec<BridgeLedger> CODEC = Codec.LONG.listOf().xmap(BridgeLedger::new, BridgeLedger::flat);

    public static final SavedDataType<BridgeLedger> TYPE =
            new SavedDataType<>(OukaMod.id("bridge_ledger"), BridgeLedger::new, CODEC, null);

    private final Long2LongOpenHashMap stored = new Long2LongOpenHashMap();

    public BridgeLedger() {}

    private BridgeLedger(List<Long> flat) {
        // Reads position, joules pairs; an odd trailing element is ignored.
        for (int i = 0; i + 1 < flat.size(); i += 2) {
            stored.put((long) flat.get(i), (long) flat.get(i + 1));
        }
    }

    private List<Long> flat() {
        List<Long> out = new ArrayList<>(stored.size() * 2);
        for (Long2LongMap.Entry e : stored.long2LongEntrySet()) {
            out.add(e.getLongKey());
            out.add(e.getLongValue());
        }
        return out;
    }

    /** Joules stored at the packed position, 0 when none. */
    public long get(long pos) {
        return stored.get(pos);
    }

    /** Sets the joules stored at the packed position; zero clears the slot. */
    public void put(long pos, long joules) {
        // Zero removes the slot rather than storing 0, so saves only hold non-zero charges;
        // removing a missing key returns the map's default 0.
        long before = joules == 0L ? stored.remove(pos) : stored.put(pos, joules);
        // Only a real change marks the data dirty, so clearing an empty slot causes no save.
        if (before != joules) {
            setDirty();
        }
    }
}
