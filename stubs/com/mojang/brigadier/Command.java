/** Stand-in for Brigadier's Command (not the real class): what a command node runs when the line ends on it. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The action of a command; returns the command's result (success count).
 *
 * @param <S> the command source type
 */
@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
