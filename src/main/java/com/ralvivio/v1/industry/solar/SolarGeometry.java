package com.ralvivio.v1.industry.solar;

/// Model-space dimensions of the solar tower, in pixels.
public final class SolarGeometry {
    /// Pixels per block.
    public static final double PX = 16.0;
    /// Height of the receiver's centre.
    public static final double RECEIVER_Y = 118.0;
    /// Radius of the receiver.
    public static final double RECEIVER_R = 13.0;
    /// Height of a heliostat's mirror centre.
    public static final double MIRROR_Y = 22.0;
    /// Half the side of a heliostat's mirror.
    public static final double MIRROR_HALF = 5.4;
    /// Position of the gauge face.
    public static final double GAUGE_X = -12.0;
    public static final double GAUGE_Y = 12.0;
    public static final double GAUGE_Z = -23.72;
    /// Needle angle at empty, in degrees.
    public static final double GAUGE_REST = -120.0;
    /// Needle travel from empty to full, in degrees.
    public static final double GAUGE_SWEEP = 240.0;

    /**
     * This class holds constants only and is never instantiated.
     */
    private SolarGeometry() {
    }

    /// The gauge needle's turn, clamped to the stroke: a full tank never turns it past [#GAUGE_SWEEP].
    public static double gaugeDegrees(double fill) {
        // Fill runs 0..1 across the 240-degree sweep. For example, 0.5 gives -120 + 120 = 0
        // degrees, straight up.
        return GAUGE_REST + GAUGE_SWEEP * Math.clamp(fill, 0, 1);
    }
}
