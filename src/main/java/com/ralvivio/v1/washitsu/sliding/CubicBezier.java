package com.ralvivio.v1.washitsu.sliding;

/**
 * A CSS {@code cubic-bezier(x1, y1, x2, y2)} timing curve: the curve that runs from (0, 0) to (1, 1),
 * its control points at {@code (x1, y1)} and {@code (x2, y2)}.
 */
public record CubicBezier(double x1, double y1, double x2, double y2) {
	/** The easing sliding panels move by: CSS {@code ease}, {@code cubic-bezier(0.25, 0.1, 0.25, 1.0)}. */
	public static final CubicBezier SLIDE = new CubicBezier(0.25, 0.1, 0.25, 1.0);

	/** The tolerance on x at which {@link #solve} stops. */
	private static final double EPSILON = 1e-7;

	public CubicBezier {
		// A control point farther out than the end makes x non-monotonic, and a non-monotonic x has no
		// inverse for ease to find. Rejected here, where it is a mistake, rather than there.
		if (!(x1 >= 0 && x1 <= 1 && x2 >= 0 && x2 <= 1)) {
			throw new IllegalArgumentException("a timing curve's x control points must lie in 0..1 (got " + x1 + ", " + x2 + ")");
		}
	}

	/** The curve's y at {@code t} — how far along the motion is by the time {@code t} of it has elapsed. */
	public double ease(double t) {
		// Zero, negatives and NaN all read as not yet started.
		if (!(t > 0)) return 0; // NaN compares false with everything, so it lands here too
		if (t >= 1) return 1;
		return sample(solve(t), y1, y2);
	}

	/** The curve's parameter where {@code x(s) == t} — the one step with no closed form. */
	private double solve(double t) {
		// Newton's method first; it usually converges in a few steps.
		double s = t;
		for (int i = 0; i < 8; i++) {
			double error = sample(s, x1, x2) - t;
			if (Math.abs(error) < EPSILON) return s;
			double slope = slope(s, x1, x2);
			// A near-zero slope would make the Newton step huge or infinite.
			if (Math.abs(slope) < 1e-6) break; // flat where it needed to be steep: bisect instead
			s -= error / slope;
		}
		// Bisection as the fallback: slower, but it always converges on a monotonic curve.
		double lo = 0, hi = 1;
		// Bisection restarts from t, not from where Newton stopped, so a diverged Newton guess
		// outside 0..1 cannot leak in.
		s = t;
		for (int i = 0; i < 64 && hi - lo > EPSILON; i++) {
			double x = sample(s, x1, x2);
			if (x < t) lo = s; else hi = s;
			s = (lo + hi) * 0.5;
		}
		return s;
	}

	/** One coordinate of the curve at parameter {@code s}, for control values 0, {@code p1}, {@code p2} and 1. */
	private static double sample(double s, double p1, double p2) {
		double c = 3 * p1;
		double b = 3 * (p2 - p1) - c;
		// The Bernstein form expanded to a cubic in s; with p1 = 0.25 and p2 = 0.25 this gives c =
		// 0.75, b = -0.75, a = 1.
		double a = 1 - c - b;
		return ((a * s + b) * s + c) * s;
	}

	/** The derivative of {@link #sample} with respect to {@code s}. */
	private static double slope(double s, double p1, double p2) {
		double c = 3 * p1;
		double b = 3 * (p2 - p1) - c;
		double a = 1 - c - b;
		return (3 * a * s + 2 * b) * s + c;
	}
}
