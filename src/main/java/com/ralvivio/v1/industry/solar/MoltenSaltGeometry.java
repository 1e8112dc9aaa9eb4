package com.ralvivio.v1.industry.solar;

/**
 * Fixed measurements of the molten-salt tower model.
 */
public final class MoltenSaltGeometry {
    /** Model units per block: a block face is 16 of the model's own coordinates. */
    public static final double PX = 16;

    /** Receiver centre height, in model units. */
    public static final double RECEIVER_Y = 280;
    /** Tracking mirror centre height, in model units. */
    public static final double TRACKING_MIRROR_Y = 40;

    /** Tank footprint centre, in model units. */
    public static final double TANK_X = 28;
    /**
     * With PX of 16, TANK_X of 28 units is 1.75 blocks and RECEIVER_Y of 280 is 17.5 blocks; the
     * tank has no Z offset.
     */
    public static final double TANK_Z = 0;

    private MoltenSaltGeometry() {}
}
