/*
 * Builds one SovereignFxPayload from an effect kind, position, direction, strength and entity id.
 * It then sends the payload to every player tracking the chunk that contains that point.
 */
package com.ralvivio.v1.sovereign;

import com.ralvivio.v1.sovereign.net.SovereignFxPayload;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Серверная отправка FX-пакетов владельца.
 */
public final class SovereignFxSender {

	private SovereignFxSender() {}

	/**
	 * Рассылает FX-пакет всем игрокам, отслеживающим блок в точке {@code (x, y, z)}.
	 */
	public static void send(ServerLevel level, byte kind, double x, double y, double z,
			float nx, float ny, float nz, float strength, int entityId) {
		// The payload takes entityId second, so the argument order here differs from the parameter
		// order of send.
		final SovereignFxPayload payload = new SovereignFxPayload(
				kind, entityId, x, y, z, nx, ny, nz, strength);
		// BlockPos.containing floors the coordinates. If no player tracks the position, nothing is
		// sent.
		for (final ServerPlayer player : PlayerLookup.tracking(level, BlockPos.containing(x, y, z))) {
			ServerPlayNetworking.send(player, payload);
		}
	}

}
