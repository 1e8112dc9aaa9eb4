package com.ralvivio.v1.industry.accelerator;

/** Where an accelerator stands, as shown to the player in words. */
public enum AcceleratorState {
    /**
     * Ordinals travel through DATA_STATE, so reordering or inserting constants changes what the
     * client shows.
     */
    BOOSTING("ouka.tachyon_accelerator.state.boosting"),

    NO_MACHINE("ouka.tachyon_accelerator.state.no_machine"),

    SHARED("ouka.tachyon_accelerator.state.shared"),

    UNPOWERED("ouka.tachyon_accelerator.state.unpowered");

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final AcceleratorState[] VALUES = values();

    private final String key;

    AcceleratorState(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /** By ordinal, reading anything out of range as {@link #NO_MACHINE}. */
    public static AcceleratorState byId(int id) {
        // A negative or too-large id falls back to NO_MACHINE instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NO_MACHINE;
    }
}
