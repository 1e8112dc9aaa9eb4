/*
 * Three-colour stone choice that cycles GREY, SCHIST and BROWN in declaration order; each value
 * has a serialized block-state name and a translation key.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** 石色（三色輪換）。 */
public enum TriadStone implements StringRepresentable {
    GREY("grey", "ouka.washitsu.stone.grey"),
    SCHIST("schist", "ouka.washitsu.stone.schist"),
    BROWN("brown", "ouka.washitsu.stone.brown");

    private final String serialized;
    private final String key;

    TriadStone(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public TriadStone next() {
        // Wraps with modulo: BROWN has ordinal 2, and (2 + 1) % 3 is 0, so it returns GREY.
        // Reordering the constants changes the cycle.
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
