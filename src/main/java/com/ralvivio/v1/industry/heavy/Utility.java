package com.ralvivio.v1.industry.heavy;

import org.jspecify.annotations.Nullable;

/** The utilities a heavy machine can need, each represented by one bit of a
 * requirement mask. */
public enum Utility {

    /**
     * The order of the constants sets each bit through ordinal, so reordering them changes saved
     * or compared masks.
     */
    VACUUM("vacuum", "ouka.heavy.utility.vacuum"),
    AIR("air", "ouka.heavy.utility.air"),
    COOLANT("coolant", "ouka.heavy.utility.coolant"),
    CLEAN("clean", "ouka.heavy.utility.clean");

    /** Mask with no demands. */
    public static final int NONE = 0;
    /** Mask with every utility. */
    public static final int ALL = (1 << 4) - 1;

    /** Shared, not cloned, so lookups do not allocate. */
    private static final Utility[] VALUES = values();

    private final String id;
    private final String key;

    Utility(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public String id() {
        return id;
    }

    public String key() {
        return key;
    }

    public int bit() {
        return 1 << ordinal();
    }

    public static @Nullable Utility byId(String id) {
        for (Utility utility : VALUES) {
            if (utility.id.equals(id)) {
                return utility;
            }
        }
        return null;
    }

    public static @Nullable Utility byBit(int bit) {
        // Zero and any value with more than one bit set are rejected, so only a single utility can
        // be looked up.
        if (Integer.bitCount(bit) != 1) {
            return null;
        }
        int index = Integer.numberOfTrailingZeros(bit);
        // A single bit beyond the last constant, such as 1 << 4, returns null instead of indexing
        // out of bounds.
        return index < VALUES.length ? VALUES[index] : null;
    }

    public static int maskOf(Utility... utilities) {
        // With no arguments the result is NONE, and repeated arguments set the same bit again.
        int mask = 0;
        for (Utility utility : utilities) {
            mask |= utility.bit();
        }
        return mask;
    }
}
