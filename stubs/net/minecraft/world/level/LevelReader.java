/** Stand-in for Minecraft's LevelReader (not the real class): read access to a level. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Reads blocks, chunks, height and biomes.
 */
public interface LevelReader extends BlockAndLightGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    /**
     * Every chunk counts as loaded here, unlike the game, which reports only loaded chunks.
     */
    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    default boolean hasChunksAt(int x0, int y0, int z0, int x1, int y1, int z1) {
        return true;
    }

    default boolean isLoaded(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default int getSeaLevel() {
        return 63;
    }

    /** Y of the first free block above the highest block that the heightmap counts. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** True when nothing that blocks light stands above the position. */
    default boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y <= getMaxY(); y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).canOcclude()) {
                return false;
            }
        }
        return true;
    }

    Holder<Biome> getBiome(BlockPos pos);
}
