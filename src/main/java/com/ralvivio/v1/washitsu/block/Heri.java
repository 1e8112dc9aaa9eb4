package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Heri (tatami border cloth) colour; default black. {@link #next()} cycles by
 * ordinal.
 */
public enum Heri implements StringRepresentable {
    /** Black — default. */
    BLACK("black", "ouka.washitsu.heri.black"),
    /** Koraiberi patterned border. */
    KORAIBERI("koraiberi", "ouka.washitsu.heri.koraiberi"),
    /** Indigo. */
    INDIGO("indigo", "ouka.washitsu.heri.indigo"),
    /** Brown. */
    BROWN("brown", "ouka.washitsu.heri.brown");

    private final String serialized;
    private final String key;

    Heri(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    /** The next colour in the ordinal cycle. */
    public Heri next() {
        Heri[] values = values();
        // The modulo wraps the last colour back to the first, so BROWN.next() gives BLACK (3 + 1 =
        // 4, and 4 % 4 = 0). Reordering the constants changes this cycle.
        return values[(ordinal() + 1) % values.length];
    }

    /** The display name as a translatable component. */
    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        // This name is what gets saved, so renaming a constant is fine but changing this string
        // breaks saved values.
        return serialized;
    }
}
