/** Stand-in for Brigadier's CommandNode (not the real class): one node of the command tree with its children, requirement, command and redirect. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A node of the command tree. Children are kept by name; adding a child whose name is taken merges the two (the
 * newer command wins, children are merged), so several registrations of the same root literal share one node.
 *
 * @param <S> the command source type
 */
public abstract class CommandNode<S> implements Comparable<CommandNode<S>> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private Command<S> command;

    /**
     * Brigadier's constructor also takes a redirect modifier and a fork flag, but this stub takes
     * neither.
     */
    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.command = command;
        // A null requirement becomes always-true in this stub. Brigadier stores it as given, so
        // its canUse throws NullPointerException on null.
        this.requirement = requirement == null ? s -> true : requirement;
        this.redirect = redirect;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Whether the source passes this node's {@code requires} check. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Adds a child, merging it into an existing child of the same name. */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        }
        CommandNode<S> child = children.get(node.getName());
        if (child != null) {
            if (node.getCommand() != null) {
                child.command = node.getCommand();
            }
            for (CommandNode<S> grandchild : node.getChildren()) {
                child.addChild(grandchild);
            }
        } else {
            children.put(node.getName(), node);
            if (node instanceof LiteralCommandNode<S> literal) {
                literals.put(node.getName(), literal);
            } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
                arguments.put(node.getName(), argument);
            }
        }
    }

    /**
     * The children worth trying at the reader's position: the literal named by the next word if there is one,
     * else the argument children.
     */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int cursor = input.getCursor();
            while (input.canRead() && input.peek() != ' ') {
                input.skip();
            }
            String text = input.getString().substring(cursor, input.getCursor());
            input.setCursor(cursor);
            LiteralCommandNode<S> literal = literals.get(text);
            if (literal != null) {
                return List.of(literal);
            }
        }
        return arguments.values();
    }

    public abstract String getName();

    public abstract String getUsageText();

    /** Reads this node's part of the line into the context (a literal's word, an argument's value). */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder)
            throws CommandSyntaxException;

    @Override
    public int compareTo(CommandNode<S> other) {
        if (this instanceof LiteralCommandNode == other instanceof LiteralCommandNode) {
            return getName().compareTo(other.getName());
        }
        return other instanceof LiteralCommandNode ? 1 : -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "<" + getName() + ">";
    }
}
