package com.ralvivio.v1.client.wind;

/**
 * The moving-source Doppler factor for the wind whoosh.
 */
public final class WindDoppler {

	/** Speed of sound for the Doppler factor, in blocks per second. */
	public static final double SOUND_SPEED = 80.0;

	private WindDoppler() {
	}

	/**
	 * Pitch multiplier for an emission point approaching the listener at
	 * {@code radialSpeed} blocks per second (negative while receding),
	 * clamped to {@code [0.7, 1.4]}.
	 */
	public static float pitchFactor(double radialSpeed) {
		// Example: approaching at 20 blocks/s gives 1/(1-0.25) ≈ 1.33. At 80 or more the raw
		// factor diverges or turns negative, and the clamp bounds it.
		return (float) Math.clamp(1.0 / (1.0 - radialSpeed / SOUND_SPEED), 0.7, 1.4);
	}
}
