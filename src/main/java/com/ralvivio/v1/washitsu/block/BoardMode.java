/*
 * Names the board's two game modes, each serialised by the lowercase name getSerializedName
 * returns, such as "go".
 */
package com.ralvivio.v1.washitsu.block;

import net.minecraft.util.StringRepresentable;

/** The board's two games: Go and shogi. */
public enum BoardMode implements StringRepresentable {
    GO("go"),
    SHOGI("shogi");

    private final String serialized;

    BoardMode(String serialized) {
        this.serialized = serialized;
    }

    @Override
    public String getSerializedName() {
        return serialized;
    }
}
