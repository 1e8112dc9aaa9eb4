package com.ralvivio.v1.industry.heavy.sunv2;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Which reactor owns which shell part, kept in saved data.
 *
 * <p>Reactors are indexed both by controller and by every shell part, so a part can be looked up to find
 * the reactor it belongs to.
 */
public final class SunV2Ledger extends SavedData {

    /**
     * A reactor is identified by its shell origin, its controller position and the corner slot the
     * controller sits in; record equality over all three is what the part map's remove and the
     * probe's ownership test compare.
     */
    public record Reactor(BlockPos origin, BlockPos controller, int slot) {

        public static final Codec<Reactor> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("origin").forGetter(Reactor::origin),
                BlockPos.CODEC.fieldOf("controller").forGetter(Reactor::controller),
                Codec.INT.fieldOf("slot").forGetter(Reactor::slot)).apply(i, Reactor::new));
    }

    /**
     * Saved as a plain list of reactors; the part index is rebuilt on load by inserting each one,
     * so it never needs saving.
     */
    public static final Codec<SunV2Ledger> CODEC = Reactor.CODEC.listOf()
            .xmap(SunV2Ledger::new, ledger -> List.copyOf(ledger.byController.values()));

    public static final SavedDataType<SunV2Ledger> TYPE = new SavedDataType<>(
            OukaMod.id("sun_v2_ledger"), SunV2Ledger::new, CODEC, null);

    /** Insertion order, so reactors are saved and loaded back in a stable order. */
    private final Map<BlockPos, Reactor> byController = new LinkedHashMap<>();
    /**
     * Keyed by packed BlockPos longs; every shell cell of every reactor maps to its owner, and no
     * cell maps to two reactors.
     */
    private final Long2ObjectMap<Reactor> byPart = new Long2ObjectOpenHashMap<>();

    public SunV2Ledger() {}

    /**
     * Loading goes through the same overlap check as add, so a save holding overlapping shells
     * keeps the first in list order and drops the rest.
     */
    private SunV2Ledger(List<Reactor> saved) {
        for (Reactor reactor : saved) {
            if (!insert(reactor)) {
                OukaMod.LOGGER.warn("OUKA sun V2 ledger: dropped a saved reactor at {} whose parts overlap another",
                        reactor.controller());
            }
        }
    }

    public static SunV2Ledger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public @Nullable Reactor at(BlockPos pos) {
        return byPart.get(pos.asLong());
    }

    public @Nullable Reactor byController(BlockPos controller) {
        return byController.get(controller);
    }

    public Collection<Reactor> reactors() {
        return Collections.unmodifiableCollection(byController.values());
    }

    /** Claims the reactor's parts, or claims nothing if any of them is already somebody's. */
    public boolean add(Reactor reactor) {
        if (!insert(reactor)) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Returns null and leaves the data clean when no reactor has this controller.
     */
    public @Nullable Reactor remove(BlockPos controller) {
        Reactor reactor = byController.remove(controller);
        if (reactor == null) {
            return null;
        }
        for (long part : shellParts(reactor.origin())) {
            // The two-argument remove clears a cell only while it still points at this reactor, so
            // another reactor's claim is never erased.
            byPart.remove(part, reactor);
        }
        setDirty();
        return reactor;
    }

    /**
     * All-or-nothing: every cell is checked before anything is written, so a refused reactor
     * leaves both maps unchanged.
     */
    private boolean insert(Reactor reactor) {
        if (byController.containsKey(reactor.controller())) {
            return false;
        }
        long[] parts = shellParts(reactor.origin());
        for (long part : parts) {
            if (byPart.containsKey(part)) {
                return false;
            }
        }
        // The key is made immutable so a mutable position passed in cannot later change under the
        // map.
        byController.put(reactor.controller().immutable(), reactor);
        for (long part : parts) {
            byPart.put(part, reactor);
        }
        return true;
    }

    /**
     * Drops every reactor whose controller lies in this chunk but is no longer a sun V2 controller: a saved
     * reactor whose controller is gone is not formed.
     */
    public void reconcile(LevelChunk chunk) {
        // Controllers are collected first and removed afterwards, since removing inside the keySet
        // loop would throw a concurrent modification error.
        List<BlockPos> gone = new ArrayList<>();
        for (BlockPos controller : byController.keySet()) {
            if (ChunkPos.containing(controller).equals(chunk.getPos())
                    && !(chunk.getBlockState(controller).getBlock() instanceof SunV2ControllerBlock)) {
                gone.add(controller);
            }
        }
        for (BlockPos controller : gone) {
            remove(controller);
            OukaMod.LOGGER.info("OUKA sun V2 ledger: the controller at {} is gone; the reactor is no longer formed",
                    controller);
        }
    }

    /** Every shell cell's position, packed; the hollow interior is not a part. */
    static long[] shellParts(BlockPos origin) {
        // 1352 is the 16x16x16 box of 4096 cells less a hollow 14x14x14 interior of 2744, assuming
        // inner marks exactly those cells.
        long[] out = new long[1352];
        int n = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int index = 0; index < SunV2Geometry.BOX; index++) {
            int x = SunV2Geometry.x(index), y = SunV2Geometry.y(index), z = SunV2Geometry.z(index);
            if (SunV2Geometry.inner(x, y, z)) {
                continue;
            }
            out[n++] = cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z).asLong();
        }
        return out;
    }
}
