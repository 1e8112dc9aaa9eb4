package com.ralvivio.v1.industry.synthesizer;

import org.jspecify.annotations.Nullable;

/**
 * Conversion recipe of the synthesizer. The enum ordinal is the id synced to the GUI, and each
 * mode carries its conversion period and a {@link #key() lang key}.
 */
public enum SynthesizerMode {
    /**
     * The declaration order fixes the ordinals synced to the GUI; reordering changes what saved or
     * synced ids mean.
     */
    COBBLE(8, "ouka.cobblestone_synthesizer.mode.cobble"),
    GRAVEL(16, "ouka.cobblestone_synthesizer.mode.gravel"),
    SAND(24, "ouka.cobblestone_synthesizer.mode.sand"),
    ORE_SAND(32, "ouka.cobblestone_synthesizer.mode.ore_sand"),
    CLAY(32, "ouka.cobblestone_synthesizer.mode.clay");

    /**
     * Cached once, so lookups do not clone the values array on every call.
     */
    private static final SynthesizerMode[] VALUES = values();

    private final int period;
    private final String key;

    SynthesizerMode(int period, String key) {
        this.period = period;
        this.key = key;
    }

    /** Ticks between two conversions of this mode. */
    public int period() {
        return period;
    }

    /** Lang key for this mode's name. */
    public String key() {
        return key;
    }

    /** {@code null} for an unknown id. */
    public static @Nullable SynthesizerMode byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }

    /** Display lookup ({@link SynthesizerMenu}): an unknown id falls back to {@link #COBBLE}. */
    public static SynthesizerMode byIdOrCobble(int id) {
        SynthesizerMode mode = byId(id);
        return mode == null ? COBBLE : mode;
    }
}
