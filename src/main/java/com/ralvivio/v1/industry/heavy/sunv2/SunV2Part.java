package com.ralvivio.v1.industry.heavy.sunv2;

/**
 * A sun V2 shell block that tells the matcher which part it is; the part belongs to the block, not to its
 * placement.
 */
public interface SunV2Part {

    /**
     * Fixed per block type, so it never depends on block state.
     */
    SunV2Geometry.Part part();
}
