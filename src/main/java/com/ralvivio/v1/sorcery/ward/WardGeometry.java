package com.ralvivio.v1.sorcery.ward;

/**
 * The field's shape: a vertical cylinder of the given radius around the center,
 * reaching the radius above and below it.
 */
public final class WardGeometry {

    private WardGeometry() {
    }

    /** Whether the offset from the center lies within the cylinder. */
    public static boolean inside(double dx, double dy, double dz, double radius) {
        // The height test uses the same radius as the circle, so a radius-4 field spans 8 blocks
        // vertically from its center.
        return dx * dx + dz * dz <= radius * radius && Math.abs(dy) <= radius;
    }

    /**
     * The fraction along the segment from {@code (fx, fy, fz)} to {@code (tx, ty, tz)} at
     * which it first enters the cylinder, or 1 when it starts inside or never enters.
     */
    public static double entry(double cx, double cy, double cz, double radius,
                               double fx, double fy, double fz, double tx, double ty, double tz) {
        // Starting inside reports no entry, so a trace that begins within a field is not stopped
        // by it.
        if (inside(fx - cx, fy - cy, fz - cz, radius)) {
            return 1D;
        }

        double lo = 0D;
        double hi = 1D;

        // The horizontal circle's crossing; a segment with no horizontal movement must
        // already be within the circle
        double ox = fx - cx;
        double oz = fz - cz;
        double dx = tx - fx;
        double dz = tz - fz;
        double a = dx * dx + dz * dz;
        double b = 2D * (ox * dx + oz * dz);
        double c = ox * ox + oz * oz - radius * radius;

        // With no horizontal movement the circle test is all-or-nothing over the whole segment.
        if (a == 0D) {
            if (c > 0D) {
                return 1D;
            }
        } else {
            double disc = b * b - 4D * a * c;

            if (disc < 0D) {
                return 1D;
            }

            double root = Math.sqrt(disc);
            // These roots solve |o + t d|² = r² for t; the smaller is entry and the larger exit,
            // clipped to [0, 1].
            lo = Math.max(lo, (-b - root) / (2D * a));
            hi = Math.min(hi, (-b + root) / (2D * a));
        }

        // The vertical band
        double oy = fy - cy;
        double dy = ty - fy;

        if (dy == 0D) {
            if (Math.abs(oy) > radius) {
                return 1D;
            }
        } else {
            // Example: oy = 6, radius 4, dy = -4 gives t1 = 2.5 and t2 = 0.5, so the band is
            // entered at 0.5.
            double t1 = (-radius - oy) / dy;
            double t2 = (radius - oy) / dy;
            lo = Math.max(lo, Math.min(t1, t2));
            hi = Math.min(hi, Math.max(t1, t2));
        }

        // An empty overlap, or one past the segment end, counts as never entering.
        return lo <= hi && lo <= 1D ? lo : 1D;
    }
}
