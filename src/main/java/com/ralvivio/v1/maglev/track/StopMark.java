/*
 * Converts a stop mark's arc position into the head car's stopping arc position and gives the
 * clearance each line end needs, all from ConsistGeometry's spans for a car count.
 */
package com.ralvivio.v1.maglev.track;

import com.ralvivio.v1.maglev.motion.ConsistGeometry;

/**
 * 停车标与车头停车位置的换算。
 */
public final class StopMark {

    private StopMark() {}

    /** 标在 {@code coilS} 上时车头的停车弧长: {@code coilS + 半长}。 */
    public static double headStop(double coilS, int cars) { return coilS + ConsistGeometry.halfSpan(cars); }

    /** 线起点一侧需留出的长度。 */
    public static double startInset(int cars) { return ConsistGeometry.minHeadS(cars) - ConsistGeometry.halfSpan(cars); }

    /** 线终点一侧需留出的长度。 */
    public static double endInset(int cars) { return 19.0 + ConsistGeometry.halfSpan(cars); }

    /** 车头停车弧长是否落在这条线允许的范围内。 */
    public static boolean fits(double standS, int cars, double lineLength) {
        // Both bounds are inclusive, and the upper one depends only on the line length.
        return standS >= ConsistGeometry.minHeadS(cars) && standS <= ConsistGeometry.maxHeadS(lineLength);
    }
}
