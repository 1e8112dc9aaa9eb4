/** Stand-in for Brigadier's ArgumentType (not the real class): reads one typed value from a command line. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

/**
 * Parses a value at the reader's cursor.
 *
 * @param <T> the value type
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;

    default Collection<String> getExamples() {
        return List.of();
    }
}
