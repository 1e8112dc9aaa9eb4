/*
 * Names four movement events, each with a string key, and finds one either by ordinal from a
 * cached values array or by scanning for its key.
 */
package com.ralvivio.v1.oke.spring;

/**
 * Movement events: sprint start and stop, jump, and landing.
 */
public enum SpringHook {
    SPRINT_START("sprint_start"),
    SPRINT_STOP("sprint_stop"),
    JUMP("jump"),
    LAND("land");

    private static final SpringHook[] ALL = values();

    /** The number of hooks. */
    public static final int COUNT = ALL.length;

    private final String key;

    SpringHook(String key) {
        this.key = key;
    }

    public String key() { return key; }

    public static SpringHook byOrdinal(int ordinal) { return ALL[ordinal]; }

    /**
     * A null or unknown key yields null rather than an exception.
     */
    public static SpringHook byKey(String key) {
        for (SpringHook h : ALL) {
            if (h.key.equals(key)) return h;
        }
        return null;
    }
}
