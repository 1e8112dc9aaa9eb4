package com.ralvivio.v1.client.sovereign;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The shapes the sovereign's one-shot effects are drawn as: a hexagonal disc lying in an
 * arbitrary plane, and a square decal flat on the floor.
 *
 * <p>Both write {@code x y z u v} floats into a caller-owned array.
 */
final class SovereignFxGeometry {

	/** Distance from the centre to a corner, in blocks. */
	static final float DISC_RADIUS = 0.9f;
	/** How far the disc is lifted off its plane along the normal. */
	static final float DISC_LIFT = 0.04f;
	/** Three rhombi of four {@code x y z u v} vertices each. */
	static final int HEX_FLOATS = 60;
	/** Four corners, each {@code x y z u v}. */
	static final int QUAD_FLOATS = 20;
	/** The uv of the apex. */
	static final float UV_CENTRE = 0.5f;

	/**
	 * Unit hexagon corners at every 60 degrees.
	 */
	private static final double[] COS = {1, 0.5, -0.5, -1, -0.5, 0.5};
	private static final double[] SIN = {0, 0.8660254037844386, 0.8660254037844386, 0, -0.8660254037844386, -0.8660254037844386};
	/** Radians to degrees. */
	private static final double DEGREES_PER_RADIAN = 180.0 / Math.PI;

	private SovereignFxGeometry() {
	}

	/**
	 * Writes a hexagon into {@code out} as three rhombi, each the apex followed by three
	 * consecutive corners. A zero or non-finite normal falls back to straight up.
	 *
	 * @return the number of rhombi written, always 3
	 */
	static int hexDisc(double cx, double cy, double cz, double nx, double ny, double nz,
			float radius, float[] out, int offset) {
		double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		// Written with negation so a NaN length also falls back to up.
		if (!(length > 1.0e-9) || Double.isInfinite(length)) {
			nx = 0;
			ny = 1;
			nz = 0;
		} else {
			nx /= length;
			ny /= length;
			nz /= length;
		}
		// Any vector not along the normal, to cross against.
		double hx = Math.abs(ny) < 0.9 ? 0 : 1;
		double hy = Math.abs(ny) < 0.9 ? 1 : 0;
		double ux = hy * nz;
		double uy = -hx * nz;
		double uz = hx * ny - hy * nx;
		// Never zero, since the helper is never close to parallel with the normal.
		double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
		ux /= ul;
		uy /= ul;
		uz /= ul;
		double vx = ny * uz - nz * uy;
		double vy = nz * ux - nx * uz;
		double vz = nx * uy - ny * ux;

		// Lifted off the plane it was asked to sit on.
		double ox = cx + nx * DISC_LIFT;
		double oy = cy + ny * DISC_LIFT;
		double oz = cz + nz * DISC_LIFT;

		int at = offset;
		for (int rhombus = 0; rhombus < 3; rhombus++) {
			// Apex, then three consecutive corners of the hexagon.
			put(out, at, ox, oy, oz, UV_CENTRE, UV_CENTRE);
			at += 5;
			for (int step = 0; step < 3; step++) {
				// Rhombi start at corners 0, 2 and 4 and wrap at 6, so the three fill the hexagon
				// without gaps.
				int k = (rhombus * 2 + step) % 6;
				double c = COS[k] * radius;
				double s = SIN[k] * radius;
				put(out, at, ox + c * ux + s * vx, oy + c * uy + s * vy, oz + c * uz + s * vz,
						(float) (UV_CENTRE + UV_CENTRE * COS[k]),
						(float) (UV_CENTRE + UV_CENTRE * SIN[k]));
				at += 5;
			}
		}
		return 3;
	}

	static int hexDisc(double cx, double cy, double cz, double nx, double ny, double nz,
			float radius, float[] out) {
		return hexDisc(cx, cy, cz, nx, ny, nz, radius, out, 0);
	}

	/**
	 * A square flat on the floor, rotated about the vertical by {@code yawRadians}.
	 *
	 * @return the number of quads written, always 1
	 */
	static int decalQuad(double cx, double cy, double cz, float halfSize, float yawRadians,
			float[] out, int offset) {
		// RigMath takes degrees.
		double degrees = yawRadians * DEGREES_PER_RADIAN;
		double c = RigMath.cosDeg(degrees);
		double s = RigMath.sinDeg(degrees);
		corner(out, offset, cx, cy, cz, -halfSize, -halfSize, c, s, 0, 0);
		corner(out, offset + 5, cx, cy, cz, -halfSize, halfSize, c, s, 0, 1);
		corner(out, offset + 10, cx, cy, cz, halfSize, halfSize, c, s, 1, 1);
		corner(out, offset + 15, cx, cy, cz, halfSize, -halfSize, c, s, 1, 0);
		return 1;
	}

	static int decalQuad(double cx, double cy, double cz, float halfSize, float yawRadians, float[] out) {
		return decalQuad(cx, cy, cz, halfSize, yawRadians, out, 0);
	}

	private static void corner(float[] out, int at, double cx, double cy, double cz,
			double dx, double dz, double c, double s, float u, float v) {
		// Rotates the offset about the vertical; y stays flat.
		put(out, at, cx + dx * c - dz * s, cy, cz + dx * s + dz * c, u, v);
	}

	private static void put(float[] out, int at, double x, double y, double z, float u, float v) {
		out[at] = (float) x;
		out[at + 1] = (float) y;
		out[at + 2] = (float) z;
		out[at + 3] = u;
		out[at + 4] = v;
	}
}
