/*
 * Holds the GeckoLib animation clips for the sovereign model, each named PREFIX plus a clip name.
 * thenLoop clips repeat, thenPlay clips run once, and thenPlayAndHold clips stop on their last
 * frame until another animation replaces them.
 */
package com.ralvivio.v1.sovereign;

import com.geckolib.animation.RawAnimation;

/**
 * Анимации GeckoLib-модели владельца.
 */
public final class SovereignAnimations {

	/**
	 * Every clip name below is built from this prefix, so it has to match the animation names in
	 * the model's animation file.
	 */
	public static final String PREFIX = "animation.wrought_iron_sovereign.";

	public static final RawAnimation DORMANT = RawAnimation.begin().thenLoop(PREFIX + "dormant");
	public static final RawAnimation AWAKEN  = RawAnimation.begin().thenPlayAndHold(PREFIX + "awaken");
	public static final RawAnimation IDLE    = RawAnimation.begin().thenLoop(PREFIX + "idle");
	public static final RawAnimation WALK    = RawAnimation.begin().thenLoop(PREFIX + "walk");
	public static final RawAnimation BASH    = RawAnimation.begin().thenPlay(PREFIX + "bash");
	public static final RawAnimation CLEAVE  = RawAnimation.begin().thenPlayAndHold(PREFIX + "cleave");

	public static final RawAnimation STUCK            = RawAnimation.begin().thenPlayAndHold(PREFIX + "stuck");
	/**
	 * Plays only the sweep clip, with no pull-out stage before it, unlike PULL_OUT_THEN_SWEEP.
	 */
	public static final RawAnimation SWEEP_ONLY       = RawAnimation.begin().thenPlayAndHold(PREFIX + "sweep");
	/** Сначала вытаскивает оружие, затем выполняет размах. */
	public static final RawAnimation PULL_OUT_THEN_SWEEP = RawAnimation.begin()
			.thenPlay(PREFIX + "pull_out").thenPlayAndHold(PREFIX + "sweep");

	public static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold(PREFIX + "death");

	private SovereignAnimations() {}
}
