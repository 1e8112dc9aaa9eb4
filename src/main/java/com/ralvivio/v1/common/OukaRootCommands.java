package com.ralvivio.v1.common;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * The root command: {@code /ouka reload} reloads the data packs (Wonder definitions
 * included) and reports what is in force when the reload completes.
 *
 * <p>The report is sent from Fabric API's data-pack-reload completion event to every
 * source waiting on it, whichever reload completed.</p>
 */
public final class OukaRootCommands {

    /** Sources waiting on the next data-pack reload completion; cleared when the
     *  server stops. */
    private static final Set<CommandSourceStack> WAITING = new CopyOnWriteArraySet<>();

    private OukaRootCommands() {
    }

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) ->
                dispatcher.register(Commands.literal("ouka")
                        .then(Commands.literal("reload")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(command -> reload(command.getSource())))));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> answer(success));
        // Sources belong to a server that has stopped, so they are dropped rather than answered by
        // a later server.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WAITING.clear());
    }

    /** Requests a data-pack reload; the answer follows when it completes. */
    static int reload(CommandSourceStack source) {
        // Added before the reload starts, so a completion event that fires during the call already
        // finds the source waiting.
        WAITING.add(source);
        source.sendSuccess(() -> Component.literal("OUKA: reloading the data packs, Wonder definitions included"), true);
        try {
            // The vanilla reload command is run through the dispatcher; the report comes later
            // from the completion event, not from this return value.
            source.getServer().getCommands().performPrefixedCommand(source, "reload");
            return 1;
        } catch (RuntimeException thrown) {
            // If the reload never starts, the source is removed so a later unrelated reload does
            // not answer it.
            WAITING.remove(source);
            OukaMod.LOGGER.error("OUKA: /ouka reload could not start the data pack reload", thrown);
            source.sendFailure(Component.literal("OUKA: the data pack reload could not start: " + thrown.getMessage()));
            return 0;
        }
    }

    /** Tells every waiting source what the completed reload left in force. */
    private static void answer(boolean success) {
        if (WAITING.isEmpty()) {
            // Nobody is waiting on this reload.
            return;
        }
        // A snapshot is taken and the set cleared before replying, so each source gets exactly one
        // report.
        List<CommandSourceStack> sources = List.copyOf(WAITING);
        WAITING.clear();
        List<String> reply = new ArrayList<>();
        reply.add("OUKA: Wonder definitions in force: " + WonderDefinitions.guns().size() + " gun(s)");
        for (String error : WonderDefinitions.errors()) {
            reply.add("OUKA: " + error);
        }
        // Lines go out as success only when the reload succeeded and definitions report no errors;
        // otherwise every line, the count included, is sent as a failure.
        boolean clean = success && WonderDefinitions.errors().isEmpty();
        for (CommandSourceStack source : sources) {
            if (!success) {
                source.sendFailure(Component.literal("OUKA: the data pack reload failed (see the server log); "
                        + "the Wonder definitions now in force:"));
            }
            for (String line : reply) {
                if (clean) {
                    source.sendSuccess(() -> Component.literal(line), true);
                } else {
                    source.sendFailure(Component.literal(line));
                }
            }
        }
    }
}
