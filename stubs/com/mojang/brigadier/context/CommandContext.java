/** Stand-in for Brigadier's CommandContext (not the real class): the source, the line and the parsed arguments a command runs with. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/**
 * What an executing command sees: its source and the arguments parsed from the line, by name.
 *
 * @param <S> the command source type
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandNode<S> rootNode;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                          CommandNode<S> rootNode, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.rootNode = rootNode;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    /** A copy of this context with another source. */
    public CommandContext<S> copyFor(S newSource) {
        // Always makes a new context; Brigadier returns this one when the source is the same.
        return new CommandContext<>(newSource, input, arguments, command, rootNode, nodes);
    }

    /** The argument's value; throws IllegalArgumentException when it is absent or of another type. */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        Class<?> boxed = box(clazz);
        if (boxed.isInstance(result)) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName()
                + ", not " + clazz);
    }

    private static Class<?> box(Class<?> clazz) {
        if (!clazz.isPrimitive()) {
            return clazz;
        }
        // byte, short and char stay unboxed, so asking for them always throws; Brigadier maps them
        // too.
        if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == float.class) {
            return Float.class;
        }
        return clazz;
    }

    public Command<S> getCommand() {
        return command;
    }

    public String getInput() {
        return input;
    }

    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    public boolean hasNodes() {
        return !nodes.isEmpty();
    }
}
