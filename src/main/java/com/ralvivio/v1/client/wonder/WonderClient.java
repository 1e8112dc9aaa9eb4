package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Client-side Wonder-rig bootstrap: registers the rig reload listener, the
 * guns' item model type, the first-fit tip check and the Punchy compat hook.
 */
public final class WonderClient {

	private WonderClient() {
	}

	/**
	 * Registers the reload listener, the tick hook and the startup hook; meant to run once, since
	 * a second call would register every hook again.
	 */
	public static void init() {
		// Rigs reload with client resources under the wonder_rigs id, so a resource-pack reload
		// rebuilds them.
		ResourceLoader.get(PackType.CLIENT_RESOURCES)
			.registerReloadListener(OukaMod.id("wonder_rigs"), (ResourceManagerReloadListener) WonderRigs::reload);
		// The guns' item definitions (assets/ouka/items) draw through this type.
		SpecialModelRenderers.ID_MAPPER.put(WonderItemModel.TYPE, WonderItemModel.Unbaked.MAP_CODEC);
		// first-fit tip check: a fresh grab of a Wonder part while holding a Wonder
		// gun says so, once per world
		ClientTickEvents.END_CLIENT_TICK
			.register(WonderFirstFit::tick);
		// Punchy compat installs once the client has started
		ClientLifecycleEvents.CLIENT_STARTED
			.register(client -> PunchyCompat.install());
	}
}
