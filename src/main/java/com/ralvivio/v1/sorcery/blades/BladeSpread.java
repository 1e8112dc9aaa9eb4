package com.ralvivio.v1.sorcery.blades;

/**
 * The aim-spread math: every perturbation is derived from the session seed
 * and the shot index by a deterministic hash, so no random number generator
 * is used.
 */
public final class BladeSpread {
    private BladeSpread() {
    }

    static double unit(long seed, int i, int salt) {
        // Three odd 64-bit constants mix seed, index and salt, with overflow wrapping as intended.
        long x = seed * 0x9E3779B97F4A7C15L + i * 0xBF58476D1CE4E5B9L + salt * 0x94D049BB133111EBL;
        x ^= x >>> 31;
        x *= -2960836687051489901L;
        x ^= x >>> 32;
        // The top 53 bits become a double in [0, 1).
        return (x >>> 11) * 0x1.0p-53;
    }

    /** Tilts the unit vector {@code dir} by a cone angle of at most {@code spreadDegrees} and an azimuth. */
    public static void apply(long seed, int index, float spreadDegrees, double[] dir) {
        double coneCos = Math.cos(Math.toRadians(spreadDegrees));
        // cos theta is drawn uniformly between 1 and coneCos, which spreads directions evenly over
        // the cone's cap rather than bunching at its centre.
        double cosT = 1.0 - unit(seed, index, 1) * (1.0 - coneCos);
        double sinT = Math.sqrt(Math.max(0.0, 1.0 - cosT * cosT));
        double phi = unit(seed, index, 2) * Math.PI * 2.0;
        double bx = dir[0];
        double by = dir[1];
        double bz = dir[2];
        double ax;
        double ay;
        double az;
        // The perpendicular axis is built off the dominant component so it never collapses to
        // zero; the switch at 0.9 keeps an away from a near-vertical dir.
        if (Math.abs(by) < 0.9) {
            ax = -bz;
            ay = 0.0;
            az = bx;
        } else {
            ax = 0.0;
            ay = bz;
            az = -by;
        }
        double an = Math.sqrt(ax * ax + ay * ay + az * az);
        ax /= an;
        ay /= an;
        az /= an;
        // c = b × a completes an orthonormal frame with b and a for a unit dir.
        double cx = by * az - bz * ay;
        double cy = bz * ax - bx * az;
        double cz = bx * ay - by * ax;
        double cp = Math.cos(phi) * sinT;
        double sp = Math.sin(phi) * sinT;
        double rx = bx * cosT + ax * cp + cx * sp;
        double ry = by * cosT + ay * cp + cy * sp;
        double rz = bz * cosT + az * cp + cz * sp;
        dir[0] = rx;
        dir[1] = ry;
        dir[2] = rz;
    }
}
