/*
 * The three meals a tray can show, each with a block-state name and a translation key. next()
 * cycles through them in declaration order.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The three meals a お膳 tray can show.
 */
public enum OzenMeal implements StringRepresentable {
    /**
     * Declaration order sets the cycle: SIMPLE, FEAST, SWEETS, then back to SIMPLE.
     */
    SIMPLE("simple", "ouka.washitsu.ozen.simple"),
    FEAST("feast", "ouka.washitsu.ozen.feast"),
    SWEETS("sweets", "ouka.washitsu.ozen.sweets");

    private final String serialized;
    private final String key;

    OzenMeal(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    /** The next meal, wrapping around. */
    public OzenMeal next() {
        // For example, SWEETS has ordinal 2, so (2 + 1) % 3 = 0 gives SIMPLE.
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
