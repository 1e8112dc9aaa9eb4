package com.ralvivio.v1.sorcery.vein;

import com.ralvivio.v1.OukaMod;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/** The attachment that holds the vein: persistent, copied on death and synced to its owner. */
public final class SpiritVeins {
	private SpiritVeins() {}

	/**
	 * Copied on death so the vein survives respawn; synced only to the player who owns it.
	 */
	public static final AttachmentType<SpiritVeinComponent> VEIN =
			AttachmentRegistry.create(OukaMod.id("spirit_vein"), builder -> builder
					.persistent(SpiritVeinComponent.CODEC)
					.copyOnDeath()
					.syncWith(SpiritVeinComponent.STREAM_CODEC, AttachmentSyncPredicate.targetOnly()));

	/**
	 * Empty on purpose: running the static initializer is the point.
	 */
	public static void init() {
		// Calling this loads the class, which registers the attachment.
	}
}
