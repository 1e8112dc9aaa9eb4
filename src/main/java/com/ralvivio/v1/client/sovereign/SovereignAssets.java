package com.ralvivio.v1.client.sovereign;

import com.ralvivio.v1.OukaMod;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Checks at resource reload that the sovereign's model, animation and texture files are
 * present, and logs each one that is missing with its path.
 */
public final class SovereignAssets {

	/** Greppable prefix of the missing-asset log lines. */
	public static final String FAILED = "OUKA-SOVEREIGN-ASSET-FAILED";

	/**
	 * Public because the decal render type is built from this texture.
	 */
	public static final Identifier CRACK = OukaMod.id("textures/effect/sovereign_crack.png");

	private static final Identifier[] REQUIRED = {
			OukaMod.id("geckolib/models/entity/wrought_iron_sovereign.geo.json"),
			OukaMod.id("geckolib/animations/entity/wrought_iron_sovereign.animation.json"),
			OukaMod.id("textures/entity/wrought_iron_sovereign.png"),
			OukaMod.id("textures/entity/wrought_iron_sovereign_glowmask.png"),
			OukaMod.id("geckolib/models/block/wrought_iron_statue.geo.json"),
			OukaMod.id("geckolib/animations/block/wrought_iron_statue.animation.json"),
			OukaMod.id("textures/block/wrought_iron_statue.png"),
			CRACK
	};

	private SovereignAssets() {}

	/**
	 * Only logs; a missing file does not stop the reload.
	 */
	public static void verify(ResourceManager manager) {
		int missing = 0;
		for (Identifier file : REQUIRED) {
			// Each missing file gets its own line with the prefix, so one search finds them all.
			if (manager.getResource(file).isEmpty()) {
				OukaMod.LOGGER.error("{} {}: not found", FAILED, file);
				missing++;
			}
		}
		// Printed even when nothing is missing, so a clean check is also visible.
		OukaMod.LOGGER.info("OUKA sovereign: {} of {} asset file(s) found",
				REQUIRED.length - missing, REQUIRED.length);
	}

	public static int required() {
		return REQUIRED.length;
	}
}
