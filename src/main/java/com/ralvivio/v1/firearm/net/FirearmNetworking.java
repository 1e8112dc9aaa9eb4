/*
 * Declares the wire formats of every firearm packet in both directions, hands the three client
 * requests to GunService along with the sending player, and keeps clients' definition data in step
 * with the server. One definitions payload is built from WonderDefinitions and
 * WonderAttachmentDefinitions. It goes to a single player on join, or to every connected player
 * after a data pack reload. init must run before any of these payloads is sent or received.
 */
package com.ralvivio.v1.firearm.net;

import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.wonder.data.WonderAttachmentDefinitions;
import com.ralvivio.v1.wonder.data.WonderDefinitions;
import com.ralvivio.v1.wonder.net.WonderDefsPayload;

import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the firearm payloads and wires server handlers.
 *
 * <p>
 * Definition sync: on join the current definitions are pushed to the new
 * player, and after a data pack reload they go to everyone.
 */
public final class FirearmNetworking {

    private FirearmNetworking() {
    }

    /** Call exactly once at mod-init. */
    public static void init() {
        // Serverbound types are registered before their receivers below, because Fabric only
        // accepts a global receiver for a payload type the registry already knows.
        PayloadTypeRegistry.serverboundPlay().register(GunFirePayload.TYPE, GunFirePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GunActionPayload.TYPE, GunActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GunMountPayload.TYPE, GunMountPayload.STREAM_CODEC);
        // The definitions payload is registered clientbound here because the join and reload hooks
        // below send it.
        PayloadTypeRegistry.clientboundPlay().register(WonderDefsPayload.TYPE, WonderDefsPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunShotPayload.TYPE, GunShotPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunImpactPayload.TYPE, GunImpactPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunHitPayload.TYPE, GunHitPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunSlidePayload.TYPE, GunSlidePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GunMountReplyPayload.TYPE, GunMountReplyPayload.STREAM_CODEC);
        // Each receiver passes the sending player and the decoded payload straight to GunService
        // and does no checking of its own.
        ServerPlayNetworking.registerGlobalReceiver(GunFirePayload.TYPE,
                (payload, context) -> GunService.receiveFire(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(GunActionPayload.TYPE,
                (payload, context) -> GunService.receiveAction(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(GunMountPayload.TYPE,
                (payload, context) -> GunService.receiveMount(context.player(), payload));

        // Runs once per connection, sending only to the player who just joined.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sendDefinitions(handler.player));
        // The success flag is not read, so a reload sends to everyone whether or not it succeeded,
        // carrying whatever the definition sources hold at that moment.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) ->
                sendDefinitionsToAll(server));
    }

    /** Pushes the current definitions to one player. */
    public static void sendDefinitions(ServerPlayer player) {
        ServerPlayNetworking.send(player, wonderDefinitions());
    }

    /**
     * Reads the generation and all three sources at call time, so each send reflects the state
     * current when it is built.
     */
    private static WonderDefsPayload wonderDefinitions() {
        return WonderDefsPayload.of(WonderDefinitions.generation(),
                WonderDefinitions.currentSource(),
                WonderAttachmentDefinitions.currentSource(),
                WonderDefinitions.currentAmmoSource());
    }

    /**
     * Builds the payload once and reuses that one instance for every player, so a single broadcast
     * gives all players the same snapshot.
     */
    public static void sendDefinitionsToAll(MinecraftServer server) {
        WonderDefsPayload wonder = wonderDefinitions();
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (int i = 0; i < players.size(); i++) {
            ServerPlayNetworking.send(players.get(i), wonder);
        }
    }
}
