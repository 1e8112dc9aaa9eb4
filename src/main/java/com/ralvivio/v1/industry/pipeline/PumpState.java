package com.ralvivio.v1.industry.pipeline;

/**
 * The pump's current state, each with its translation key.
 */
public enum PumpState {
    PUMPING("ouka.cryo_fluid_pump.state.pumping"),
    NO_SOURCE("ouka.cryo_fluid_pump.state.no_source"),
    NO_SINK("ouka.cryo_fluid_pump.state.no_sink"),
    FULL("ouka.cryo_fluid_pump.state.full"),
    UNPOWERED("ouka.cryo_fluid_pump.state.unpowered");

    /**
     * values() copies the array on every call, so one shared copy serves byId; ids are the
     * declaration order, so reordering constants changes what a stored id means.
     */
    private static final PumpState[] VALUES = values();

    private final String key;

    PumpState(String key) {
        this.key = key;
    }

    /** The translation key for this state. */
    public String key() {
        return key;
    }

    /**
     * The state with the given id, {@link #NO_SOURCE} for anything outside the range.
     */
    public static PumpState byId(int id) {
        // A negative or too-large id falls back to NO_SOURCE instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NO_SOURCE;
    }
}
