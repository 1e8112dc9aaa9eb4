package com.ralvivio.v1.industry.heavy;

/**
 * The state of one process block, shown to the player through its translation
 * key. Exactly one state is held at a time.
 */
public enum HeavyState {
    /** Work in progress. */
    WORKING("ouka.heavy.state.working"),
    /** Idle: nothing matches the loaded inputs. */
    NO_INPUT("ouka.heavy.state.no_input"),
    /** Not enough power to work. */
    UNPOWERED("ouka.heavy.state.unpowered"),
    /** The required {@link ProcessSpec#requires() utility} has no provider. */
    MISSING_UTILITY("ouka.heavy.state.missing_utility"),
    /** Finished outputs could not be moved out. */
    OUTPUT_FULL("ouka.heavy.state.output_full"),
    /** Paused by the player. */
    PAUSED("ouka.heavy.state.paused"),
    /** A provider with no active lease. */
    STANDBY("ouka.heavy.state.standby"),
    /** A provider without enough water for a tick of work. */
    NO_WATER("ouka.heavy.state.no_water"),
    /** Waiting for water. */
    WAITING_WATER("ouka.heavy.state.waiting_water"),
    /** Waiting for fuel. */
    WAITING_FUEL("ouka.heavy.state.waiting_fuel");

    /**
     * Cached because values() copies the array on every call.
     */
    private static final HeavyState[] VALUES = values();

    private final String key;

    HeavyState(final String key) {
        this.key = key;
    }

    /** The translation key of this state. */
    public String key() {
        return this.key;
    }

    public static HeavyState byId(final int id) {
        // Out-of-range ids, for instance from stale saved or synced data, fall back to STANDBY
        // instead of throwing. Reordering the constants changes what the stored ids mean.
        return id >= 0 && id < VALUES.length ? VALUES[id] : STANDBY;
    }

    /** Whether this state is a stall, rather than work or plain idleness. */
    public boolean waiting() {
        // WORKING, NO_INPUT and STANDBY are the only states that do not count as waiting.
        return this == UNPOWERED || this == MISSING_UTILITY || this == OUTPUT_FULL || this == PAUSED
                || this == NO_WATER || this == WAITING_WATER || this == WAITING_FUEL;
    }
}
