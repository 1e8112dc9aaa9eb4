package com.ralvivio.v1.maglev.cabin;

import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.motion.CarPose;

/**
 * Rules for moving a player across the coupling seam between two cars.
 */
public final class SeamRule {
    private SeamRule() {}

    /**
     * Desired car index delta for a player at {@code localZ}: +1 past the rear
     * seam (z < -12.8) when hasRear, -1 past the front seam (z > 12.8) when
     * hasFront, else 0.
     */
    public static int handOver(double localZ, boolean hasFront, boolean hasRear) {
        // The front check comes first, so when both flags are set it wins; 12.8 matches the end of
        // the gangway duct, and a point exactly on it stays in the current car.
        if (hasFront && localZ > RyuseiLimits.SEAM_OUT) return -1;
        if (hasRear && localZ < -RyuseiLimits.SEAM_OUT) return 1;
        return 0;
    }

    /**
     * Re-expresses a local point of {@code from} in the local frame of
     * {@code to}, going through world coordinates. Output packs
     * (localX, localY, localZ) into {@code out3}.
     */
    public static void reexpress(CarPose from, CarPose to, double lx, double ly, double lz,
                                 double[] out3) {
        // Both poses must describe the same instant, or the point shifts by however far the cars
        // moved in between.
        double wx = from.worldX(lx, ly, lz);
        double wy = from.worldY(lx, ly, lz);
        double wz = from.worldZ(lx, ly, lz);
        out3[0] = to.localX(wx, wy, wz);
        out3[1] = to.localY(wx, wy, wz);
        out3[2] = to.localZ(wx, wy, wz);
    }
}
