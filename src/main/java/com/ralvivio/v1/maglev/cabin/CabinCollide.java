/*
 * Moves an upright, square-based box through a set of solid boxes, stored as six doubles each (min
 * x, y, z then max x, y, z). collide clips the requested motion axis by axis and may try a step-up
 * path, writing the outcome into a reused Result; depenetrate nudges a box that already overlaps a
 * solid back out. Both go through clip and firstOverlap, which scan every box in the CabinShape.
 */
package com.ralvivio.v1.maglev.cabin;

public final class CabinCollide {

    private static final double EPS = 1.0E-7;

    /**
     * Mutable holder filled by collide, so callers can reuse one instance instead of allocating
     * per move.
     */
    public static final class Result {
        public double dx;
        public double dy;
        public double dz;
        public boolean xHit;
        public boolean zHit;
        public boolean yHit;
        public boolean landed;
    }

    private CabinCollide() {}

    public static void collide(CabinShape shape, double fx, double fy, double fz,
                               double width, double height, double mx, double my, double mz,
                               double step, boolean onGround, Result out) {
        // fx, fy, fz are the centre of the base; the box spans width on x and z and height upward
        // from fy.
        double hw = width / 2.0;
        double x0 = fx - hw, x1 = fx + hw;
        double y0 = fy, y1 = fy + height;
        double z0 = fz - hw, z1 = fz + hw;

        // Vertical motion is clipped first, and both horizontal clips run at the already-moved
        // height.
        double dy = clip(shape, 1, my, x0, y0, z0, x1, y1, z1);
        double dx;
        double dz;
        // The larger horizontal component goes first and the second clip starts from the first's
        // result, so each axis sees the other's motion.
        if (Math.abs(mx) >= Math.abs(mz)) {
            dx = clip(shape, 0, mx, x0, y0 + dy, z0, x1, y1 + dy, z1);
            dz = clip(shape, 2, mz, x0 + dx, y0 + dy, z0, x1 + dx, y1 + dy, z1);
        } else {
            dz = clip(shape, 2, mz, x0, y0 + dy, z0, x1, y1 + dy, z1);
            dx = clip(shape, 0, mx, x0, y0 + dy, z0 + dz, x1, y1 + dy, z1 + dz);
        }
        // Horizontal hits allow a small tolerance, while the vertical check needs an exact match,
        // which holds because clip returns d unchanged when nothing blocks.
        boolean xHit = Math.abs(dx - mx) >= 1.0E-5;
        boolean zHit = Math.abs(dz - mz) >= 1.0E-5;
        boolean yHit = dy != my;
        boolean landed = yHit && my < 0.0;

        // Try stepping up: lift by the step height, move horizontally, drop back down,
        // and keep that path if it covers more horizontal distance.
        if (step > 0.0 && (onGround || (yHit && my < 0.0)) && (xHit || zHit)) {
            // Lifts by step from the start position, clipped against anything overhead, so up may
            // be less than step.
            double up = clip(shape, 1, step, x0, y0, z0, x1, y1, z1);
            double ux;
            double uz;
            if (Math.abs(mx) >= Math.abs(mz)) {
                ux = clip(shape, 0, mx, x0, y0 + up, z0, x1, y1 + up, z1);
                uz = clip(shape, 2, mz, x0 + ux, y0 + up, z0, x1 + ux, y1 + up, z1);
            } else {
                uz = clip(shape, 2, mz, x0, y0 + up, z0, x1, y1 + up, z1);
                ux = clip(shape, 0, mx, x0, y0 + up, z0 + uz, x1, y1 + up, z1 + uz);
            }
            // Drops at most the lifted amount, so the stepped path never ends below the starting
            // height.
            double down = clip(shape, 1, -up, x0 + ux, y0 + up, z0 + uz,
                x1 + ux, y1 + up, z1 + uz);
            double clearUp = ux * ux + uz * uz;
            double clearDown = dx * dx + dz * dz;
            // Squared horizontal distances are compared; the step-up path wins only if it strictly
            // travels farther.
            if (clearUp > clearDown + 1.0E-12) {
                dx = ux;
                dz = uz;
                dy = up + down;
                xHit = Math.abs(dx - mx) >= 1.0E-5;
                zHit = Math.abs(dz - mz) >= 1.0E-5;
                yHit = dy != my;
                // A step-up always ends resting on something, so it counts as landed.
                landed = true;
            }
        }

        out.dx = dx;
        out.dy = dy;
        out.dz = dz;
        out.xHit = xHit;
        out.zHit = zHit;
        out.yHit = yHit;
        out.landed = landed;
    }

    /**
     * feet is the base centre and is changed in place; true means the box ends clear, false means
     * the needed push was too large or no push direction was found.
     */
    public static boolean depenetrate(CabinShape shape, double[] feet, double width,
                                      double height, double step) {
        double hw = width / 2.0;
        double[] b = shape.boxes();
        // Up to four fixes, one overlapping box per pass, then a final check decides the result.
        for (int iter = 0; iter < 4; iter++) {
            double x0 = feet[0] - hw, x1 = feet[0] + hw;
            double y0 = feet[1], y1 = feet[1] + height;
            double z0 = feet[2] - hw, z1 = feet[2] + hw;
            int hit = firstOverlap(shape, x0, y0, z0, x1, y1, z1);
            if (hit < 0) {
                return true;
            }
            int o = 6 * hit;
            double ry = b[o + 4] - y0;
            // If the box's top is within step above the feet, lift onto it instead of sliding
            // sideways.
            if (ry > 0.0 && ry <= step + 1.0E-9) {
                feet[1] += ry;
                continue;
            }
            // Otherwise push out horizontally along the smallest positive overlap.
            double ox0 = b[o + 3] - x0;
            double ox1 = x1 - b[o + 0];
            double oz0 = b[o + 5] - z0;
            double oz1 = z1 - b[o + 2];
            double best = Double.POSITIVE_INFINITY;
            int axis = -1;
            if (ox0 > 0.0 && ox0 < best) {
                best = ox0;
                axis = 0;
            }
            if (ox1 > 0.0 && ox1 < best) {
                best = ox1;
                axis = 1;
            }
            if (oz0 > 0.0 && oz0 < best) {
                best = oz0;
                axis = 2;
            }
            if (oz1 > 0.0 && oz1 < best) {
                best = oz1;
                axis = 3;
            }
            // Pushes larger than 0.1 are refused so a deeply embedded box is not shoved through a
            // wall.
            if (axis < 0 || best > 0.1) {
                return false;
            }
            if (axis == 0) {
                feet[0] += best;
            } else if (axis == 1) {
                feet[0] -= best;
            } else if (axis == 2) {
                feet[2] += best;
            } else {
                feet[2] -= best;
            }
        }
        return firstOverlap(shape, feet[0] - hw, feet[1], feet[2] - hw,
            feet[0] + hw, feet[1] + height, feet[2] + hw) < 0;
    }

    private static double pick(int k, double x, double y, double z) {
        return k == 0 ? x : (k == 1 ? y : z);
    }

    /**
     * Returns how far along axis the box can travel, at most d, stopping at the first solid in the
     * way.
     */
    private static double clip(CabinShape shape, int axis, double d,
                               double x0, double y0, double z0, double x1, double y1, double z1) {
        if (d == 0.0) {
            return 0.0;
        }
        double res = d;
        double[] b = shape.boxes();
        int count = shape.count();
        // a1 and a2 are the two other axes; for axis 1 they are 2 and 0.
        int a1 = (axis + 1) % 3;
        int a2 = (axis + 2) % 3;
        double ms = pick(axis, x0, y0, z0);
        double me = pick(axis, x1, y1, z1);
        double s1 = pick(a1, x0, y0, z0);
        double e1 = pick(a1, x1, y1, z1);
        double s2 = pick(a2, x0, y0, z0);
        double e2 = pick(a2, x1, y1, z1);
        for (int i = 0; i < count; i++) {
            int o = 6 * i;
            // Boxes that only touch or miss on either other axis cannot block motion along this
            // one.
            if (Math.min(b[o + a1 + 3], e1) - Math.max(b[o + a1], s1) <= EPS) {
                continue;
            }
            if (Math.min(b[o + a2 + 3], e2) - Math.max(b[o + a2], s2) <= EPS) {
                continue;
            }
            // Moving forward, only boxes at or ahead of the leading face count; a gap of -EPS is
            // clamped to 0 so touching blocks fully.
            if (res > 0.0 && b[o + axis] >= me - EPS) {
                double g = b[o + axis] - me;
                if (g < 0.0) {
                    g = 0.0;
                }
                if (g < res) {
                    res = g;
                }
            } else if (res < 0.0 && b[o + axis + 3] <= ms + EPS) {
                double g = b[o + axis + 3] - ms;
                if (g > 0.0) {
                    g = 0.0;
                }
                if (g > res) {
                    res = g;
                }
            }
        }
        // Results under EPS snap to exactly 0.0, which keeps later exact comparisons stable.
        return Math.abs(res) < EPS ? 0.0 : res;
    }

    private static int firstOverlap(CabinShape shape, double x0, double y0, double z0,
                                    double x1, double y1, double z1) {
        double[] b = shape.boxes();
        int count = shape.count();
        // Overlaps under this margin are ignored, so boxes that merely touch do not count.
        double m = 1.0E-5;
        for (int i = 0; i < count; i++) {
            int o = 6 * i;
            if (Math.min(b[o + 3], x1) - Math.max(b[o], x0) > m
                    && Math.min(b[o + 4], y1) - Math.max(b[o + 1], y0) > m
                    && Math.min(b[o + 5], z1) - Math.max(b[o + 2], z0) > m) {
                return i;
            }
        }
        return -1;
    }
}
