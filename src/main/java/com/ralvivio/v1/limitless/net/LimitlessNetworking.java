/*
 * Registers each packet type with its codec for its direction. Every incoming action packet goes
 * to Limitless.act with the sending player and the packet's three values.
 */
package com.ralvivio.v1.limitless.net;

import com.ralvivio.v1.limitless.Limitless;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class LimitlessNetworking {

    private LimitlessNetworking() {}

    /**
     * Run this before any of these payloads are sent or received, so that each type has a codec to
     * encode and decode it.
     */
    public static void init() {
        PayloadTypeRegistry.serverboundPlay().register(LimitlessActionPayload.TYPE, LimitlessActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SixEyesTargetSyncPayload.TYPE, SixEyesTargetSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SukunaShrineVisualPayload.TYPE, SukunaShrineVisualPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(LimitlessActionPayload.TYPE, (payload, context) ->
            Limitless.act(context.player(), payload.character(), payload.action(), payload.argument()));
    }
}
