package com.ralvivio.v1.sorcery.blades;

/**
 * The eight blade shapes the phantoms rotate through. The class is sent over
 * the wire as its ordinal in one byte, so the order of the constants matters.
 */
public enum BladeClass {
    TACHI,
    UCHIGATANA,
    NODACHI,
    NAGINATA,
    YARI,
    TANTO,
    KODACHI,
    TSURUGI;

    public static final int COUNT = 8;

    public static final BladeClass[] VALUES = values();

    public static BladeClass of(int index) {
        // The mask keeps any int, negative included, inside 0..7; it works only because COUNT is a
        // power of two and matches the number of constants.
        return VALUES[index & (COUNT - 1)];
    }
}
