package com.ralvivio.v1.sovereign;

/**
 * The Sovereign's phases and the legal transitions between them.
 */
public enum SovereignState {
    DORMANT,
    AWAKENING,
    COMBAT,
    CLEAVE,
    STUCK,
    SWEEP;

    /**
     * Cached once so byOrdinal does not clone the array that values() returns on every call.
     */
    private static final SovereignState[] VALUES = values();

    /** Looks a phase up by ordinal; out-of-range values fall back to {@link #DORMANT}. */
    public static SovereignState byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : DORMANT;
    }

    /** True when the encounter may move from {@code from} to {@code to}. */
    public static boolean legal(SovereignState from, SovereignState to) {
        // The switch is exhaustive with no default, so adding a phase fails to compile until its
        // transitions are listed here.
        return switch (from) {
            case DORMANT -> to == AWAKENING;
            case AWAKENING -> to == COMBAT;
            case COMBAT -> to == CLEAVE || to == SWEEP;
            case CLEAVE -> to == STUCK;
            case STUCK -> to == SWEEP;
            case SWEEP -> to == COMBAT;
        };
    }
}
