package com.ralvivio.v1.industry.heavy.resonance;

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
 * The level's record of which resonance machines are formed.
 *
 * <p>Forming a machine is one {@link #add}, dissolving it one {@link #remove}; whether a block is
 * part of a machine, and of which, is answered by {@link #at} with a single map lookup whatever
 * the machine's size.
 *
 * <p>Shell cells are kept as packed longs rather than {@link BlockPos} objects to avoid
 * allocating one per cell.
 */
public final class ResonanceLedger extends SavedData {

    /**
     * One formed machine. Its shell cells are the origin plus the offsets of the kind's
     * {@link RoundShell}, so only the origin is saved.
     */
    public record Machine(ResonanceKind kind, BlockPos origin, BlockPos controller) {

        /**
         * The kind is saved by enum name; renaming a constant makes older saves fail to decode.
         */
        public static final Codec<Machine> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.xmap(ResonanceKind::valueOf, Enum::name).fieldOf("kind").forGetter(Machine::kind),
                BlockPos.CODEC.fieldOf("origin").forGetter(Machine::origin),
                BlockPos.CODEC.fieldOf("controller").forGetter(Machine::controller)).apply(i, Machine::new));
    }

    public static final Codec<ResonanceLedger> CODEC =
            Machine.CODEC.listOf().xmap(ResonanceLedger::new, l -> List.copyOf(l.byController.values()));

    public static final SavedDataType<ResonanceLedger> TYPE =
            new SavedDataType<>(OukaMod.id("resonance_ledger"), ResonanceLedger::new, CODEC, null);

    /** Insertion-ordered so iteration is deterministic. */
    private final Map<BlockPos, Machine> byController = new LinkedHashMap<>();

    /** Every shell cell of every formed machine. */
    private final Long2ObjectMap<Machine> byPart = new Long2ObjectOpenHashMap<>();

    public ResonanceLedger() {
    }

    private ResonanceLedger(List<Machine> saved) {
        for (var machine : saved) {
            // Load goes through insert, not add, so reading a save does not mark the data dirty.
            if (!insert(machine)) {
                // Skip rather than fail the whole load over one machine.
                OukaMod.LOGGER.warn("OUKA resonance ledger: dropped a saved machine at {} whose parts overlap another", machine.controller());
            }
        }
    }

    public static ResonanceLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The machine a block belongs to, if any. One probe, any machine size. */
    public Machine at(BlockPos pos) {
        return byPart.get(pos.asLong());
    }

    public Machine byController(BlockPos controller) {
        return byController.get(controller);
    }

    public Collection<Machine> machines() {
        return Collections.unmodifiableCollection(byController.values());
    }

    /**
     * Record a freshly formed machine. Rejected entirely, with nothing inserted, if its
     * controller is already recorded or any of its shell cells is claimed by another machine.
     */
    public boolean add(Machine machine) {
        if (!insert(machine)) {
            return false;
        }
        setDirty();
        return true;
    }

    /** Dissolve the machine with this controller, returning it, or null if there is none. */
    public Machine remove(BlockPos controller) {
        var machine = byController.remove(controller);
        if (machine == null) {
            return null;
        }
        for (long part : shellParts(machine)) {
            // This removes a part only while it still maps to this machine, so cells owned by
            // another entry survive.
            byPart.remove(part, machine);
        }
        setDirty();
        return machine;
    }

    private boolean insert(Machine machine) {
        // Both checks run before any write, so a rejected machine leaves both maps untouched.
        if (byController.containsKey(machine.controller())) {
            return false;
        }
        var parts = shellParts(machine);
        for (long part : parts) {
            if (byPart.containsKey(part)) {
                return false;
            }
        }
        // The key is made immutable because a MutableBlockPos key could change after storage and
        // lose the entry.
        byController.put(machine.controller().immutable(), machine);
        for (long part : parts) {
            byPart.put(part, machine);
        }
        return true;
    }

    /**
     * Forgets every machine whose recorded controller lies in this chunk but no longer holds a
     * controller block.
     */
    public void reconcile(LevelChunk chunk) {
        // Controllers are collected first because remove changes byController, which would break
        // the key iteration.
        List<BlockPos> gone = new ArrayList<>();
        for (var controller : byController.keySet()) {
            // Only controllers inside this chunk are checked, because other chunks may not be
            // loaded.
            if (ChunkPos.containing(controller).equals(chunk.getPos())
                    && !(chunk.getBlockState(controller).getBlock() instanceof ResonanceControllerBlock)) {
                gone.add(controller);
            }
        }
        for (var controller : gone) {
            remove(controller);
            OukaMod.LOGGER.info("OUKA resonance ledger: the controller at {} is gone; the machine is no longer formed", controller);
        }
    }

    /** Every non-air shell cell as an absolute packed position. */
    static long[] shellParts(Machine machine) {
        var shell = machine.kind().shell();
        // The array is sized to the non-air cells; this relies on interiorCount equalling the
        // number of AIR cells, or the loop overflows or leaves zeros.
        var out = new long[shell.cells() - shell.interiorCount()];
        int n = 0;
        var cursor = new BlockPos.MutableBlockPos();
        for (int index = 0; index < shell.cells(); index++) {
            if (shell.expected(index) != ResonancePart.AIR) {
                cursor.set(machine.origin().getX() + shell.dx(index), machine.origin().getY() + shell.dy(index), machine.origin().getZ() + shell.dz(index));
                out[n++] = cursor.asLong();
            }
        }
        return out;
    }
}
