package com.ralvivio.v1.washitsu.garden;

/**
 * Pure motion for the koinobori streamers, built on {@link FurinSway#gust}.
 *
 * <p>One envelope shared across {@link #STREAMERS} lanes, each with its own
 * {@link #PHASE_TICKS} offset and its own {@link #MASS}. Only a lift
 * magnitude is derived; no angle or axis.
 */
public final class StreamerSway {

	private StreamerSway() {}

	public static final int STREAMERS = 3;

	/** Upper bound of the lift, in degrees. */
	public static final float LIFT_MAX_DEG = 78f;

	/** Per-streamer share of the full lift. */
	private static final double[] MASS = {0.90, 0.95, 1.00};

	/** Per-streamer gust-envelope offset, in ticks, so the streamers do not move as one. */
	private static final long[] PHASE_TICKS = {0, 7, 13};

	/** Scale of the gust flutter added on top of the steady lift, in degrees. */
	public static final double FLUTTER_DEG = 14.0;

	/**
	 * This streamer's wind-derived lift.
	 *
	 * @param gameTime level game time
	 * @param packedPos block position, packed — decorrelates neighbouring poles
	 * @param openness  wind, 0..1 ({@link FurinWind#wind}), clamped internally
	 * @return lift in degrees, clamped to 0..{@link #LIFT_MAX_DEG}
	 */
	public static float lift(int streamer, long gameTime, long packedPos, double openness) {
		// Square root as in FurinSway: openness 0.25 gives drive 0.5.
		double drive = Math.sqrt(Math.clamp(openness, 0.0, 1.0));
		// streamer must be 0..2; other values overrun MASS and PHASE_TICKS.
		double gust = FurinSway.gust(gameTime + PHASE_TICKS[streamer], packedPos, 31L + streamer);
		// At drive 0 the flutter still has 0.15 weight, 2.1 degrees at most, and negative gusts
		// are cut by the clamp.
		double lift = LIFT_MAX_DEG * MASS[streamer] * drive
				+ FLUTTER_DEG * (0.15 + drive) * gust;
		return (float) Math.clamp(lift, 0.0, LIFT_MAX_DEG);
	}
}
