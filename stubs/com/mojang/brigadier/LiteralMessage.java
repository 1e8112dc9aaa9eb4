/** Stand-in for Brigadier's LiteralMessage (not the real class): a Message holding a fixed string. */
package com.mojang.brigadier;

/** A message that is just the given text. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
