package com.ralvivio.v1.client.sovereign;

import com.ralvivio.v1.oke.rig.RigMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side camera shake for the sovereign's impacts. Each shock shakes the view
 * hardest at its source and fades linearly with distance and quadratically with age.
 *
 * <p>This only moves the camera and changes no game state.
 */
public final class CameraShake {

	/** How many shocks can be live at once; a new one past this replaces the oldest. */
	public static final int MAX = 8;

	/** The second axis is turned down a little against the first. */
	static final float PITCH_SCALE = 0.7f;

	/** Radians to degrees. */
	private static final double DEGREES_PER_RADIAN = 180.0 / Math.PI;

	/**
	 * One shock per index across all these arrays; only indices below count are live.
	 */
	private static final double[] POS_X = new double[MAX];
	private static final double[] POS_Y = new double[MAX];
	private static final double[] POS_Z = new double[MAX];
	private static final float[] STRENGTH = new float[MAX];
	private static final float[] RANGE = new float[MAX];
	private static final int[] LIFE = new int[MAX];
	private static final int[] AGE = new int[MAX];
	/** Each shock shakes a different way without needing a random number per frame. */
	private static final int[] SEED = new int[MAX];

	private static int count;
	private static int nextSeed;
	private static float partial;

	// Supplies the eye position; the game supplies the player's.
	static Eyes eyes = CameraShake::playerEyes;
	private static final double[] EYE = new double[3];

	private CameraShake() {}

	/**
	 * Fire a shock at something. Non-positive strength, range or life is ignored.
	 *
	 * @param strengthRadians shake at the epicentre, in radians
	 * @param range blocks, and the far end; a player beyond it feels nothing
	 * @param lifeTicks ticks the shock lasts
	 */
	public static void add(double x, double y, double z, float strengthRadians, float range, int lifeTicks) {
		// Written with negation so NaN strength or range is rejected too.
		if (!(strengthRadians > 0f) || !(range > 0f) || lifeTicks <= 0) {
			return;
		}
		int slot;
		if (count < MAX) {
			slot = count++;
		} else {
			// Full: the oldest shock makes room for the new one.
			slot = 0;
			// Picks the highest age; ties keep the lowest index.
			for (int i = 1; i < count; i++) {
				if (AGE[i] > AGE[slot]) {
					slot = i;
				}
			}
		}
		POS_X[slot] = x;
		POS_Y[slot] = y;
		POS_Z[slot] = z;
		STRENGTH[slot] = strengthRadians;
		RANGE[slot] = range;
		LIFE[slot] = lifeTicks;
		AGE[slot] = 0;
		SEED[slot] = nextSeed++;
	}

	/**
	 * Ages every shock by one, drops the expired and packs the survivors to the front in their old
	 * order.
	 */
	public static void tick() {
		int kept = 0;
		for (int i = 0; i < count; i++) {
			AGE[i]++;
			// A shock of life 1 is gone after its first tick.
			if (AGE[i] >= LIFE[i]) {
				continue;
			}
			if (kept != i) {
				POS_X[kept] = POS_X[i];
				POS_Y[kept] = POS_Y[i];
				POS_Z[kept] = POS_Z[i];
				STRENGTH[kept] = STRENGTH[i];
				RANGE[kept] = RANGE[i];
				LIFE[kept] = LIFE[i];
				AGE[kept] = AGE[i];
				SEED[kept] = SEED[i];
			}
			kept++;
		}
		count = kept;
	}

	/** The partial tick is frame state, not something one tick can be asked to know. */
	public static void frame(float partialTicks) {
		partial = partialTicks;
	}

	/**
	 * Shake for this frame on one axis, in radians. Nothing when the camera is detached
	 * or there is no player; axes other than 0 are scaled by {@link #PITCH_SCALE}.
	 */
	public static float radians(boolean detached, int axis) {
		if (detached || count == 0) {
			return 0f;
		}
		// No eye position means no shake rather than a shake from the origin.
		if (!eyes.read(EYE)) {
			return 0f;
		}
		return sum(EYE[0], EYE[1], EYE[2], axis);
	}

	private static boolean playerEyes(double[] out) {
		Minecraft mc = Minecraft.getInstance();
		if (mc == null) {
			return false;
		}
		LocalPlayer player = mc.player;
		if (player == null) {
			return false;
		}
		out[0] = player.getX();
		out[1] = player.getEyeY();
		out[2] = player.getZ();
		return true;
	}

	static float sum(double ex, double ey, double ez, int axis) {
		float total = 0f;
		for (int i = 0; i < count; i++) {
			double dx = POS_X[i] - ex;
			double dy = POS_Y[i] - ey;
			double dz = POS_Z[i] - ez;
			float reach = falloff(Math.sqrt(dx * dx + dy * dy + dz * dz), RANGE[i]);
			if (reach <= 0f) {
				continue;
			}
			// Phase runs continuously between ticks, so the wobble does not step at tick rate.
			float phase = AGE[i] + partial;
			float fade = decay(phase, LIFE[i]);
			if (fade <= 0f) {
				continue;
			}
			// Shocks add up, so overlapping impacts shake harder than either alone.
			total += STRENGTH[i] * reach * fade * noise(phase, SEED[i], axis);
		}
		return axis == 0 ? total : total * PITCH_SCALE;
	}

	/** Linear, from full at the source to nothing at {@code range}. */
	static float falloff(double distance, float range) {
		if (!(range > 0f)) {
			return 0f;
		}
		// Example: 8 blocks away with range 32 gives 0.75; at or past 32 gives 0.
		return (float) Math.clamp(1.0 - distance / range, 0.0, 1.0);
	}

	/** {@code (1 - age / life)} squared, so it settles. */
	static float decay(float age, int life) {
		// Also covers the frame after the last tick, when age plus partial reaches life.
		if (age >= life) {
			return 0f;
		}
		// Example: age 5 of life 20 gives 0.75 squared, 0.5625.
		float f = 1f - age / life;
		return (1f - age / life) * f;
	}

	/** A deterministic wobble from a few sines, seeded per shock and per axis. */
	static float noise(float phase, int seed, int axis) {
		// The degree conversion feeds radians to a sine taking degrees; the seed and axis offsets
		// keep shocks and axes out of step.
		double theta = (phase * 37.0 + seed * 1.7 + axis * 2.3) * DEGREES_PER_RADIAN;
		return (float) RigMath.sinDeg(theta);
	}

	public static int live() {
		return count;
	}

	/**
	 * Slots past count hold stale data but are never read, since every loop stops at count.
	 */
	public static void reset() {
		count = 0;
		partial = 0f;
	}

	interface Eyes {
		boolean read(double[] out);
	}
}
