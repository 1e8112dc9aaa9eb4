package com.ralvivio.v1.industry.crafter;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

/**
 * Invalidating the crafter's recipe resolutions.　Every datapack reload bumps a generation
 * counter; a crafter whose cached answer was resolved under another generation looks its
 * pattern up again.
 */
public final class CrafterRecipes {
	private static volatile int generation;

	private CrafterRecipes() {
	}

	public static void init() {
		// This runs whether or not the reload succeeded, so every crafter looks its pattern up
		// again either way.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> invalidate());
	}

	/** The current generation, bumped once per datapack reload. */
	public static int generation() {
		return generation;
	}

	public static void invalidate() {
		// This is not atomic on a volatile; it only needs to move away from the value a crafter
		// cached.
		generation++;
	}
}
