/*
 * Defines the three koto tunings a zither block state can hold. Each tuning pairs a block-state
 * name with a translation key, and next() steps through them in declaration order.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The zither's three tunings. Shift-right-click to retune.
 */
public enum KotoTuning implements StringRepresentable {
    /**
     * Declaration order sets the retune cycle, and the ordinal is the tuning index passed to
     * KotoStrings.pitch.
     */
    HIRA("hira", "ouka.washitsu.koto.hira"),
    KUMOI("kumoi", "ouka.washitsu.koto.kumoi"),
    IWATO("iwato", "ouka.washitsu.koto.iwato");

    private final String serialized;
    private final String key;

    KotoTuning(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public KotoTuning next() {
        // Wraps past the last constant, e.g. IWATO has ordinal 2, so (2 + 1) % 3 = 0 and the
        // result is HIRA.
        return values()[(ordinal() + 1) % values().length];
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
