package com.ralvivio.v1.oke.spring;

/**
 * The spring channels, each with a lookup key, whether it takes input, and a peak limit.
 */
public enum SpringChannel {
    /**
     * Kick back has a far smaller peak limit than the angular channels.
     */
    KICK_BACK("kick_back", false, 0.5),
    BARREL_RISE("barrel_rise", false, 45.0),
    YAW_JITTER("yaw_jitter", false, 45.0),
    ROLL("roll", false, 45.0),
    SWAY_X("sway_x", true, 45.0),
    SWAY_Y("sway_y", true, 45.0),
    CAMERA_PITCH("camera_pitch", false, 45.0),
    CAMERA_YAW("camera_yaw", false, 45.0);

    /**
     * Cached once, since values() returns a new array on every call.
     */
    private static final SpringChannel[] ALL = values();

    /** The number of channels. */
    public static final int COUNT = ALL.length;

    private final String key;
    private final boolean input;
    private final double maxPeak;

    SpringChannel(String key, boolean input, double maxPeak) {
        this.key = key;
        this.input = input;
        this.maxPeak = maxPeak;
    }

    /** The channel's lookup key. */
    public String key() { return key; }

    /** Whether this channel takes input. */
    public boolean acceptsInput() { return input; }

    /** The channel's peak limit. */
    public double maxPeak() { return maxPeak; }

    /**
     * Throws ArrayIndexOutOfBoundsException for an ordinal outside 0 to COUNT - 1.
     */
    public static SpringChannel byOrdinal(int ordinal) { return ALL[ordinal]; }

    /**
     * Linear scan over the channels; returns null for an unknown key and throws for a null key.
     */
    public static SpringChannel byKey(String key) {
        for (SpringChannel c : ALL) {
            if (c.key.equals(key)) return c;
        }
        return null;
    }
}
