package com.ralvivio.v1.industry.press;

/**
 * The cold isostatic press's shared geometry.
 */
public final class IsostaticGeometry {

    /** The ram's stroke, in pixels. */
    public static final float STROKE_PX = 7.0f;

    /** The anvil's top, in blocks above the block's base. */
    public static final double ANVIL_TOP = 0.4375D;

    /** The stroke valve's forward offset, in blocks. */
    public static final double VALVE_FORWARD = 3.3D / 16.0D;

    /** The valve's sideways offset, in blocks. */
    public static final double VALVE_SIDE = 5.5D / 16.0D;

    /** The valve's height, in blocks. */
    public static final double VALVE_HEIGHT = 1.9125D;

    /**
     * Holds constants only; never instantiated.
     */
    private IsostaticGeometry() {
    }
}
