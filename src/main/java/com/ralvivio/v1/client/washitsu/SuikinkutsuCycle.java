package com.ralvivio.v1.client.washitsu;

/**
 * The pure schedule of the suikinkutsu drips: when each plate drops, and at what pitch. Client-side
 * and deterministic over {@code (blockPos, eventIndex)}.
 */
public final class SuikinkutsuCycle {
    /**
     * First drop, in game ticks after a plate is found watered.
     */
    public static final int FIRST_MIN_TICKS = 20;
    public static final int FIRST_MAX_TICKS = 100;
    /**
     * Gap after each drop, in game ticks.
     */
    public static final int GAP_MIN_TICKS = 60;
    public static final int GAP_MAX_TICKS = 180;
    /**
     * Drops farther than this are not played, though they are still counted.
     */
    public static final double HEAR_BLOCKS = 12.0;
    /**
     * Game ticks between reads of a plate's watering.
     */
    public static final int WATER_CHECK_TICKS = 20;
    /**
     * Beyond this the client forgets the plate; a later sighting adds it again.
     */
    public static final double FORGET_BLOCKS = 48.0;
    /**
     * Pitch: base, and the span above it.
     */
    public static final float PITCH_BASE = 0.94f;
    public static final float PITCH_SPAN = 0.12f;

    private SuikinkutsuCycle() {
    }

    /**
     * The delay from a plate turning wet to its first drop.
     */
    public static int firstDelay(long blockPos) {
        // Event index −1 is reserved for the first delay, so its draw never collides with a drop
        // index of 0 or more.
        return ClientCycles.gap(blockPos, -1L, FIRST_MIN_TICKS, FIRST_MAX_TICKS);
    }

    public static int nextDelay(long blockPos, long eventIndex) {
        return ClientCycles.gap(blockPos, eventIndex, GAP_MIN_TICKS, GAP_MAX_TICKS);
    }

    /**
     * The pitch of drop {@code eventIndex} at this plate.
     */
    public static float pitch(long blockPos, long eventIndex) {
        // The result lies in 0.94 to 1.06, as long as unit returns a value in [0, 1].
        return PITCH_BASE + PITCH_SPAN * (float) ClientCycles.unit(blockPos, eventIndex);
    }

    /**
     * Whether a plate with this schedule rings now.
     */
    public static boolean due(long gameTick, long nextAt) {
        // Uses >= rather than ==, so a plate whose tick was missed while paused drops on the next
        // tick.
        return gameTick >= nextAt;
    }

    /**
     * Whether a drop at this squared distance is heard.
     */
    public static boolean heard(double distanceSq) {
        // Squared distances are compared to avoid a square root: 12 blocks becomes 144.
        return distanceSq <= HEAR_BLOCKS * HEAR_BLOCKS;
    }
}
