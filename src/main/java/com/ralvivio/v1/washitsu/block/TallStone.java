/*
 * Two-colour stone choice whose next() alternates GREY and SCHIST; each value has a serialized
 * block-state name and a translation key for its label.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** 石色（兩色輪換）。 */
public enum TallStone implements StringRepresentable {
    GREY("grey", "ouka.washitsu.stone.grey"),
    SCHIST("schist", "ouka.washitsu.stone.schist");

    private final String serialized;
    private final String key;

    TallStone(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public TallStone next() {
        // Anything that is not GREY maps to GREY, so only these two values take part in the cycle.
        return this == GREY ? SCHIST : GREY;
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
