package com.ralvivio.v1.industry.silo;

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
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Which <b>Subspace</b> silos are formed, and which silo owns each shell block.
 * Saved with the level.
 *
 * <p>A silo is identified by its <i>bottom centre</i> and every shell position is
 * derived from that, so the save holds one record per silo rather than one per
 * shell block.
 *
 * <p>{@link #at} is a hash lookup, so a block can ask whether it is part of a
 * formed silo without a scan.
 */
public final class SiloLedger extends SavedData {

    /** One formed silo, by its anchor. Everything else is computed from this. */
    public record Silo(UUID id, BlockPos bottomCentre, BlockPos controller) {
        public static final Codec<Silo> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Silo::id),
                BlockPos.CODEC.fieldOf("bottom_centre").forGetter(Silo::bottomCentre),
                BlockPos.CODEC.fieldOf("controller").forGetter(Silo::controller)
        ).apply(i, Silo::new));

        /**
         * The relative index of world {@code pos} within this silo, or {@code -1}
         * when {@code pos} is not a shell block of it. Agrees with
         * {@link SiloGeometry#isShell} on every cell of the box.
         */
        public int indexOf(BlockPos pos) {
            int dx = pos.getX() - bottomCentre.getX();
            int dy = pos.getY() - bottomCentre.getY();
            int dz = pos.getZ() - bottomCentre.getZ();
            // Bounds checked before index(), which throws where this method must return -1
            // instead.
            if (Math.abs(dx) > 3 || Math.abs(dz) > 3 || dy < 0 || dy >= SiloGeometry.HEIGHT) return -1;
            int index = SiloGeometry.index(dx, dy, dz);
            return SiloGeometry.isShell(index) ? index : -1;
        }
    }

    /**
     * Saves one record per silo; the byPart index is rebuilt from bottom centres when loading.
     */
    public static final Codec<SiloLedger> CODEC = Silo.CODEC.listOf().xmap(
            SiloLedger::new, ledger -> List.copyOf(ledger.byController.values()));

    public static final SavedDataType<SiloLedger> TYPE =
            new SavedDataType<>(OukaMod.id("subspace_ledger"), SiloLedger::new, CODEC, null);

    private final Map<BlockPos, Silo> byController = new LinkedHashMap<>();
    /** Shell block -> owning silo, keyed by the packed world position. */
    private final Long2ObjectMap<Silo> byPart = new Long2ObjectOpenHashMap<>();

    public SiloLedger() {}

    private SiloLedger(List<Silo> saved) {
        for (Silo silo : saved) {
            if (!insert(silo)) {
                // A corrupt or hand-edited file must not be able to make two
                // silos share blocks. Keep the ones that are consistent and say
                // what was dropped.
                OukaMod.LOGGER.warn("OUKA subspace ledger: dropped a saved silo at {} whose parts overlap another",
                        silo.controller());
            }
        }
    }

    public static SiloLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The silo this block is a part of, or {@code null}. */
    public Silo at(BlockPos pos) {
        return byPart.get(pos.asLong());
    }

    public Silo byController(BlockPos controller) {
        return byController.get(controller);
    }

    public Collection<Silo> silos() {
        return Collections.unmodifiableCollection(byController.values());
    }

    /**
     * Register a formed silo. Refuses when any of its shell blocks is already
     * claimed by another silo, or its controller is already registered.
     *
     * @return {@code false} without changing anything, on an overlap
     */
    public boolean add(Silo silo) {
        if (!insert(silo)) return false;
        setDirty();
        return true;
    }

    /**
     * Unregister the silo at {@code controller}. Returns what was removed, or
     * {@code null}.
     */
    public Silo remove(BlockPos controller) {
        Silo silo = byController.remove(controller);
        if (silo == null) return null;
        for (BlockPos part : SiloGeometry.shellPositions(silo.bottomCentre())) {
            // Two-argument remove clears a cell only while it still maps to this silo.
            byPart.remove(part.asLong(), silo);
        }
        setDirty();
        return silo;
    }

    private boolean insert(Silo silo) {
        // Check every cell before writing so an overlap is refused whole rather
        // than leaving the silo half-claimed.
        List<BlockPos> parts = SiloGeometry.shellPositions(silo.bottomCentre());
        for (BlockPos part : parts) {
            // Every cell is checked before any write, so a refusal leaves both maps untouched.
            if (byPart.containsKey(part.asLong())) return false;
        }
        // The controller check also runs before the writes, keeping the refusal complete.
        if (byController.containsKey(silo.controller())) return false;
        for (BlockPos part : parts) {
            byPart.put(part.asLong(), silo);
        }
        byController.put(silo.controller(), silo);
        return true;
    }

    public int size() {
        return byController.size();
    }

    /** A snapshot, insertion-ordered, for iteration that survives removal. */
    public List<Silo> copy() {
        return new ArrayList<>(byController.values());
    }
}
