package com.ralvivio.v1.industry.assembly;

/**
 * Why an Assembly Line is, or is not, assembling, each with its lang key.
 */
public enum AssemblyStatus {
    /**
     * The ordinal is the id read by byId, so reordering or inserting constants changes what every
     * stored or sent id means.
     */
    RUNNING("ouka.assembly.state.running"),
    BLOCKED("ouka.assembly.state.blocked"),
    /** No recipe is selected. */
    NO_SELECTION("ouka.assembly.state.no_selection"),
    /** The selected id resolves to no assembly recipe. */
    MISSING_RECIPE("ouka.assembly.state.missing"),
    INCOMPLETE("ouka.assembly.state.incomplete"),
    UNPOWERED("ouka.assembly.state.unpowered"),
    IDLE("ouka.assembly.state.idle");

    /**
     * Cached once so byId does not copy the array on each call.
     */
    private static final AssemblyStatus[] VALUES = values();
    private final String key;

    AssemblyStatus(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /** Out-of-range ids fall back to {@link #IDLE}. */
    public static AssemblyStatus byId(int id) {
        // Any negative id or one of 7 or more yields IDLE rather than throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }
}
