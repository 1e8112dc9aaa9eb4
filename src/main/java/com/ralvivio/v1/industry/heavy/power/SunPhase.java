package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.heavy.HeavyState;

/** A solar field's phases, each with the translation key shown for it and the
 *  {@link HeavyState} it reports.
 *
 *  <p>Phases are looked up by ordinal in {@link #byId}, so the order of the
 *  constants must stay stable. */
public enum SunPhase {
    /**
     * Listed first because byId falls back to it; saved ids are ordinals, so new phases go at the
     * end.
     */
    COLD("ouka.heavy.power.sun.phase.cold", HeavyState.NO_INPUT),

    CHARGING("ouka.heavy.power.sun.phase.charging", HeavyState.UNPOWERED),

    IGNITING("ouka.heavy.power.sun.phase.igniting", HeavyState.WORKING),

    BURNING("ouka.heavy.power.sun.phase.burning", HeavyState.WORKING),

    STARVED("ouka.heavy.power.sun.phase.starved", HeavyState.NO_INPUT),

    NO_VACUUM("ouka.heavy.power.sun.phase.no_vacuum", HeavyState.MISSING_UTILITY),

    NO_COOLANT("ouka.heavy.power.sun.phase.no_coolant", HeavyState.MISSING_UTILITY),

    SCRAM("ouka.heavy.power.sun.phase.scram", HeavyState.PAUSED);

    private final String key;
    private final HeavyState heavyState;

    SunPhase(String key, HeavyState heavyState) {
        this.key = key;
        this.heavyState = heavyState;
    }

    public String key() { return key; }

    public HeavyState heavyState() { return heavyState; }

    private static final SunPhase[] VALUES = values();

    /** The phase with the given ordinal, or {@link #COLD} when out of range. */
    public static SunPhase byId(int id) {
        // Any id outside 0 to length-1, such as a negative one or one from a removed constant,
        // reads as COLD.
        return id < 0 || id >= VALUES.length ? COLD : VALUES[id];
    }
}
