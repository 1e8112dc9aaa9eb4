package com.ralvivio.v1.washitsu.display;

/**
 * One display slot's authored pose: a position in block units (0..1 across the block), the
 * item's rotation about the three axes in degrees, and a uniform {@code scale}, which must
 * be positive.
 */
public record SlotPose(float x, float y, float z, float xDeg, float yDeg, float zDeg, float scale) {

    public SlotPose {
        // Written as !(scale > 0) so that NaN is rejected as well as zero and negatives.
        if (!(scale > 0)) throw new IllegalArgumentException("scale must be positive: " + scale);
    }
}
