package com.ralvivio.v1.industry.bioreactor;

/** Where the reactor's parts sit, in model pixels. */
public final class BioReactorGeometry {
    public static final double PX = 16.0;

    /** The outer vat. */
    public static final double VAT_R = 14;

    /** The liquid, inside the vat wall. */
    public static final double LIQUID_R = 12.4;
    /**
     * Height of the liquid bottom above the model origin, in model pixels.
     */
    public static final double LIQUID_FLOOR = 9.2;

    /** The liquid surface at full. */
    public static final double LIQUID_TOP = 38.4;

    /** Blade rotation with a step running. */
    public static final double STIRRER_DEGREES_PER_TICK = 9.0;

    /**
     * Position of the gauge needle pivot, in model pixels.
     */
    public static final double NEEDLE_X = -12;
    public static final double NEEDLE_Y = 5;
    public static final double NEEDLE_Z = -23.72;

    /** The needle angle at rest. */
    public static final double NEEDLE_REST = -120.0;
    /**
     * The needle covers this many degrees from rest to full, so it ends at 120 when progress is 1.
     */
    public static final double NEEDLE_SWEEP = 240.0;

    private BioReactorGeometry() {
    }

    /** Needle rotation for a 0..1 progress, sweeping from the rest angle. */
    public static double needleDegrees(double progress) {
        // Progress is clamped, e.g. 0.5 gives -120 + 120 = 0 degrees, and values past 1 stay at
        // 120.
        return NEEDLE_REST + NEEDLE_SWEEP * Math.clamp(progress, 0.0, 1.0);
    }
}
