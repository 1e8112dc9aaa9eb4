/** Stand-in for Brigadier's ParsedArgument (not the real class): an argument value and where it was read on the line. */
package com.mojang.brigadier.context;

/**
 * A parsed argument value with its start and end on the line.
 *
 * @param <S> the command source type
 * @param <T> the value type
 */
public class ParsedArgument<S, T> {
    private final int start;
    private final int end;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.start = start;
        this.end = end;
        this.result = result;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public T getResult() {
        return result;
    }
}
