package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** The chochin lantern's paper colours. */
public enum ChochinColour implements StringRepresentable {
    /**
     * The order of declaration is the cycle order for next(); the first string is the saved state
     * name.
     */
    RED("red", "ouka.washitsu.chochin.red"),
    AMBER("amber", "ouka.washitsu.chochin.amber"),
    INDIGO("indigo", "ouka.washitsu.chochin.indigo");

    private final String serialized;
    private final String key;

    ChochinColour(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    /** The next colour in the roster (right-click cycles). */
    public ChochinColour next() {
        // This wraps, so INDIGO is followed by RED.
        return values()[(ordinal() + 1) % values().length];
    }

    /** The translated name of this colour. */
    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
