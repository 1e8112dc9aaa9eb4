package com.ralvivio.v1.washitsu.garden;

/**
 * Furin motion: a damped spring in two horizontal axes, pushed by
 * deterministic gust noise derived from the block position and game time.
 *
 * <p>Two layers:
 * <ul>
 *   <li>excitation: a {@link #gust smoothed noise} source pushing sideways
 *       whenever the wind is positive.</li>
 *   <li>response: a damped spring per axis. Sway decays once the wind falls.</li>
 * </ul>
 */
public final class FurinSway {

	/** Spring constant — lower is a slower, heavier swing. */
	public static final double STIFFNESS = 0.03;

	/** Approximate natural swing period at {@link #STIFFNESS}, in game ticks. */
	public static final int PERIOD_NOTE = 36;
	/** Damping per tick. */
	public static final double DAMPING = 0.08;
	/** Impulse added per tick at full wind. */
	public static final double PUSH = 0.65;
	/** Scale of the Z-axis push relative to the X-axis push. */
	public static final double SIDEWAYS = 0.6;
	/** Gust envelope, game ticks, fast component. */
	public static final int GUST_SHORT = 9;
	/** Gust envelope, game ticks, slow component. */
	public static final int GUST_LONG = 31;
	/** Magnitude past which the wind alone rings the tube. */
	public static final double CHIME_DEGREES = 14.0;
	/** Game ticks the bell is held once struck. */
	public static final int MIN_GAP_TICKS = 40;

	public static final double BELL_SHARE = 0.25;

	/** Largest pitch offset either way, as a fraction of the base pitch. */
	public static final double PITCH_SPREAD = 0.03;

	private double swayX;
	private double speedX;
	private double swayZ;
	private double speedZ;

	/** Previous tick's angles, for interpolation in {@link #swayX}/{@link #swayZ}. */
	private double oldSwayX;
	private double oldSwayZ;

	/** Earliest game time at which the bell may ring again. */
	private long nextChime = Long.MIN_VALUE;

	/** Blows struck so far. Never reset. */
	private long chimes;

	/**
	 * Advance one tick.
	 *
	 * @param wind 0..1 air movement where this tube hangs
	 * @return whether the tube struck its bell this tick
	 */
	public boolean tick(long gameTime, long packedPos, double wind) {
		// Saved before stepping so swayX/swayZ(partialTick) interpolate from last tick to this
		// one.
		oldSwayX = swayX;
		oldSwayZ = swayZ;
		double before = magnitude();
		// Square root lifts light wind: wind 0.25 gives half of PUSH, 0.325. Wind above 1 is
		// capped at full push; zero or negative gives none.
		double push = wind > 0 ? PUSH * Math.sqrt(Math.min(wind, 1.0)) : 0.0;
		double pushX = push * gust(gameTime, packedPos, 11L);
		// Side-to-side push is attenuated relative to the main axis.
		double pushZ = push * SIDEWAYS * gust(gameTime, packedPos, 23L);

		// Speed is updated before the angle (semi-implicit Euler), so the new speed moves the
		// angle this same tick; swapping the two lines changes how the swing behaves.
		speedX += -STIFFNESS * swayX - DAMPING * speedX + pushX;
		swayX += speedX;
		speedZ += -STIFFNESS * swayZ - DAMPING * speedZ + pushZ;
		swayZ += speedZ;

		double after = magnitude();
		// Strike on the crossing, not on being above the line, and only once
		// the gap since the last strike has passed.
		if (before < CHIME_DEGREES && after >= CHIME_DEGREES && gameTime >= nextChime) {
			nextChime = gameTime + MIN_GAP_TICKS;
			chimes++;
			return true;
		}
		return false;
	}

	public double magnitude() {
		return Math.sqrt(swayX * swayX + swayZ * swayZ);
	}

	public long chimes() {
		return chimes;
	}

	/**
	 * The tilt to draw this frame about each horizontal axis, interpolated
	 * between the previous and the current tick.
	 */
	public float swayX(float partialTick) {
		return (float) (oldSwayX + (swayX - oldSwayX) * partialTick);
	}

	public float swayZ(float partialTick) {
		return (float) (oldSwayZ + (swayZ - oldSwayZ) * partialTick);
	}

	/**
	 * The pitch multiplier for this tube's struck note, derived from the
	 * position and spread by {@link #PITCH_SPREAD}.
	 */
	public static float pitch(long packedPos, long index) {
		return (float) (1.0 + PITCH_SPREAD * signed(packedPos, 24301L + index));
	}

	/**
	 * Two-octave gust: a fast component plus a slow one, deterministic,
	 * smoothstep-interpolated lattice noise.
	 */
	static double gust(long gameTime, long packedPos, long salt) {
		// Weights sum to 1, so the gust stays within -1..1.
		return 0.65 * noise(gameTime, packedPos, salt, GUST_SHORT)
				+ 0.35 * noise(gameTime, packedPos, salt + 7L, GUST_LONG);
	}

	/** Smoothstep-interpolated value noise, one octave, -1..1. */
	static double noise(long gameTime, long packedPos, long salt, int period) {
		// floorDiv keeps cells correct for negative time, so f stays in 0..1; e.g. time -1 with
		// period 9 is cell -1, f = 8/9.
		long cell = Math.floorDiv(gameTime, period);
		double f = (gameTime - cell * period) / (double) period;
		double a = signed(packedPos, salt * 1_000_003L + cell);
		double b = signed(packedPos, salt * 1_000_003L + cell + 1L);
		// Smoothstep has zero slope at f = 0 and f = 1, so the gust has no kink at cell edges.
		double w = f * f * (3 - 2 * f);
		return a + (b - a) * w;
	}

	/** Deterministic -1..1 from (position, salt) — an independent stream per tube. */
	static double signed(long packedPos, long salt) {
		long h = packedPos * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 31;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 29;
		h *= 0x94D049BB133111EBL;
		h ^= h >>> 32;
		// Low 31 bits over 2^30 give 0..2, less 1 gives -1..just under 1.
		return (h & 0x7FFFFFFFL) / 1_073_741_824.0 - 1.0;
	}
}
