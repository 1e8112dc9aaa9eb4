package com.ralvivio.v1.common.aura;

/**
 * The tuning constants and response curves behind beacon auras.
 *
 * <p>Everything here is a pure function over plain {@code float}s. Every channel
 * first scales its level by {@link #EFFECT_SCALE} into an effective level.
 * {@link AuraApplier} is the only thing that turns these into modifiers and effects.
 */
public final class AuraFormulas {

	/** Movement-speed multiplier per effective level. */
	public static final double SPEED_PER_LEVEL = 0.20;
	/** Block-break-speed multiplier per effective level. */
	public static final double BREAK_SPEED_PER_LEVEL = 0.20;
	/** Attack-speed multiplier per effective level. */
	public static final double ATTACK_SPEED_PER_LEVEL = 0.10;
	/** Attack-damage multiplier per effective level. */
	public static final double STRENGTH_PER_LEVEL = 0.30;

	/** Damage removed per effective resistance level below immunity. */
	public static final double RESISTANCE_PER_LEVEL = 0.20;
	/** At or above this effective resistance the channel removes all damage. */
	public static final float RESISTANCE_IMMUNE_LEVEL = 5f;

	/**
	 * Health healed per effective level on each call.
	 */
	public static final float REGENERATION_PER_LEVEL = 1.0f;

	/**
	 * Absorption hearts per effective level, used as both cap and refill.
	 */
	public static final float ABSORPTION_PER_LEVEL = 4.0f;

	/** At or above this effective level fire damage is fully removed. */
	public static final float FIRE_IMMUNE_LEVEL = 1f;

	/**
	 * Flat jump-strength added per effective level.
	 */
	public static final double JUMP_PER_LEVEL = 0.1;

	/** Extra safe-fall blocks per effective jump level. */
	public static final double SAFE_FALL_PER_LEVEL = 1.0;

	/** At or above this effective level night vision is granted in full. */
	public static final float NIGHT_VISION_FULL_LEVEL = 1f;

	/**
	 * Food and saturation points per effective level on each call.
	 */
	public static final float SATURATION_PER_LEVEL = 1.0f;

	/** Factor turning a raw level into an effective one. */
	public static final float EFFECT_SCALE = 0.2875f;

	private AuraFormulas() {
	}

	public static float effective(float level) {
		return level * EFFECT_SCALE;
	}

	public static boolean resistanceImmune(float level) {
		return effective(level) >= RESISTANCE_IMMUNE_LEVEL;
	}

	public static boolean fireImmune(float level) {
		// With a threshold of 1, a raw level of about 3.48 or more grants immunity.
		return effective(level) >= FIRE_IMMUNE_LEVEL;
	}

	public static boolean nightVisionFull(float level) {
		return effective(level) >= NIGHT_VISION_FULL_LEVEL;
	}

	public static double speed(float level) {
		return SPEED_PER_LEVEL * effective(level);
	}

	public static double breakSpeed(float level) {
		return BREAK_SPEED_PER_LEVEL * effective(level);
	}

	public static double attackSpeed(float level) {
		return ATTACK_SPEED_PER_LEVEL * effective(level);
	}

	public static double strength(float level) {
		return STRENGTH_PER_LEVEL * effective(level);
	}

	public static float afterResistance(float damage, float level) {
		if (resistanceImmune(level)) {
			return 0;
		}
		// The reduction factor is floored at 0, so damage never turns negative.
		return (float) (damage * Math.max(0.0, 1.0 - RESISTANCE_PER_LEVEL * effective(level)));
	}

	public static float afterFireResistance(float damage, float level) {
		if (fireImmune(level)) {
			return 0;
		}
		// Below immunity the effective level is under 1, so the factor stays between 0 and 1.
		return damage * (1f - effective(level) / FIRE_IMMUNE_LEVEL);
	}

	public static float regeneration(float level) {
		return REGENERATION_PER_LEVEL * effective(level);
	}

	public static float absorption(float level) {
		return ABSORPTION_PER_LEVEL * effective(level);
	}

	public static double jump(float level) {
		return JUMP_PER_LEVEL * effective(level);
	}

	public static double safeFall(float level) {
		return SAFE_FALL_PER_LEVEL * effective(level);
	}

	public static float nightVision(float level) {
		// Unlike the boolean nightVisionFull, this gives a 0..1 fraction of the full level.
		return Math.clamp(effective(level) / NIGHT_VISION_FULL_LEVEL, 0f, 1f);
	}

	public static float saturation(float level) {
		return SATURATION_PER_LEVEL * effective(level);
	}
}
