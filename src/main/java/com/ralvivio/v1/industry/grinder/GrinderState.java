package com.ralvivio.v1.industry.grinder;

/** The grinder's status, synced to the menu by ordinal. */
public enum GrinderState {
    HOLDING("ouka.kinetic_stasis_grinder.state.holding"),
    READY("ouka.kinetic_stasis_grinder.state.ready"),
    UNPOWERED("ouka.kinetic_stasis_grinder.state.unpowered"),
    FULL("ouka.kinetic_stasis_grinder.state.full");

    /**
     * values() is cloned once here instead of on every sync lookup.
     */
    private static final GrinderState[] VALUES = values();

    private final String key;

    GrinderState(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /** Whether the capture field is active. */
    public boolean fieldUp() {
        // UNPOWERED and FULL both drop the capture field.
        return this == HOLDING || this == READY;
    }

    public static GrinderState byId(int id) {
        // Ordinals are the wire format, so reordering the constants changes what clients decode.
        return id >= 0 && id < VALUES.length ? VALUES[id] : UNPOWERED;
    }
}
