package com.ralvivio.v1.industry.solar;

/**
 * Something heliostat mirrors aim at: it exposes where its receiver sits in the world.
 */
public interface MirrorReceiver {
    /** The receiver's centre, in world coordinates. */
    double[] receiverCentre();
}
