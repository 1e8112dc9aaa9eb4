package com.ralvivio.v1.washitsu.block;

import net.minecraft.util.StringRepresentable;

/** The daruma's painted eyes: none, the left one, or both. */
public enum DarumaEyes implements StringRepresentable {
    NONE("none"),
    LEFT("left"),
    BOTH("both");

    private final String serialized;

    DarumaEyes(String serialized) {
        this.serialized = serialized;
    }

    /** The next look in the paint sequence: none → left eye → both. */
    public DarumaEyes painted() {
        // LEFT and BOTH both lead to BOTH, so painting stops there and never returns to NONE.
        return this == NONE ? LEFT : BOTH;
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
