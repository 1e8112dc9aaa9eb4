/*
 * Paper colour for the taiko fusuma, with two values; each carries the name stored in the block
 * state and a translation key for its on-screen label.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** 太鼓襖紙面色。 */
public enum TaikoPaper implements StringRepresentable {
    CREAM("cream", "ouka.washitsu.taiko.cream"),
    INDIGO("indigo", "ouka.washitsu.taiko.indigo");

    private final String serialized;
    private final String key;

    TaikoPaper(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public TaikoPaper next() {
        // Returns the other value, so two calls bring back the starting paper.
        return this == CREAM ? INDIGO : CREAM;
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
