package com.ralvivio.v1.industry.quarry;

/**
 * The shape of a quarry cycle: the shaft plunges for the cycle's ticks less
 * the lift ticks, then lifts back to its stowed height. Both segments are
 * smoothstep curves, so the shaft starts and stops with zero velocity.
 */
public final class QuarryCycle {

	/** Ticks in the default cycle. */
	public static final int CYCLE_TICKS = 40;

	/** Ticks the default cycle spends lifting. */
	public static final int LIFT_TICKS = 4;

	/** Ticks the default cycle spends plunging. */
	public static final int PLUNGE_TICKS = CYCLE_TICKS - LIFT_TICKS;

	private QuarryCycle() {
	}

	/**
	 * Smoothstep, clamped: 0 at 0, 1 at 1, and 3x² − 2x³ between, with zero
	 * slope at both ends.
	 */
	private static double smooth(double x) {
		// Clamped so inputs outside 0 to 1 hold at the end values.
		double t = Math.clamp(x, 0.0, 1.0);
		return t * t * (3.0 - 2.0 * t);
	}

	/**
	 * Drill depth for the default timing, from 0 stowed to 1 seated; 0 at
	 * {@code tick = k·CYCLE_TICKS}.
	 */
	public static double depth(double tick) {
		return depth(tick, CYCLE_TICKS, LIFT_TICKS);
	}

	/**
	 * Drill depth for an arbitrary timing, from 0 stowed to 1 seated: the
	 * cycle spends {@code liftTicks} of every {@code cycleTicks} lifting and
	 * the rest plunging.
	 */
	public static double depth(double tick, int cycleTicks, int liftTicks) {
		int plunge = cycleTicks - liftTicks;
		// Floor-based remainder stays within 0 to cycleTicks even for negative ticks; for tick 45
		// on a 40-tick cycle t is 5.
		double t = tick - Math.floor(tick / cycleTicks) * (double) cycleTicks;
		if (t < plunge) {
			return smooth(t / plunge);
		}
		// Lift phase: with 40 and 4, tick 38 gives 1 − smooth(0.5) = 0.5.
		return 1.0 - smooth((t - plunge) / liftTicks);
	}
}
