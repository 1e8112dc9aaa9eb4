/**
 * Stand-in host hooks for Fabric (not a real Fabric class): what the launcher calls when the client's player joins
 * or leaves the server, so both sides' connection events fire and payloads can flow.
 */
package net.fabricmc.fabric.impl.host;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.fabricmc.fabric.impl.networking.PlayChannel;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in host hooks for Fabric (not a real Fabric class): what the launcher calls when the client's player joins
 * or leaves the server, so both sides' connection events fire and payloads can flow.
 */
public final class FabricHost {
    private FabricHost() {
    }

    /** The client joins as {@code player}: connects the in-process wire and fires both JOIN events. */
    public static void playerJoined(MinecraftServer server, ServerPlayer player) {
        PlayChannel.connect(server, player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
                ServerPlayNetworking.getSender(player), server);
        AttachmentStore.syncAll(player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), ClientPlayNetworking::send,
                Minecraft.getInstance());
    }

    /** The client's player leaves: fires both DISCONNECT events, then closes the wire. */
    public static void playerLeft(MinecraftServer server, ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(),
                Minecraft.getInstance());
        if (PlayChannel.isClient(player)) {
            PlayChannel.connect(null, null);
        }
    }
}
