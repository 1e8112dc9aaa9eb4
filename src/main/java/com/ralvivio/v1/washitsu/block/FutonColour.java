package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Futon colour; default cream. {@link #next()} cycles by ordinal.
 */
public enum FutonColour implements StringRepresentable {
    /** Cream — default. */
    CREAM("cream", "ouka.washitsu.futon.cream"),
    /** Indigo. */
    INDIGO("indigo", "ouka.washitsu.futon.indigo"),
    /** Persimmon. */
    PERSIMMON("persimmon", "ouka.washitsu.futon.persimmon");

    private final String serialized;
    private final String key;

    FutonColour(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    /** The next colour in the ordinal cycle. */
    public FutonColour next() {
        FutonColour[] all = values();
        // The modulo wraps the last colour back to the first, so PERSIMMON.next() gives CREAM (2 +
        // 1 = 3, and 3 % 3 = 0).
        return all[(ordinal() + 1) % all.length];
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        // This name is what the blockstate stores, so changing it breaks saved colours.
        return serialized;
    }
}
