package com.ralvivio.v1.industry.wind;

/**
 * Why a tower is making what it is making, so the machine can say why it is idle rather than
 * merely that it is.
 */
public enum WindStatus {
    /** Producing for the request. */
    RUNNING("ouka.wind.reason.running"),
    /** No load: nothing asking for power. */
    NO_DEMAND("ouka.wind.reason.no_demand"),
    /** Plenty of wind and nowhere to send it. */
    NO_GRID("ouka.wind.reason.no_grid"),
    /** Wind below cut-in, spinning up without drawing. */
    CALM("ouka.wind.reason.calm"),
    /** Wind too strong: feathered, with a standstill to clear. */
    STORM("ouka.wind.reason.storm"),
    /** The rotor sweep is obstructed; no output until it stands clear. */
    BLOCKED("ouka.wind.reason.blocked"),
    /** No weather source assigned; the turbine cannot see the wind. */
    NO_WEATHER("ouka.wind.reason.no_weather");

    /**
     * Cached once so decoding does not allocate a fresh array on each call.
     */
    private static final WindStatus[] VALUES = values();

    private final String key;

    WindStatus(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /** Feathered and braked: the rotor is brought to rest. */
    public boolean stopped() {
        // These three are the statuses that feather the blades and brake the rotor to a stop.
        return this == STORM || this == BLOCKED || this == NO_WEATHER;
    }

    /** Out-of-range ordinals decode as NO_WEATHER, the safe reason a corrupt wire value argues for. */
    public static WindStatus byOrdinal(int ordinal) {
        // Any ordinal outside 0..6 decodes as NO_WEATHER rather than throwing.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NO_WEATHER;
    }
}
