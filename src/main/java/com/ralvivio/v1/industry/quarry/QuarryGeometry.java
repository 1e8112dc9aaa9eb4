package com.ralvivio.v1.industry.quarry;

/**
 * Geometry of the quarry model, in model pixels.
 */
public final class QuarryGeometry {

	/** Pixels per block. */
	public static final double PX = 16.0;

	/** The drill axis in X. */
	public static final double AXIS_X = 8.0;
	/** The drill axis in Z. */
	public static final double AXIS_Z = -8.0;
	/** The drill's stroke. */
	public static final double DRILL_STROKE = 20.0;
	/** The drill's turn per tick: two full turns per default cycle. */
	public static final double DRILL_DEGREES_PER_TICK = 18.0;

	/** Screen shake amplitude. */
	public static final double SCREEN_SHAKE = 0.5;
	/** Screen shake frequency, in hertz. */
	public static final double SCREEN_HZ = 6.0;

	/** The chute's head, in model space. */
	public static final double CHUTE_X = -18.5;
	/**
	 * Same values as the V1 spec's chute vector.
	 */
	public static final double CHUTE_Y = 9.6;
	public static final double CHUTE_Z = -31.0;

	private QuarryGeometry() {
	}
}
