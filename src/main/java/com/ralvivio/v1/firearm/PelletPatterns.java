package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The scatter offset at pellet {@code index} of {@code count}, for each {@link GunDefinition.PelletPattern}. Offsets are
 * unit-scaled: {@code 0} is the aim point and {@code 1} is the pattern's full angle ({@link #scaleDegrees}); {@code x}
 * points right and {@code y} points up. {@code SINGLE} uses the plain cone and {@code RANDOM} widens the cone by the
 * pattern angle; the fixed patterns are tilted off the aim axis and then dispersed by the cone ({@link #direction}).
 */
public final class PelletPatterns {

    /** The star's inner ring scale ({@code 1/φ²}). */
    public static final float STAR_INNER = 0.381966f;

    /** The figure-eight's half-width, relative to a unit vertical height. */
    public static final float EIGHT_WIDTH = 0.55f;

    /** Reused per thread to avoid allocating per pellet. */
    private static final ThreadLocal<float[]> SCRATCH = ThreadLocal.withInitial(() -> new float[2]);

    private PelletPatterns() {
    }

    /**
     * The {@code index}-th of {@code count} offsets, written to {@code out}. Fewer than two pellets, {@code SINGLE} and
     * {@code RANDOM} yield {@code (0, 0)}.
     */
    public static void offset(GunDefinition.PelletPattern pattern, int count, int index, float[] out) {
        out[0] = 0f;
        out[1] = 0f;
        // Callers can index into patterns without guarding against count 1, which would also
        // divide by zero in LINE.
        if (count < 2) return;
        switch (pattern) {
            case STAR -> {
                // Alternating outer points (scale 1) and inner notches (STAR_INNER), 36 degrees apart.
                float radius = index % 2 == 0 ? 1f : STAR_INNER;
                // Even indices sit on outer points, odd ones halfway between; example: index 1 is
                // at 90 + 36 = 126 degrees.
                float angle = index % 2 == 0 ? 90f + 36f * index : 90f + 36f * (index - 1) + 36f;
                out[0] = radius * (float) RigMath.cosDeg(angle);
                out[1] = radius * (float) RigMath.sinDeg(angle);
            }
            case FIGURE_EIGHT -> {
                // Pellets along a figure-eight: full vertical extent, a pinched centre.
                float angle = index * 360f / count;
                out[0] = EIGHT_WIDTH * (float) RigMath.sinDeg(2f * angle);
                out[1] = (float) RigMath.sinDeg(angle);
            }
            case LINE -> {
                // Spreads pellets evenly from -1 to 1; example: count 3 gives -1, 0, 1.
                out[0] = -1f + 2f * index / (count - 1f);
                out[1] = 0f;
            }
            default -> { // SINGLE and RANDOM use the cone instead
            }
        }
    }

    /** The ADS-choked half-angle (degrees) the pellets fan across. */
    public static float scaleDegrees(GunDefinition def, boolean aiming) {
        return def.pellets().scale() * (aiming ? def.pellets().adsChoke() : 1f);
    }

    /**
     * One pellet's direction: {@code SINGLE} reads {@link GunSpread#direction} from {@code cone}; {@code RANDOM} reads it
     * from the widened cone ({@code cone + scaleDegrees}); a fixed pattern tilts the aim axis toward its offset by
     * {@code scaleDegrees} times the offset length, then disperses that axis by {@code cone}.
     */
    public static void direction(GunDefinition def, boolean aiming, float yaw, float pitch, float cone,
                                 int seed, int index, double[] out3) {
        GunDefinition.PelletPattern pattern = def.pellets().pattern();
        if (pattern == GunDefinition.PelletPattern.SINGLE) {
            GunSpread.direction(yaw, pitch, cone, seed, index, out3);
            return;
        }
        float degrees = scaleDegrees(def, aiming);
        if (pattern == GunDefinition.PelletPattern.RANDOM) {
            GunSpread.direction(yaw, pitch, cone + degrees, seed, index, out3);
            return;
        }
        // Per-thread scratch is overwritten by offset each call, so it must not be kept across
        // pellets.
        float[] p = SCRATCH.get();
        offset(pattern, def.pellets().count(), index, p);
        // Offset length sets the tilt angle, so inner star points tilt only STAR_INNER of the full
        // angle.
        double sl = Math.sqrt((double) p[0] * p[0] + (double) p[1] * p[1]);
        double sy = RigMath.sinDeg(yaw), cy = RigMath.cosDeg(yaw);
        double sp = RigMath.sinDeg(pitch), cp = RigMath.cosDeg(pitch);
        // Aim-forward in Minecraft's basis.
        double fx = -sy * cp, fy = -sp, fz = cy * cp;
        double ax = fx, ay = fy, az = fz; // A zero offset keeps the aim axis
        // Skips normalizing a near-zero offset, which would divide by almost zero.
        if (sl > 1e-6) {
            double t = degrees * sl;
            double ts = RigMath.sinDeg(t), tc = RigMath.cosDeg(t);
            // Right and up weights of the tilt, scaled by sin of the tilt angle.
            double kx = p[0] / sl * ts, ky = p[1] / sl * ts;
            // Right is (-cos yaw, 0, -sin yaw) and up is (-sin yaw·sin pitch, cos pitch, cos
            // yaw·sin pitch); combined they stay orthogonal to forward.
            double ux = -cy * kx + -sy * sp * ky; // right·kx + up·ky
            double uy = cp * ky;
            double uz = -sy * kx + cy * sp * ky;
            ax = fx * tc + ux; // forward·cosT + sideways·sinT
            ay = fy * tc + uy;
            az = fz * tc + uz;
        }
        GunSpread.directionAround(ax, ay, az, cone, seed, index, out3);
    }
}
