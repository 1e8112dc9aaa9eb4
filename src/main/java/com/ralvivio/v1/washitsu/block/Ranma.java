package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Carved transom above the fusuma. Cycling moves between the two carved patterns;
 * bare ({@link #NONE}) stays bare.
 */
public enum Ranma implements StringRepresentable {
    /**
     * Serialized names are stored in saves; keep them stable.
     */
    NONE("none", "ouka.washitsu.ranma.none"),
    PINE_CRANE("pine_crane", "ouka.washitsu.ranma.pine_crane"),
    WAVE_PLOVER("wave_plover", "ouka.washitsu.ranma.wave_plover");

    // The pattern a fitted transom starts with.
    public static final Ranma FITTED = PINE_CRANE;

    private final String serialized;
    private final String key;

    Ranma(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public Ranma next() {
        return switch (this) {
            // A bare transom never gets a pattern by cycling; it must be fitted.
            case NONE -> NONE;
            // The two carved patterns swap with each other.
            case PINE_CRANE -> WAVE_PLOVER;
            case WAVE_PLOVER -> PINE_CRANE;
        };
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
