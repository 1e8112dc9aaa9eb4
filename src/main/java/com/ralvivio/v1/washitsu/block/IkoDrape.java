package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Drape colour; default sakura. {@link #next()} cycles by ordinal, like
 * {@link FutonColour}.
 */
public enum IkoDrape implements StringRepresentable {
    /** Sakura — default. */
    SAKURA("sakura", "ouka.washitsu.iko.sakura"),
    /** Indigo. */
    INDIGO("indigo", "ouka.washitsu.iko.indigo"),
    /** Momiji. */
    MOMIJI("momiji", "ouka.washitsu.iko.momiji");

    private final String serialized;
    private final String key;

    IkoDrape(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    /** The next drape in the ordinal cycle. */
    public IkoDrape next() {
        IkoDrape[] all = values();
        // The modulo wraps the last drape back to the first, so MOMIJI.next() gives SAKURA (2 + 1
        // = 3, and 3 % 3 = 0).
        return all[(ordinal() + 1) % all.length];
    }

    public Component displayName() {
        return Component.translatable(key);
    }

    @Override
    public String getSerializedName() {
        // This string is what the blockstate stores; changing it breaks saved drapes.
        return serialized;
    }
}
