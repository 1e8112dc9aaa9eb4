package com.ralvivio.v1.industry.heavy.cellassembler;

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
 * Every formed cell assembler in the dimension -- one assembler = one row.
 * A per-dimension {@link SavedData}, so assemblies survive restart and
 * chunk reloads; {@link #get} is created empty for a dimension's first save.
 *
 * <p>Two views of the same rows, both rebuilt from the saved list: a
 * controller->assembler map and an absolute-position index over every shell
 * part, so a part block breaking finds its assembler without scanning.
 */
public final class CellAssemblerLedger extends SavedData {
    /**
     * One formed assembler. It carries no direction; {@code slot} says which
     * controller position the pattern was found for.
     *
     * @param origin     the box's minimum corner, cached so reconciliation
     *                   needs no pattern search
     * @param controller the controller block's absolute world position: the
     *                   assembler's identity
     * @param slot       which of the four controller positions the controller
     *                   sits in (0..3)
     */
    public record Assembler(BlockPos origin, BlockPos controller, int slot) {
        /**
         * The field names are the saved keys; renaming one makes old saves fail to decode.
         */
        public static final Codec<Assembler> CODEC = RecordCodecBuilder.create(i -> i.group(BlockPos.CODEC.fieldOf("origin").forGetter(Assembler::origin),
                BlockPos.CODEC.fieldOf("controller").forGetter(Assembler::controller),
                Codec.INT.fieldOf("slot").forGetter(Assembler::slot)).apply(i, Assembler::new));
    }

    /**
     * A save writes byController in insertion order; byPart is never saved, since loading rebuilds
     * it by re-inserting each row.
     */
    public static final Codec<CellAssemblerLedger> CODEC = Assembler.CODEC
            .listOf()
            .xmap(CellAssemblerLedger::new, ledger -> List.copyOf(ledger.byController.values()));

    /**
     * The no-argument constructor supplies the empty ledger when nothing is saved yet.
     */
    public static final SavedDataType<CellAssemblerLedger> TYPE =
            new SavedDataType<>(OukaMod.id("cell_assembler_ledger"), CellAssemblerLedger::new, CODEC, null);

    /** Controller position -> assembler; its insertion order fixes the list a save writes. */
    private final Map<BlockPos, Assembler> byController = new LinkedHashMap<>();

    /** {@code BlockPos.asLong} -> assembler, for every shell part of every assembler. */
    private final Long2ObjectMap<Assembler> byPart = new Long2ObjectOpenHashMap<>();

    public CellAssemblerLedger() {
    }

    /**
     * Rows insert in saved order, so of two overlapping rows the earlier one wins and the later
     * one is dropped.
     */
    private CellAssemblerLedger(List<Assembler> saved) {
        for (Assembler assembler : saved) {
            // The formation rules keep any two assemblers' shells disjoint, so
            // a row that collides with one already kept is corrupted data. Drop
            // it with a warning rather than index someone else's parts: a
            // forming attempt can rebuild it whenever its pattern really is on
            // the ground.
            if (!insert(assembler)) {
                OukaMod.LOGGER.warn("OUKA cell assembler ledger: dropped a saved assembler at {} whose parts overlap another", assembler.controller());
            }
        }
    }

    /**
     * Returns the same instance for the level on every call, creating and registering an empty one
     * the first time.
     */
    public static CellAssemblerLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The assembler owning the part at {@code pos}, or {@code null}. */
    public Assembler at(BlockPos pos) {
        // Only shell parts are indexed, so an interior cell, even inside a formed box, answers
        // null.
        return byPart.get(pos.asLong());
    }

    /**
     * The assembler whose controller sits at {@code controller}, or {@code null}.
     */
    public Assembler byController(BlockPos controller) {
        return byController.get(controller);
    }

    /** Every saved assembler, in insertion order. */
    public Collection<Assembler> assemblers() {
        // A read-only view of the live values, not a copy: it changes as assemblers are added or
        // removed, and iterating while calling add or remove risks a
        // ConcurrentModificationException.
        return Collections.unmodifiableCollection(byController.values());
    }

    /**
     * Records {@code assembler}, inserting at the index-time re-check: a box
     * whose controller or any shell part is already recorded is refused rather
     * than recorded over its owner. Only a successful insert marks the data
     * dirty, so a refused add is free to call.
     *
     * @return whether the assembler was recorded
     */
    public boolean add(Assembler assembler) {
        if (!insert(assembler)) {
            return false;
        }
        setDirty();
        return true;
    }

    /**
     * Removes the assembler keyed by {@code controller} and de-indexes every
     * part of it.
     *
     * @return the removed assembler, or {@code null} when nothing was recorded there
     */
    public Assembler remove(BlockPos controller) {
        // Keyed by controller position alone, so any BlockPos equal to the controller finds the
        // row.
        Assembler assembler = byController.remove(controller);
        if (assembler == null) {
            return null;
        }
        for (long part : shellParts(assembler.origin())) {
            // The two-argument remove clears a part only while it still maps to this assembler, so
            // a part index owned by another row is never cleared.
            byPart.remove(part, assembler);
        }
        setDirty();
        return assembler;
    }

    /** Inserts without dirtying -- shared by {@link #add} and the loading constructor. */
    private boolean insert(Assembler assembler) {
        // All checks run before any write, so a refused insert leaves both maps untouched.
        if (byController.containsKey(assembler.controller())) {
            return false;
        }
        long[] parts = shellParts(assembler.origin());
        for (long part : parts) {
            if (byPart.containsKey(part)) {
                return false;
            }
        }
        // Stored immutable so a caller's MutableBlockPos changing later cannot corrupt the map
        // key.
        byController.put(assembler.controller().immutable(), assembler);
        for (long part : parts) {
            byPart.put(part, assembler);
        }
        return true;
    }

    /**
     * Drops every recorded assembler in {@code chunk} whose controller is no
     * longer a controller block, logging each one.
     */
    public void reconcile(LevelChunk chunk) {
        // Removals are collected first because remove() edits byController while keySet() is being
        // iterated.
        List<BlockPos> gone = new ArrayList<>();
        for (BlockPos controller : byController.keySet()) {
            // Only controllers inside this chunk are checked, so the block-state read never
            // touches another chunk.
            if (!ChunkPos.containing(controller).equals(chunk.getPos())) {
                continue;
            }
            if (!(chunk.getBlockState(controller).getBlock() instanceof CellAssemblerControllerBlock)) {
                gone.add(controller);
            }
        }
        for (BlockPos controller : gone) {
            remove(controller);
            OukaMod.LOGGER.info("OUKA cell assembler ledger: the controller at {} is gone; the assembler is no longer formed", controller);
        }
    }

    /**
     * Every shell-part position of a box at {@code origin}: the 2304 cells
     * minus the interior ones -- the blocks whose breaking dismantles the
     * assembler.
     */
    static long[] shellParts(BlockPos origin) {
        // The 904 here must equal the shell count from CellAssemblerGeometry, which is 2304 cells
        // minus 1400 interior ones. If the geometry gains shell cells this overflows, and if it
        // loses some the tail stays 0 and indexes position 0.
        long[] out = new long[904];
        int n = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // 2304 is the 12 by 12 by 16 box volume from CellAssemblerNumbers.
        for (int index = 0; index < 2304; index++) {
            int x = CellAssemblerGeometry.x(index);
            int y = CellAssemblerGeometry.y(index);
            int z = CellAssemblerGeometry.z(index);
            if (CellAssemblerGeometry.inner(x, y, z)) {
                continue;
            }
            cursor.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
            // The cursor is reused, and only its long value is kept, so nothing aliases it.
            out[n++] = cursor.asLong();
        }
        return out;
    }
}
