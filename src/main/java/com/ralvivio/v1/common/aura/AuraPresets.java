package com.ralvivio.v1.common.aura;

import com.ralvivio.v1.common.component.AuraChannel;
import com.ralvivio.v1.common.component.BeaconTuningComponent;

import java.util.List;
import java.util.Map;

/**
 * A named per-channel level assignment that can be stamped onto a tuning in one step.
 * {@link #applyTo} writes every channel, zeroing the ones a preset omits.
 */
public record AuraPresets(String key, Map<AuraChannel, Float> levels) {

	/**
	 * This preset ceiling is in raw tuned levels, before kind strength.
	 */
	private static final float MAX = 5f;

	public static final AuraPresets ALL_MAX = new AuraPresets(
			"ouka.terminal.preset.all_max",
			Map.of(
					AuraChannel.SPEED, MAX,
					AuraChannel.HASTE, MAX,
					AuraChannel.STRENGTH, MAX,
					AuraChannel.RESISTANCE, MAX,
					AuraChannel.REGENERATION, MAX,
					AuraChannel.ABSORPTION, MAX,
					AuraChannel.FIRE_RESISTANCE, MAX,
					AuraChannel.JUMP_BOOST, MAX,
					AuraChannel.NIGHT_VISION, MAX,
					AuraChannel.SATURATION, MAX));

	public static final AuraPresets DEFENSIVE_MATRIX = new AuraPresets(
			"ouka.terminal.preset.defensive_matrix",
			Map.of(
					AuraChannel.RESISTANCE, MAX,
					AuraChannel.ABSORPTION, MAX,
					AuraChannel.REGENERATION, MAX,
					AuraChannel.FIRE_RESISTANCE, MAX));

	public static final AuraPresets MINERS_PARADISE = new AuraPresets(
			"ouka.terminal.preset.miners_paradise",
			Map.of(
					AuraChannel.HASTE, MAX,
					AuraChannel.NIGHT_VISION, MAX,
					AuraChannel.SATURATION, MAX,
					AuraChannel.SPEED, 1f,
					AuraChannel.FIRE_RESISTANCE, MAX));

	public static final List<AuraPresets> ALL = List.of(ALL_MAX, DEFENSIVE_MATRIX, MINERS_PARADISE);

	/**
	 * A new {@code base} with every channel set to this preset's level (absent channels set 0, so the
	 * result exactly matches the preset rather than blending with whatever was tuned before).
	 */
	public BeaconTuningComponent applyTo(BeaconTuningComponent base) {
		// Each withLevel returns a new tuning, so base itself is not changed.
		BeaconTuningComponent out = base;
		for (AuraChannel channel : AuraChannel.values()) {
			out = out.withLevel(channel, levels.getOrDefault(channel, 0f));
		}
		return out;
	}
}
