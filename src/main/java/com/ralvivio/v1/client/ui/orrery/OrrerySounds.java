package com.ralvivio.v1.client.ui.orrery;

import com.ralvivio.v1.common.registry.OukaSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * The orrery's few sounds, named once: a screen reaches for {@code OrrerySounds.click()}
 * rather than an event, so a volume retune lands here alone.
 *
 * <p>Pitch is clamped to 0.5..2.0.
 */
public final class OrrerySounds {
	/** The default volume for the UI sounds. */
	public static final float VOLUME = 0.35F;

	private OrrerySounds() {
	}

	/** Plays {@code event} at {@code pitch}, clamped to 0.5..2.0. No-op with no sound system. */
	public static void play(SoundEvent event, float pitch, float volume) {
		Minecraft minecraft = Minecraft.getInstance();
		// A null check lets sounds be requested before the client or its sound manager exists.
		if (minecraft == null || minecraft.getSoundManager() == null) {
			return;
		}
		minecraft.getSoundManager().play(
				SimpleSoundInstance.forUI(event, Math.clamp(pitch, 0.5F, 2.0F), volume));
	}

	/** A soft click: the slider press. */
	public static void click() {
		play(OukaSounds.ORRERY_CLICK, 1.0F, VOLUME);
	}

	/** The screen opening. */
	public static void open() {
		play(OukaSounds.ORRERY_OPEN, 1.0F, VOLUME);
	}

	/** The screen closing. */
	public static void close() {
		play(OukaSounds.ORRERY_CLOSE, 1.0F, VOLUME);
	}

	/** The first touch of an armed control. */
	public static void hover() {
		// Half VOLUME: passing over a control is quieter than a press.
		play(OukaSounds.ORRERY_HOVER, 1.0F, VOLUME * 0.5F);
	}

	/** The commit. */
	public static void confirm() {
		play(OukaSounds.ORRERY_CONFIRM, 1.0F, VOLUME);
	}

	/** A binary's flip on or off. */
	public static void toggle(boolean on) {
		play(on ? OukaSounds.ORRERY_TOGGLE_ON : OukaSounds.ORRERY_TOGGLE_OFF, 1.0F, VOLUME);
	}

	/**
	 * A detent landing: pitch climbs with position, so the sweep of a range sounds
	 * ordered. Quieter than {@link #click}.
	 */
	public static void tick(double position) {
		// Pitch runs from 0.8 to 1.4 across the travel.
		float pitch = 0.8F + 0.6F * (float) Math.clamp(position, 0.0, 1.0);
		// 60% of VOLUME, 0.21, so frequent detent ticks sit under a click.
		play(OukaSounds.ORRERY_TICK, pitch, VOLUME * 0.6F);
	}
}
