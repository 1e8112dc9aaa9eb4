package com.ralvivio.v1.limitless.domain;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * Saved record of the blocks each domain displaced and the victims it holds, so the world can be
 * put back after a restart.
 * <p>
 * Snapshots are values: every change stores a whole replacement {@link Snapshot}.
 */
public final class DomainSnapshots extends SavedData {

    /** One saved block: its position, state and optional block entity data. */
    public record Cell(BlockPos pos, BlockState state, Optional<CompoundTag> tag) {
        public static final Codec<Cell> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Cell::pos),
                BlockState.CODEC.fieldOf("state").forGetter(Cell::state),
                CompoundTag.CODEC.lenientOptionalFieldOf("tag").forGetter(Cell::tag)
        ).apply(i, Cell::new));
    }

    /**
     * A victim's position, rotation and flight abilities from before the domain took them.
     */
    public record VictimState(
            UUID id,
            double x, double y, double z,
            float yaw, float pitch,
            boolean priorFlying,
            boolean priorMayfly
    ) {
        public static final Codec<VictimState> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(VictimState::id),
                Codec.DOUBLE.fieldOf("x").forGetter(VictimState::x),
                Codec.DOUBLE.fieldOf("y").forGetter(VictimState::y),
                Codec.DOUBLE.fieldOf("z").forGetter(VictimState::z),
                Codec.FLOAT.fieldOf("yaw").forGetter(VictimState::yaw),
                Codec.FLOAT.fieldOf("pitch").forGetter(VictimState::pitch),
                Codec.BOOL.fieldOf("flying").forGetter(VictimState::priorFlying),
                Codec.BOOL.fieldOf("mayfly").forGetter(VictimState::priorMayfly)
        ).apply(i, VictimState::new));
    }

    public record Snapshot(
            UUID id,
            UUID owner,
            BlockPos origin,
            long startTick,
            int lifetimeTicks,
            List<Cell> cells,
            List<VictimState> victims
    ) {
        public static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(Snapshot::id),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Snapshot::owner),
                BlockPos.CODEC.fieldOf("origin").forGetter(Snapshot::origin),
                Codec.LONG.fieldOf("start").forGetter(Snapshot::startTick),
                Codec.INT.fieldOf("lifetime").forGetter(Snapshot::lifetimeTicks),
                Cell.CODEC.listOf().fieldOf("cells").forGetter(Snapshot::cells),
                VictimState.CODEC.listOf().optionalFieldOf("victims", List.of())
                        .forGetter(Snapshot::victims)
        ).apply(i, Snapshot::new));
    }

    /**
     * Stored as a list of compound tags, each snapshot decoded on its own, so one bad entry does not
     * lose the rest. An entry that fails to decode is kept as its raw tag and written back unchanged.
     */
    public static final Codec<DomainSnapshots> CODEC =
            CompoundTag.CODEC.listOf().xmap(DomainSnapshots::fromTags, DomainSnapshots::toTags);

    public static final SavedDataType<DomainSnapshots> TYPE = new SavedDataType<>(
            OukaMod.id("domains"),
            DomainSnapshots::new,
            CODEC,
            null
    );

    private final Map<UUID, Snapshot> snapshots = new LinkedHashMap<>();

    /**
     * Entries that failed to decode, held as the tags they arrived as and written back on save.
     * They are copied on the way in and out.
     */
    private final List<CompoundTag> undecodable = new ArrayList<>();

    /**
     * Entries are keyed by snapshot id, so a later tag with the same id replaces an earlier one.
     */
    private static DomainSnapshots fromTags(List<CompoundTag> tags) {
        DomainSnapshots loaded = new DomainSnapshots();
        for (CompoundTag tag : tags) {
            DataResult<Snapshot> result = Snapshot.CODEC.parse(NbtOps.INSTANCE, tag);
            Optional<Snapshot> decoded = result.result();
            if (decoded.isPresent()) {
                loaded.snapshots.put(decoded.get().id(), decoded.get());
            } else {
                // Keep the raw entry so it is written back on the next save.
                loaded.undecodable.add(tag.copy());
                OukaMod.LOGGER.error(
                        "OUKA Limitless: a domain snapshot could not be decoded, so its blocks are left alone "
                                + "and the entry is kept on disk: {}",
                        result.error().map(DataResult.Error::message).orElse("unknown error")
                );
            }
        }
        return loaded;
    }

    private static List<CompoundTag> toTags(DomainSnapshots saved) {
        List<CompoundTag> out = new ArrayList<>();
        for (Snapshot snapshot : saved.snapshots.values()) {
            Optional<Tag> encoded = Snapshot.CODEC.encodeStart(NbtOps.INSTANCE, snapshot).result();
            // A snapshot that fails to encode is logged and left out of this save only; it stays
            // in memory and is tried again on the next save.
            if (encoded.isPresent() && encoded.get() instanceof CompoundTag tag) {
                out.add(tag);
            } else {
                OukaMod.LOGGER.error(
                        "OUKA Limitless: a domain snapshot {} could not be encoded for the disk", snapshot.id()
                );
            }
        }
        // Undecodable entries are written after the decoded ones, so their relative order is kept
        // but not their original position.
        for (CompoundTag tag : saved.undecodable) {
            out.add(tag.copy());
        }
        return out;
    }

    public DomainSnapshots() {
    }

    public static DomainSnapshots get(ServerLevel level) {
        // Created empty through the no-argument constructor when the level has no saved data yet.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public Collection<Snapshot> all() {
        // Returns a copy, so callers may iterate while snapshots are put or removed.
        return List.copyOf(snapshots.values());
    }

    public Optional<Snapshot> find(UUID domain) {
        return Optional.ofNullable(snapshots.get(domain));
    }

    public boolean contains(UUID domain) {
        return snapshots.containsKey(domain);
    }

    public int undecodableCount() {
        return undecodable.size();
    }

    public void put(Snapshot snapshot) {
        snapshots.put(snapshot.id(), snapshot);
        this.setDirty();
    }

    /** Record one victim, replacing any earlier entry for them. Latest capture wins. */
    public void recordVictim(UUID domain, VictimState victim) {
        Snapshot snapshot = snapshots.get(domain);
        if (snapshot == null) return;
        // The list is rebuilt and the record replaced whole, keeping Snapshot a value; an unknown
        // domain id is ignored without marking the data dirty.
        List<VictimState> victims = new ArrayList<>(snapshot.victims());
        victims.removeIf(v -> v.id().equals(victim.id()));
        victims.add(victim);
        snapshots.put(domain, new Snapshot(
                snapshot.id(), snapshot.owner(), snapshot.origin(), snapshot.startTick(),
                snapshot.lifetimeTicks(), snapshot.cells(), List.copyOf(victims)
        ));
        this.setDirty();
    }

    public void remove(UUID domain) {
        // Marks dirty only when an entry was actually removed.
        if (snapshots.remove(domain) != null) this.setDirty();
    }

    // ==================== restore ====================

    /**
     * Put the saved blocks back, reloading each one's saved block entity data.
     */
    public static void restore(ServerLevel level, Collection<Cell> cells) {
        for (Cell cell : cells) {
            BlockPos pos = cell.pos();
            // Drop whatever block entity stands there before placing the saved state.
            level.removeBlockEntity(pos);
            level.setBlock(pos, cell.state(), Block.UPDATE_ALL);
            // Block entity data loads only after setBlock has created a fresh entity; a state with
            // no block entity skips the tag.
            if (cell.tag().isPresent()) {
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) {
                    // A copy of the tag is loaded, so the saved Cell stays unchanged if it is
                    // restored again.
                    be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), cell.tag().get().copy()));
                }
            }
        }
    }

    /** Clear the barrier blocks from the shell and floor, leaving every other block for the restore. */
    public static void removeBarrier(ServerLevel level, BlockPos origin) {
        // Positions are checked one by one, so blocks in the shell or floor that are not the
        // barrier stay in place.
        for (int[] d : DomainGeometry.SHELL) clearIfBarrier(level, origin.offset(d[0], d[1], d[2]));
        for (int[] d : DomainGeometry.FLOOR) clearIfBarrier(level, origin.offset(d[0], d[1], d[2]));
    }

    private static void clearIfBarrier(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).is(OukaBlocks.DOMAIN_BARRIER)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
