/*
 * Gathers everything a command sends to this source into lines, in arrival order, so tests can
 * assert on command output. Failures are told apart by their "[error] " prefix.
 */
package com.ralvivio.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Test support: a command source that keeps what it is told ("[error] " before failures). */
public final class RecordingSource extends CommandSourceStack {
    public final List<String> lines = new ArrayList<>();

    public RecordingSource(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        // With a null player it sits in the server's overworld under the name "Server"; otherwise
        // it uses the player's level and the name "Player".
        super(server, player != null ? player.level() : server.overworld(), player, permissionLevel,
                player != null ? "Player" : "Server");
    }

    @Override
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // The supplier is evaluated at once, so the text is captured as it was when the command
        // sent it.
        lines.add(message.get().getString());
    }

    @Override
    public void sendFailure(Component message) {
        lines.add("[error] " + message.getString());
    }
}
