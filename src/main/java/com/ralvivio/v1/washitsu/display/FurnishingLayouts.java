package com.ralvivio.v1.washitsu.display;

/**
 * The authored slot-pose sets of the display furnishings. Coordinates are given in pixels
 * (0..16 across the block) and converted to block units by {@link #px}.
 */
public final class FurnishingLayouts {

    private FurnishingLayouts() {}

    /** Shorthand pixel→block pose. */
    private static SlotPose px(double x, double y, double z, float xDeg, float yDeg, float zDeg, float scale) {
        // For example, y 9.16 px becomes about 0.5725 block units. The rotation and the scale are
        // passed through unchanged.
        return new SlotPose((float) (x / 16.0), (float) (y / 16.0), (float) (z / 16.0), xDeg, yDeg, zDeg, scale);
    }

    /** Lift in pixels of an item lying flat above the surface it rests on. */
    public static final double FLAT_LIFT_PX = 0.16;

    /** Tilt in degrees of an item resting at a slant. */
    public static final float REST_TILT_DEG = 67.5f;

    /** Raden bundai: two items lying flat side by side on the tabletop. */
    public static final DisplayLayout RADEN_BUNDAI = DisplayLayout.of(
            new SlotPose[] { px(5, 9.16, 8, 90, 0, 0, 0.30f), px(11, 9.16, 8, 90, 0, 0, 0.30f) });

    /** Chigai-dana: three upright items, one per shelf height. */
    public static final DisplayLayout CHIGAI_DANA = DisplayLayout.of(
            new SlotPose[] { px(5, 12, 12, 0, 0, 0, 0.25f), px(12, 8, 12, 0, 0, 0, 0.25f),
                    px(4.5, 4, 12, 0, 0, 0, 0.25f) });

    /** Karin plank stand: a single upright item at the center. */
    public static final DisplayLayout KARIN_PLANK_STAND = DisplayLayout.of(
            new SlotPose[] { px(8, 13, 8, 0, 0, 0, 0.375f) });

    /** Kendai lectern: a single book resting tilted on the desk. */
    public static final DisplayLayout KENDAI_LECTERN = DisplayLayout.of(
            new SlotPose[] { px(8, 8.5, 7.8, 67.5f, 0, 0, 0.5f) });
}
