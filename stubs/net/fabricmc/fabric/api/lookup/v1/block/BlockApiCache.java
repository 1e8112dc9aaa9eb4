/** Stand-in for Fabric's block API cache (not the real class): a lookup bound to one level and position. */
package net.fabricmc.fabric.api.lookup.v1.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Fabric's block API cache (not the real class): a lookup bound to one level and position. It asks the
 * lookup afresh on every query, so it always reflects the blocks there now.
 */
public final class BlockApiCache<A, C> {
    private final BlockApiLookup<A, C> lookup;
    private final ServerLevel level;
    private final BlockPos pos;

    private BlockApiCache(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        this.lookup = lookup;
        this.level = level;
        this.pos = pos.immutable();
    }

    /** A cache for the lookup at the position. */
    public static <A, C> BlockApiCache<A, C> create(BlockApiLookup<A, C> lookup, ServerLevel level, BlockPos pos) {
        return new BlockApiCache<>(lookup, level, pos);
    }

    /** The API at the position for the context, or null. */
    public A find(C context) {
        return lookup.find(level, pos, context);
    }

    /** The level the cache is bound to. */
    public ServerLevel getLevel() {
        return level;
    }
}
