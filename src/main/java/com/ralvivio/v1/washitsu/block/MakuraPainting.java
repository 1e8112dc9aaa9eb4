/*
 * The two paintings a folding screen can show. Each carries a block-state name and a translation
 * key for the overlay message.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * The two paintings a 枕屏風 can show. Right-click steps to the next one.
 */
public enum MakuraPainting implements StringRepresentable {
    PINE("pine", "ouka.washitsu.makura.pine"),
    WAVES("waves", "ouka.washitsu.makura.waves");

    private final String serialized;
    private final String key;

    MakuraPainting(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public MakuraPainting next() {
        // Flips directly between the two constants instead of stepping by ordinal, so WAVES leads
        // back to PINE.
        return this == PINE ? WAVES : PINE;
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
