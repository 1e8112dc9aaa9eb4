/*
 * Lists eight gravel patterns, each pairing the name stored in block state with a translation key
 * for its display name, and steps through them in declared order.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * A pattern raked into the gravel. Ordered for cycling through with use-without-item.
 */
public enum RakePattern implements StringRepresentable {
    STRAIGHT("straight", "ouka.washitsu.rake.straight"),
    DIAGONAL("diagonal", "ouka.washitsu.rake.diagonal"),
    WAVE("wave", "ouka.washitsu.rake.wave"),
    DOUBLE_WAVE("double_wave", "ouka.washitsu.rake.double_wave"),
    RINGS("rings", "ouka.washitsu.rake.rings"),
    SPIRAL("spiral", "ouka.washitsu.rake.spiral"),
    HERRINGBONE("herringbone", "ouka.washitsu.rake.herringbone"),
    BORDERED("bordered", "ouka.washitsu.rake.bordered");

    private final String serialized;
    private final String key;

    RakePattern(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public RakePattern next() {
        // Wraps around with modulo: BORDERED, ordinal 7, gives (7 + 1) % 8 = 0, which is STRAIGHT.
        return values()[(ordinal() + 1) % values().length];
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        // This string is the block-state value, so renaming it changes how saved blocks are read.
        return serialized;
    }
}
