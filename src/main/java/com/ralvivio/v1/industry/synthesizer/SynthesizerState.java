package com.ralvivio.v1.industry.synthesizer;

/**
 * Why the synthesizer is idle, not merely that it is. The ordinal id is synced to the GUI
 * and every value has a distinct lang key.
 */
public enum SynthesizerState {
    /** Crafting this tick. */
    WORKING("ouka.cobblestone_synthesizer.state.working"),
    /** Not enough lava or water. */
    NO_FLUID("ouka.cobblestone_synthesizer.state.no_fluid"),
    /** Energy buffer empty. */
    UNPOWERED("ouka.cobblestone_synthesizer.state.unpowered"),
    /** Output has no room. */
    FULL("ouka.cobblestone_synthesizer.state.full");

    /**
     * Ordinals are the synced ids; values must not be reordered.
     */
    private static final SynthesizerState[] VALUES = values();

    private final String key;

    SynthesizerState(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /** Unknown ids fall back to {@link #NO_FLUID}. */
    public static SynthesizerState byId(int id) {
        // An out-of-range id reads as NO_FLUID and never throws.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NO_FLUID;
    }
}
