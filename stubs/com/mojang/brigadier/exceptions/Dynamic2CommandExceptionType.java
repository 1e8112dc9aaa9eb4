/** Stand-in for Brigadier's Dynamic2CommandExceptionType (not the real class): a command error whose message is built from two values. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** Creates exceptions whose message is made from two arguments. */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
    private final Function function;

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }

    /** Builds the message from the two arguments. */
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }
}
