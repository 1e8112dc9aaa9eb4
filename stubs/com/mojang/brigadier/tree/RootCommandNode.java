/** Stand-in for Brigadier's RootCommandNode (not the real class): the nameless top of a command tree. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;

/**
 * The top of the tree; its children are the commands' first words.
 *
 * @param <S> the command source type
 */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        // Passes no redirect modifier or fork flag, unlike Brigadier's root.
        super(null, s -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getUsageText() {
        return "";
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) {
    }
}
