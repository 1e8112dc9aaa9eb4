/** Stand-in for Minecraft's Commands (not the real class): the server's command dispatcher and tree-building helpers. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds the dispatcher; the game's own commands are added by the server, then Fabric's registration event fires. */
public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * A dispatcher with the game commands the caller adds through {@code builtIn}, then every command registered
     * through Fabric's {@link CommandRegistrationCallback}.
     */
    public Commands(CommandSelection selection, CommandBuildContext context,
            java.util.function.Consumer<CommandDispatcher<CommandSourceStack>> builtIn) {
        // The game registers its own commands in this constructor; here there are only those that
        // builtIn adds.
        builtIn.accept(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** A literal node builder. */
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** An argument node builder. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** A requirement that the source holds at least the given operator level. */
    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /**
     * Runs a command line (a leading '/' is dropped) as the source; a bad line or a command that throws is reported to
     * the source (and the exception logged) and 0 returned, as the game does.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: "
                    + e.getMessage()));
            return 0;
        }
    }

    /** Which kind of server the commands are for. */
    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
