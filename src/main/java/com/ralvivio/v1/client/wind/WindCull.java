package com.ralvivio.v1.client.wind;

import org.joml.Matrix4f;

/**
 * Cull and LOD math for the wind submit pass.
 *
 * <p>A turbine is culled as a sphere of radius {@value #SPHERE_RADIUS}
 * against the left, right, bottom and top clip planes and the eye plane, and
 * dropped when it projects below {@link #MIN_SCREEN_RADIUS}.
 */
public final class WindCull {

	/** Farm ceiling. */
	public static final int MAX_TURBINES = 48;

	/** Render-distance cap in blocks. */
	public static final double MAX_DISTANCE = 256.0;

	/** LOD 0 within this distance. */
	public static final double LOD_NEAR = 64.0;

	/** LOD 2 beyond this distance. */
	public static final double LOD_MID = 128.0;

	private WindCull() {
	}

	/** LOD tier by distance: 0 near, 1 mid, 2 far. */
	public static int lod(double distance) {
		// The bounds are exclusive: exactly 64 is tier 0, and exactly 128 is tier 1.
		return distance > LOD_MID ? 2 : distance > LOD_NEAR ? 1 : 0;
	}

	/** Cull sphere radius. */
	public static final double SPHERE_RADIUS = 21.0;

	/** Y offset of the cull sphere centre. */
	public static final double SPHERE_CENTRE_Y = 17.5;

	/** Minimum projected radius in NDC units (half-size = 1). */
	static final double MIN_SCREEN_RADIUS = 0.0005;

	/**
	 * Submit visibility for the colour pass.
	 *
	 * <p>Returns {@code false} when the sphere lies wholly outside one of the
	 * tested planes, or when it projects below {@link #MIN_SCREEN_RADIUS} on
	 * both axes.
	 *
	 * @param viewProjection combined {@code projection * view}
	 * @param cx             sphere centre x
	 * @param cy             sphere centre y
	 * @param cz             sphere centre z
	 */
	public static boolean sphereVisible(
			Matrix4f viewProjection, float projection00, float projection11,
			double cx, double cy, double cz, double radius
	) {
		// Rows 0, 1 and 3 of the clip matrix (JOML's mCR is column C, row R).
		double row0x = viewProjection.m00();
		double row0y = viewProjection.m10();
		double row0z = viewProjection.m20();
		double row0w = viewProjection.m30();
		double row1x = viewProjection.m01();
		double row1y = viewProjection.m11();
		double row1z = viewProjection.m21();
		double row1w = viewProjection.m31();
		double row3x = viewProjection.m03();
		double row3y = viewProjection.m13();
		double row3z = viewProjection.m23();
		double row3w = viewProjection.m33();

		// x in [-w,w], y in [-w,w], then w >= 0
		if (outside(row3x + row0x, row3y + row0y, row3z + row0z, row3w + row0w, cx, cy, cz, radius)
				|| outside(row3x - row0x, row3y - row0y, row3z - row0z, row3w - row0w, cx, cy, cz, radius)
				|| outside(row3x + row1x, row3y + row1y, row3z + row1z, row3w + row1w, cx, cy, cz, radius)
				|| outside(row3x - row1x, row3y - row1y, row3z - row1z, row3w - row1w, cx, cy, cz, radius)) {
			return false;
		}
		// The w >= 0 plane drops spheres wholly behind the eye.
		if (outside(row3x, row3y, row3z, row3w, cx, cy, cz, radius)) {
			return false;
		}

		// Spheres at or near the eye plane always count as visible.
		double depth = row3x * cx + row3y * cy + row3z * cz + row3w;
		// Below a depth of 0.05 the division would blow up or flip sign, so those spheres skip the
		// size test.
		if (depth > 0.05) {
			double radiusX = radius * projection00 / depth;
			double radiusY = radius * projection11 / depth;
			// Written with negations so a NaN radius counts as visible. A sphere is dropped only
			// when it is small on both axes.
			return !(radiusX < MIN_SCREEN_RADIUS) || !(radiusY < MIN_SCREEN_RADIUS);
		}
		return true;
	}

	/**
	 * Maximum camera distance a turbine can sit at and still be drawn: the
	 * render distance in blocks, capped at {@link #MAX_DISTANCE}, plus the
	 * sphere.
	 */
	public static double viewDistance(double renderDistanceChunks) {
		// Example: 12 chunks gives 192 + 21 = 213 blocks; 32 chunks caps at 256 + 21 = 277.
		double renderBlocks = Math.min(renderDistanceChunks * 16.0, MAX_DISTANCE);
		return renderBlocks + SPHERE_RADIUS;
	}

	private static boolean outside(
			double a, double b, double c, double d, double cx, double cy, double cz, double radius
	) {
		double length = Math.sqrt(a * a + b * b + c * c);
		// A degenerate plane with no normal never culls anything.
		if (length < 1.0E-12) {
			return false;
		}
		// The distance is normalised by the plane normal, so it compares in world units against
		// the radius.
		return (a * cx + b * cy + c * cz + d) / length < -radius;
	}

	/**
	 * Inserts {@code index} into the nearest-first arrays, keeping at most
	 * {@code capacity} entries. Returns the new population.
	 */
	public static int insertNearest(
			int[] near, double[] distanceSq, int size, int capacity, int index, double distance
	) {
		int count = size;
		// The negated >= lets a NaN distance in; with size 0 and capacity 0 the index count - 1
		// would be -1.
		if (count < capacity || !(distance >= distanceSq[count - 1])) {
			// When full, the last entry is overwritten and so evicted; entries with equal distance
			// stay ahead of the new one.
			int j = count < capacity ? count : capacity - 1;
			while (j > 0 && distanceSq[j - 1] > distance) {
				distanceSq[j] = distanceSq[j - 1];
				near[j] = near[j - 1];
				j--;
			}
			distanceSq[j] = distance;
			near[j] = index;
			count = count < capacity ? count + 1 : count;
		}
		return count;
	}
}
