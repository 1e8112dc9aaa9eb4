/*
 * Lists three bonsai tree variants, each with a serialised name and a translation key. next()
 * cycles in declaration order and wraps around.
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** The bonsai's tree variants (盆栽): pine, maple and sakura. */
public enum BonsaiTree implements StringRepresentable {
    PINE("pine", "ouka.washitsu.bonsai.pine"),
    MAPLE("maple", "ouka.washitsu.bonsai.maple"),
    SAKURA("sakura", "ouka.washitsu.bonsai.sakura");

    private final String serialized;
    private final String key;

    BonsaiTree(String serialized, String key) {
        this.serialized = serialized;
        this.key = key;
    }

    public BonsaiTree next() {
        // Example: SAKURA has ordinal 2, and (2 + 1) % 3 = 0 gives PINE.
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
