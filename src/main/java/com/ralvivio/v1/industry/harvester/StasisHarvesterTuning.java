package com.ralvivio.v1.industry.harvester;

/**
 * The harvester's tuning numbers.
 */
public final class StasisHarvesterTuning {
    /**
     * Not referenced in this class.
     */
    public static final long DRAW = 15_000L;

    public static final int FIELD_WIDTH_MIN = 3;
    public static final int FIELD_WIDTH_MAX = 9;
    /**
     * The default is the widest field, and the value 9 is already odd.
     */
    public static final int FIELD_WIDTH_DEFAULT = FIELD_WIDTH_MAX;
    public static final int FIELD_HEIGHT = 5;
    public static final int FIELD_DEPTH = 9;

    /** The cap on held mobs. */
    public static final int MAX_HELD = 128;

    public static final int BUFFER_SLOTS = 54;

    /** The cap on banked experience points. */
    public static final long MAX_STORED_XP = 4_000_000L;

    public static final int STASIS_STEPS = 5;

    public static final int WITHER_SHIELD_TICKS = 220;

    private StasisHarvesterTuning() {
    }

    /** Clamped to the allowed range and made odd, so the field has a centre. */
    public static int clampWidth(int width) {
        int w = Math.clamp(width, FIELD_WIDTH_MIN, FIELD_WIDTH_MAX);
        // An even width drops by one, so 4 becomes 3 and 8 becomes 7; the minimum and maximum are
        // odd, so the result stays within range.
        return (w & 1) == 0 ? w - 1 : w;
    }
}
