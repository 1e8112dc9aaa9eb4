package com.ralvivio.v1.industry.heavy.stellar;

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

/**
 * Which shell cells are claimed, and by which reactor, per dimension. A reactor whose shell would overlap one
 * already recorded is refused.
 */
public final class StellarLedger extends SavedData {
    /**
     * One formed reactor: the shell's origin (shell-local {@code (0,0,0)} in world coordinates), the controller,
     * and the slot the controller took.
     */
    public record Reactor(BlockPos origin, BlockPos controller, int slot) {
        /**
         * Field names are the saved keys; renaming them breaks existing saves.
         */
        public static final Codec<Reactor> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("origin").forGetter(Reactor::origin),
                BlockPos.CODEC.fieldOf("controller").forGetter(Reactor::controller),
                Codec.INT.fieldOf("slot").forGetter(Reactor::slot)).apply(i, Reactor::new));
    }

    /**
     * Saved as a flat list in controller insertion order; byPart is rebuilt on load rather than
     * stored.
     */
    public static final Codec<StellarLedger> CODEC = Reactor.CODEC.listOf().xmap(StellarLedger::new,
            ledger -> List.copyOf(ledger.byController.values()));

    public static final SavedDataType<StellarLedger> TYPE = new SavedDataType<>(OukaMod.id("stellar_reactor_ledger"),
            StellarLedger::new, CODEC, null);

    /** Controller position to reactor, in insertion order. */
    private final Map<BlockPos, Reactor> byController;

    /** Every claimed shell cell to its reactor. */
    private final Long2ObjectMap<Reactor> byPart;

    /**
     * Used both for a fresh dimension and by the saved-data type factory.
     */
    public StellarLedger() {
        this.byController = new LinkedHashMap<>();
        this.byPart = new Long2ObjectOpenHashMap<>();
    }

    private StellarLedger(List<Reactor> saved) {
        this.byController = new LinkedHashMap<>();
        this.byPart = new Long2ObjectOpenHashMap<>();
        // Re-add each saved reactor so a doubled or overlapping entry is dropped rather than loaded.
        for (Reactor reactor : saved) {
            // A refused entry is skipped, so the first reactor in saved order keeps the contested
            // cells.
            if (!insert(reactor)) {
                OukaMod.LOGGER.warn(
                        "OUKA sun V2 ledger: dropped a saved reactor at {} whose parts overlap another",
                        reactor.controller());
            }
        }
    }

    public static StellarLedger get(ServerLevel level) {
        // Creates and registers an empty ledger on first use in a dimension.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The reactor that claims this cell, or {@code null}. */
    public Reactor at(BlockPos pos) {
        // Looks up by packed position, so any BlockPos, mutable or not, finds the claim.
        return byPart.get(pos.asLong());
    }

    public Reactor byController(BlockPos controller) {
        return byController.get(controller);
    }

    public Collection<Reactor> reactors() {
        return Collections.unmodifiableCollection(byController.values());
    }

    /**
     * Records a reactor and claims its shell.
     *
     * @return false when the reactor is refused: the controller is already a reactor, or one of its shell cells is
     *         claimed by another reactor
     */
    public boolean add(Reactor reactor) {
        if (!insert(reactor)) {
            return false;
        }
        setDirty();
        return true;
    }

    /** Drops a reactor and every claim it has, returning it, or null. */
    public Reactor remove(BlockPos controller) {
        // A controller that is not recorded leaves the ledger unchanged and does not mark it
        // dirty.
        Reactor reactor = byController.remove(controller);
        if (reactor == null) {
            return null;
        }
        for (long part : shellParts(reactor.origin())) {
            // Removes a cell only where it still maps to this reactor.
            byPart.remove(part, reactor);
        }
        setDirty();
        return reactor;
    }

    private boolean insert(Reactor reactor) {
        // All checks finish before any write, so a refused reactor leaves no partial claims.
        if (byController.containsKey(reactor.controller())) {
            return false;
        }
        long[] parts = shellParts(reactor.origin());
        for (long part : parts) {
            if (byPart.containsKey(part)) {
                return false;
            }
        }
        // Stored immutably so a mutable key cannot shift later.
        byController.put(reactor.controller().immutable(), reactor);
        for (long part : parts) {
            byPart.put(part, reactor);
        }
        return true;
    }

    /** Drops every reactor whose controller lies in this chunk and is no longer a controller block. */
    public void reconcile(LevelChunk chunk) {
        // Collected first, because remove() changes byController and would break the iteration.
        List<BlockPos> gone = new ArrayList<>();
        for (BlockPos controller : byController.keySet()) {
            if (!ChunkPos.containing(controller).equals(chunk.getPos())) {
                continue;
            }
            // Reads the chunk directly, so this only touches the loaded chunk being reconciled.
            if (!(chunk.getBlockState(controller).getBlock() instanceof StellarControllerBlock)) {
                gone.add(controller);
            }
        }
        for (BlockPos controller : gone) {
            remove(controller);
            OukaMod.LOGGER.info(
                    "OUKA sun V2 ledger: the controller at {} is gone; the reactor is no longer formed",
                    controller);
        }
    }

    /** The packed world positions of every shell cell of a box. */
    static long[] shellParts(BlockPos origin) {
        // Sized exactly: the loop writes one entry for every non-inner cell, SHELL in total.
        long[] out = new long[StellarGeometry.SHELL];
        int n = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int i = 0; i < StellarGeometry.BOX; i++) {
            int x = StellarGeometry.x(i);
            int y = StellarGeometry.y(i);
            int z = StellarGeometry.z(i);
            if (!StellarGeometry.inner(x, y, z)) {
                cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                out[n++] = cursor.asLong();
            }
        }
        return out;
    }
}
