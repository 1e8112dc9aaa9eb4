/*
 * Painting choice for the tsuitate screen that cycles BAMBOO, MIST and PLUM in declaration order;
 * each value has a block-state name and a translation key.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** 衝立繪樣。 */
public enum TsuitatePainting implements StringRepresentable {
    BAMBOO("bamboo", "ouka.washitsu.tsuitate.bamboo"),
    MIST("mist", "ouka.washitsu.tsuitate.mist"),
    PLUM("plum", "ouka.washitsu.tsuitate.plum");

    private final String serialized;
    private final String key;

    TsuitatePainting(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public TsuitatePainting next() {
        // values() returns a new array on each call, so it is read once here. PLUM (ordinal 2)
        // wraps to (2 + 1) % 3 = 0, which is BAMBOO.
        TsuitatePainting[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
