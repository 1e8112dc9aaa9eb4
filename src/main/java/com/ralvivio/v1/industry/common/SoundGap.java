package com.ralvivio.v1.industry.common;

/**
 * Throttle for sound emitters: a sound is due once a minimum gap has passed
 * since it last played.
 */
public final class SoundGap {
    /** The sentinel meaning "this emitter has never played this sound". */
    public static final long NEVER = Long.MIN_VALUE;

    private SoundGap() {}

    /**
     * True iff the minimum gap has elapsed since {@code last}, or if
     * {@code last} is {@link #NEVER}.
     */
    public static boolean due(final long last, final long now, final int gap) {
        // Without the NEVER check, now - Long.MIN_VALUE would overflow. With a gap of 10, a sound
        // last played at 100 is due from tick 110.
        return last == NEVER || now - last >= gap;
    }
}
