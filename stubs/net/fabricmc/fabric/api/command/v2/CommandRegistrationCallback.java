/**
 * Stand-in for Fabric's command registration callback (not the real class): the server stand-in fires it with its
 * dispatcher so each listener adds its commands.
 */
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Stand-in for Fabric's command registration callback (not the real class): the server stand-in fires it with its
 * dispatcher so each listener adds its commands.
 */
@FunctionalInterface
public interface CommandRegistrationCallback {
    /** The event. */
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            listeners -> (dispatcher, registryAccess, environment) -> {
                for (CommandRegistrationCallback l : listeners) {
                    l.register(dispatcher, registryAccess, environment);
                }
            });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
            Commands.CommandSelection environment);
}
