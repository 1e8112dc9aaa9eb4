package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * Where the cars of a consist sit along the arc: cars are 25 blocks apart,
 * coach 0 is at the head coordinate {@code headS}, and coach {@code cars-1}
 * is the rearmost.
 */
public final class ConsistGeometry {
    private ConsistGeometry() {}

    /** Coach {@code index}'s arc coordinate. */
    public static double carS(double headS, int index) { return headS - index * RyuseiLimits.CAR_PITCH; }

    /** Half the distance from the first to the last car's coordinate. */
    public static double halfSpan(int cars) { return (cars - 1) * RyuseiLimits.CAR_PITCH * 0.5; }

    /**
     * The consist's outer end: beyond the head car for {@code direction >= 0},
     * behind the last car otherwise.
     */
    public static double leadingEnd(double headS, int cars, int direction) {
        // The front end is 15 blocks ahead of the head car. The rear end is 14 blocks behind the
        // last car. Example: 3 cars with headS 100 give a front end at 115 and a rear end at 36.
        return direction >= 0
                ? headS + 12.0 + RyuseiLimits.NOSE_OVERHANG
                : headS - (cars - 1) * RyuseiLimits.CAR_PITCH
                        - 12.0
                        - RyuseiLimits.TAIL_OVERHANG;
    }

    /** Smallest headS that keeps the rear end plus a margin at or above s=0. */
    public static double minHeadS(int cars) {
        // The rear offset from the head car plus a 4-block margin. Example: 3 cars give 50 + 14 +
        // 4 = 68.
        return (cars - 1) * RyuseiLimits.CAR_PITCH + 12.0
                + RyuseiLimits.TAIL_OVERHANG
                + RyuseiLimits.END_MARGIN;
    }

    /** Largest headS that keeps the front end plus a margin at or below s=length. */
    public static double maxHeadS(double length) {
        // The 15-block front offset plus a 4-block margin.
        return length - 12.0 - RyuseiLimits.NOSE_OVERHANG - RyuseiLimits.END_MARGIN;
    }
}
