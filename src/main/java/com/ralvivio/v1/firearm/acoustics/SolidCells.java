package com.ralvivio.v1.firearm.acoustics;

/**
 * Occupancy, by integer cell, as read by {@link AcousticProbe}.
 */
public interface SolidCells {
    /** Is this chunk loaded? */
    boolean loaded(int chunkX, int chunkZ);

    /** Is this cell a wall? */
    boolean solid(int x, int y, int z);
}
