/** Stand-in for Minecraft's ChunkAccess (not the real class): a chunk's position and block reads. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;

/**
 * Base of chunks.
 */
public abstract class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;

    protected ChunkAccess(ChunkPos pos) {
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public boolean isInside(BlockPos p) {
        return p.getX() >> 4 == pos.x && p.getZ() >> 4 == pos.z;
    }
}
