package com.ralvivio.v1.sorcery.net;

import com.ralvivio.v1.sorcery.blades.BladeRain;
import com.ralvivio.v1.sorcery.blades.net.PhantomBladesPayload;
import com.ralvivio.v1.sorcery.blades.net.PhantomImpactPayload;
import com.ralvivio.v1.sorcery.blades.net.PhantomRainPayload;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.sight.Sights;
import com.ralvivio.v1.sorcery.sight.net.SightModePayload;
import com.ralvivio.v1.sorcery.sight.net.SightStatePayload;
import com.ralvivio.v1.sorcery.ward.net.WardSigilPayload;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the sorcery payloads and their server-side receivers.
 *
 * <pre>
 * server to client  SorceryDefsPayload     sent on join and on every reload
 * client to server  PhantomRainPayload     cast in blade mode
 * client to server  SightModePayload       sight mode cycled
 * </pre>
 */
public final class SorceryNetworking {

    private SorceryNetworking() {}

    public static void init() {
        // Serverbound: the player acts.
        PayloadTypeRegistry.serverboundPlay().register(PhantomRainPayload.TYPE, PhantomRainPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SightModePayload.TYPE, SightModePayload.STREAM_CODEC);

        // Clientbound: the world reacts.
        PayloadTypeRegistry.clientboundPlay().register(SorceryDefsPayload.TYPE, SorceryDefsPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PhantomBladesPayload.TYPE, PhantomBladesPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PhantomImpactPayload.TYPE, PhantomImpactPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(WardSigilPayload.TYPE, WardSigilPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SightStatePayload.TYPE, SightStatePayload.STREAM_CODEC);

        // Receivers run the handlers with the sending player; each handler does its own checks
        // before acting.
        ServerPlayNetworking.registerGlobalReceiver(PhantomRainPayload.TYPE,
                (payload, ctx) -> BladeRain.receive(ctx.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SightModePayload.TYPE,
                (payload, ctx) -> Sights.receiveMode(ctx.player(), payload));

        // Every joining player gets the full definitions, so a client never relies on what it had
        // before.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sendDefinitions(handler.player));

        // A datapack reload re-reads the files; every client should know.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) ->
                sendDefinitionsToAll(server));
    }

    /** Sends a player the definitions the server is using right now. */
    public static void sendDefinitions(ServerPlayer player) {
        ServerPlayNetworking.send(player, SorceryDefsPayload.of(SorceryData.currentSource()));
    }

    public static void sendDefinitionsToAll(MinecraftServer server) {
        // Built once and shared by every player, since the payload is immutable.
        SorceryDefsPayload payload = SorceryDefsPayload.of(SorceryData.currentSource());
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayNetworking.send(players.get(i), payload);
        }
    }
}
