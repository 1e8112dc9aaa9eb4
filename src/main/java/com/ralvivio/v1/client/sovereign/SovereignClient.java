/*
 * Hooks the sovereign's client effects into Fabric events once, at client setup: a resource-reload
 * listener runs the asset check, the payload receiver is registered, the level-render hook submits
 * discs and decals, the end-of-tick hook ages effect state and camera shakes, and a disconnect
 * hook empties both.
 */
package com.ralvivio.v1.client.sovereign;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Client entry point for the sovereign's effects: asset check, packet receiver, drawing,
 * ticking and cleanup.
 */
public final class SovereignClient {

	private SovereignClient() {}

	public static void init() {
		ResourceLoader.get(PackType.CLIENT_RESOURCES)
				.registerReloadListener(OukaMod.id("sovereign_assets"),
						(ResourceManagerReloadListener) SovereignAssets::verify);
		SovereignClientNetworking.init();
		LevelRenderEvents.COLLECT_SUBMITS.register(SovereignFxDraw::collect);
		// Both stores age once per client tick at its end, so their ages count whole ticks;
		// drawing and shaking add the frame's partial tick on top.
		ClientTickEvents.END_CLIENT_TICK.register(client -> { SovereignFxState.tick(); CameraShake.tick(); });
		// Nothing is carried into the next world.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> { SovereignFxState.reset(); CameraShake.reset(); });
	}
}
