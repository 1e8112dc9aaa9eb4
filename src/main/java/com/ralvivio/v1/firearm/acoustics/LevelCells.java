package com.ralvivio.v1.firearm.acoustics;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * {@link SolidCells} backed by a bound level. One cursor is reused across queries.
 */
public final class LevelCells implements SolidCells {
    /**
     * Mutated on every solid call, so one LevelCells must not be queried from several threads at
     * once.
     */
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private @Nullable Level level;

    public LevelCells bind(Level level) {
        // Returns this so a probe can be run on a freshly bound instance in one expression.
        this.level = level;
        return this;
    }

    /** Unbinds the level; queries then report nothing loaded and nothing solid. */
    public void release() {
        this.level = null;
    }

    @Override
    public boolean loaded(int chunkX, int chunkZ) {
        // Read into a local so a concurrent release between the null check and the call cannot
        // cause a null dereference.
        Level at = level;
        return at != null && at.hasChunk(chunkX, chunkZ);
    }

    @Override
    public boolean solid(int x, int y, int z) {
        Level at = level;
        if (at == null) return false;
        cursor.set(x, y, z);
        BlockState state = at.getBlockState(cursor);
        // A cell is solid when it is not air and has a non-empty collision shape.
        return !state.isAir() && !state.getCollisionShape(at, cursor, CollisionContext.empty()).isEmpty();
    }
}
