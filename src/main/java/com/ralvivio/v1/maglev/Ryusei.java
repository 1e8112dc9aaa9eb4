package com.ralvivio.v1.maglev;

import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.AboardServer;
import com.ralvivio.v1.maglev.car.ConsistLedger;
import com.ralvivio.v1.maglev.car.RyuseiService;
import com.ralvivio.v1.maglev.car.RyuseiTicketType;
import com.ralvivio.v1.maglev.net.AboardCorrectPayload;
import com.ralvivio.v1.maglev.net.AboardMovePayload;
import com.ralvivio.v1.maglev.net.BoardPayload;
import com.ralvivio.v1.maglev.net.OccupantsPayload;
import com.ralvivio.v1.maglev.net.SeatUsePayload;
import com.ralvivio.v1.maglev.track.TrackGraph;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Server-side setup of the Ryusei maglev railway: registers its chunk ticket type, network
 * payloads and receivers, and hooks its services into the server's tick, chunk, entity,
 * connection and level lifecycle events.
 */
public final class Ryusei {

    private Ryusei() {}

    public static void init() {
        // The ticket type is registered before any service tick can request chunk tickets.
        RyuseiTicketType.register();

        // Payload types must be registered before their receivers, since a receiver can only be
        // bound to a type that has a codec.
        PayloadTypeRegistry.serverboundPlay().register(AboardMovePayload.TYPE, AboardMovePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SeatUsePayload.TYPE, SeatUsePayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AboardCorrectPayload.TYPE, AboardCorrectPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OccupantsPayload.TYPE, OccupantsPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(BoardPayload.TYPE, BoardPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(AboardMovePayload.TYPE,
            (payload, context) -> AboardServer.onMove(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SeatUsePayload.TYPE,
            (payload, context) -> AboardServer.onSeatUse(context.player(), payload));

        // A line counts as busy while the ledger has a consist on it.
        TrackGraph.setBusyProbe((level, lineId) -> ConsistLedger.get(level).onLine(lineId) != null);

        // Runs once per level after each level tick, so each level's service advances on its own.
        ServerTickEvents.END_LEVEL_TICK.register(RyuseiService::tick);

        // Reconcile the level's track graph with each chunk as it loads.
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) ->
            TrackGraph.get(level).reconcile(chunk));

        // Keep the aboard registry in step with entities loading and unloading.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> AboardRegistry.loaded(entity));
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> AboardRegistry.unloaded(entity));

        // Restore a rider's aboard state when they join, and remember it when they disconnect.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> AboardServer.rejoin(handler.player));
        // The player is read through the handler at disconnect, so the aboard state is stored
        // before the player leaves the level.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> AboardServer.remember(handler.getPlayer()));

        // A level leaving memory takes its service state and rider tables along.
        ServerLevelEvents.UNLOAD.register((server, level) -> {
            // Service state is cleared first, then the rider tables, so nothing still refers to
            // the level after it unloads.
            RyuseiService.levelUnloading(level);
            AboardServer.forget(level);
            AboardRegistry.forget(level);
        });
    }
}
