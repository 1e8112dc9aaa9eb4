package com.ralvivio.v1.industry.transfer;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiCache;
import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jspecify.annotations.Nullable;

/** A sided storage lookup at one block position, backed by a cached BlockApiCache. */
public final class StorageFace<T> {
    private final BlockApiLookup<Storage<T>, Direction> lookup;
    private final BlockPos pos;
    private final Direction side;
    private @Nullable BlockApiCache<Storage<T>, Direction> cache;

    public StorageFace(BlockApiLookup<Storage<T>, Direction> lookup, BlockPos pos, Direction side) {
        this.lookup = lookup;
        // Stored as an immutable copy so a caller's mutable position cannot shift this face.
        this.pos = pos.immutable();
        this.side = side;
    }

    public BlockPos pos() {
        return pos;
    }

    public Direction side() {
        return side;
    }

    /** Whether this face is at the given position and side. */
    public boolean is(BlockPos pos, Direction side) {
        return this.pos.equals(pos) && this.side == side;
    }

    /** The position is loaded and, for remote access, also ticking. */
    public static boolean reachable(ServerLevel level, BlockPos pos, boolean remote) {
        // Local access needs only a loaded position; remote access also needs block ticking there.
        return level.isLoaded(pos) && (!remote || level.shouldTickBlocksAt(pos));
    }

    /**
     * Whether two storages share an underlying container, looking into combined storages whose
     * parts are not single slots.
     */
    public static boolean sameContainer(@Nullable Storage<?> a, @Nullable Storage<?> b) {
        // Null never shares a container, not even with another null.
        if (a == null || b == null) return false;
        if (a == b) return true;
        // Containers compare by identity. A combined storage of several containers overlaps any
        // storage equal to one of its parts.
        int na = containerCount(a), nb = containerCount(b);
        for (int i = 0; i < na; i++) {
            var x = container(a, i);
            for (int j = 0; j < nb; j++) {
                if (x == container(b, j)) return true;
            }
        }
        return false;
    }

    /**
     * Only the first part is inspected. A combined storage of single slots, or an empty one,
     * counts as one container.
     */
    private static boolean combinedParts(Storage<?> storage) {
        return storage instanceof CombinedStorage<?, ?> combined
                && !combined.parts.isEmpty() && !(combined.parts.get(0) instanceof SingleSlotStorage);
    }

    @SuppressWarnings("rawtypes")
    private static int containerCount(Storage<?> storage) {
        return combinedParts(storage) ? ((CombinedStorage) storage).parts.size() : 1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Storage<?> container(Storage<?> storage, int i) {
        return combinedParts(storage) ? (Storage) ((CombinedStorage) storage).parts.get(i) : storage;
    }

    /** The storage at this face, or null when the position is not reachable. */
    public @Nullable Storage<T> find(ServerLevel level, boolean remote) {
        // Checked before the cache so unreachable positions never create one.
        if (!reachable(level, pos, remote)) return null;
        var current = cache;
        // Created lazily, and rebuilt when the face is queried from a different level than the
        // cached one.
        if (current == null || current.getLevel() != level) {
            current = BlockApiCache.create(lookup, level, pos);
            cache = current;
        }
        return current.find(side);
    }
}
