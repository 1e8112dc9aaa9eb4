/** Stand-in for Minecraft's LevelChunk (not the real class): a view of one 16x16 column of a level. */
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * One chunk column: reads go to the level's maps.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Reads through the level here; Minecraft's LevelChunk reads its own sections.
        return level.getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The block entities in this chunk by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.blockEntitiesInChunk(getPos());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LevelChunk c && c.level == level && c.getPos().equals(getPos());
    }

    @Override
    public int hashCode() {
        return getPos().hashCode() * 31 + System.identityHashCode(level);
    }
}
