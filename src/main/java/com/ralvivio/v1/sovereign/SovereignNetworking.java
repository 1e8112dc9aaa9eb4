/*
 * Registers the FX payload type and its codec for server-to-client play traffic, so that
 * SovereignFxSender can send it.
 */
package com.ralvivio.v1.sovereign;

import com.ralvivio.v1.sovereign.net.SovereignFxPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Регистрация clientbound FX-пакета владельца.
 */
public final class SovereignNetworking {

	private SovereignNetworking() {}

	public static void init() {
		PayloadTypeRegistry.clientboundPlay().register(SovereignFxPayload.TYPE, SovereignFxPayload.STREAM_CODEC);
	}
}
