package com.ralvivio.v1.client.render;

/**
 * The deterministic geometry of a tesla arc, with no {@code Vec3}, no {@code PoseStack} and no
 * {@code LevelRenderer} anywhere in sight.
 *
 * <p>The arc is a jagged filament swept between two endpoints by a seeded value-noise field. The field
 * is a pure function of its inputs, so the same seed and time always give the same waveform.</p>
 */
public final class TeslaArcGeometry {

    /** Noise octaves per arc. */
    static final int OCTAVES = 4;

    private TeslaArcGeometry() {
    }

    /**
     * The filament from {@code (ax, ay, az)} to {@code (bx, by, bz)}.
     *
     * <p>{@code segments + 1} points (at least three), returned as packed {@code x, y, z} triples. For a
     * non-zero span both endpoints are pinned exactly.</p>
     */
    public static float[] path(
            float ax, float ay, float az,
            float bx, float by, float bz,
            long seed, float time, int segments, float amplitude) {
        // At least two segments keeps a midpoint, giving the minimum of three points.
        int n = Math.max(2, segments);
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        // With a zero span the basis falls back to fixed axes, and the endpoints are not re-pinned
        // below.
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        float[] out = new float[(n + 1) * 3];

        // Two axes perpendicular to the span, to displace the filament in.
        float[] u = new float[3];
        float[] w = new float[3];
        basis(dx, dy, dz, length, u, w);

        // The strike offset is the same for every point on a frame, so the whole filament jumps
        // together.
        float restrike = restrike(seed, time);

        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float envelope = (float) Math.sin(Math.PI * t);

            // World-space stretch, not t-space, so the kink density reads the same on short and long arcs.
            float along = t * Math.max(1.0f, length);
            float nu = fbm(along * 0.55f, time * 1.9f + restrike, seed);
            // A different seed and x offset decorrelate the second displacement axis from the
            // first.
            float nw = fbm(along * 0.55f + 71.3f, time * 1.7f + restrike, seed ^ 0x5deece66dL);

            // The sine envelope has roots at 0 and 1, so the displacement vanishes at both poles.
            float su = nu * envelope * amplitude;
            float sw = nw * envelope * amplitude;

            out[i * 3]     = ax + dx * t + u[0] * su + w[0] * sw;
            out[i * 3 + 1] = ay + dy * t + u[1] * su + w[1] * sw;
            out[i * 3 + 2] = az + dz * t + u[2] * su + w[2] * sw;
        }

        // Pin the poles to the endpoints bit-exact: in float arithmetic the envelope does not reach
        // exactly zero there.
        if (length > 0.0f) {
            out[0] = ax;
            out[1] = ay;
            out[2] = az;
            out[n * 3] = bx;
            out[n * 3 + 1] = by;
            out[n * 3 + 2] = bz;
        }
        return out;
    }

    /**
     * Time offset into the noise field for the strike the arc is on, so each new strike jumps to an
     * unrelated waveform.
     */
    static float restrike(long seed, float time) {
        // The strike index is hashed into [0, 1), giving an offset in [0, 13.7).
        return 13.7f * hash(seed, strikeIndex(seed, time));
    }

    /**
     * The strike the arc is on at {@code time}.
     *
     * <p>The strike period is derived from the seed, between 0.35 and 0.9 seconds, so arcs with
     * different seeds do not re-strike together. {@link #restrike} derives from this index.</p>
     */
    public static long strikeIndex(long seed, float time) {
        // A fixed hash input of 7 keeps the period constant for a seed over time.
        float period = 0.35f + 0.55f * hash(seed, 7L);
        // At negative times the floor still yields contiguous strike indices.
        return (long) Math.floor(time / period);
    }

    /** Four octaves of fBm, normalised to {@code [-1, 1]}. */
    static float fbm(float x, float y, long seed) {
        float sum = 0.0f;
        float amp = 1.0f;
        float norm = 0.0f;
        float fx = x;
        float fy = y;
        for (int o = 0; o < OCTAVES; o++) {
            // Each octave is reseeded with a golden-ratio stride so octaves do not share lattice
            // values.
            sum += amp * valueNoise(fx, fy, seed + (long) o * 0x9e3779b97f4a7c15L);
            norm += amp;
            amp *= 0.5f;
            // Non-integer lacunarity so the octaves never line their lattices up into a visible grid.
            fx *= 2.03f;
            fy *= 2.03f;
        }
        // With four octaves norm is 1 + 0.5 + 0.25 + 0.125 = 1.875.
        return sum / norm;
    }

    /** Bilinearly interpolated, smoothstepped value noise in {@code [-1, 1)}. */
    static float valueNoise(float x, float y, long seed) {
        // The floor, not a cast, keeps negative coordinates in the correct cell.
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        float fx = x - x0;
        float fy = y - y0;
        fx = fx * fx * (3.0f - 2.0f * fx);
        fy = fy * fy * (3.0f - 2.0f * fy);

        float a = lattice(x0, y0, seed);
        float b = lattice(x0 + 1, y0, seed);
        float c = lattice(x0, y0 + 1, seed);
        float d = lattice(x0 + 1, y0 + 1, seed);

        float top = a + (b - a) * fx;
        float bottom = c + (d - c) * fx;
        return top + (bottom - top) * fy;
    }

    private static float lattice(int x, int y, long seed) {
        // x fills the high 32 bits and y the low 32 bits, which are masked so a negative y does
        // not overwrite x.
        return hash(seed, ((long) x << 32) ^ (y & 0xffffffffL)) * 2.0f - 1.0f;
    }

    // --- hashing -------------------------------------------------------------

    /** SplitMix64 mapped to {@code [0, 1)}. */
    public static float hash(long seed, long value) {
        long z = seed + value * 0x9e3779b97f4a7c15L;
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        z ^= (z >>> 31);
        // The top 24 bits divided by 2^24 fit exactly in a float mantissa, so the result stays
        // below 1.
        return (z >>> 40) / (float) (1 << 24);
    }

    // --- linear algebra ------------------------------------------------------

    /** Two unit vectors spanning the plane perpendicular to {@code (dx, dy, dz)}. */
    private static void basis(float dx, float dy, float dz, float length, float[] u, float[] w) {
        if (length <= 1e-6f) {
            // Degenerate span: fall back to the X and Z axes.
            u[0] = 1.0f;
            w[2] = 1.0f;
            return;
        }
        float nx = dx / length;
        float ny = dy / length;
        float nz = dz / length;

        // Cross against the canonical axis least parallel to the span, so the product is never close to zero.
        float ax = 0.0f;
        float ay = 0.0f;
        float az = 0.0f;
        // Ties prefer X, then Y.
        if (Math.abs(nx) <= Math.abs(ny) && Math.abs(nx) <= Math.abs(nz)) {
            ax = 1.0f;
        } else if (Math.abs(ny) <= Math.abs(nz)) {
            ay = 1.0f;
        } else {
            az = 1.0f;
        }

        cross(nx, ny, nz, ax, ay, az, u);
        normalise(u);
        // n and u are perpendicular unit vectors, so w is already near unit length; normalising
        // trims rounding.
        cross(nx, ny, nz, u[0], u[1], u[2], w);
        normalise(w);
    }

    private static void cross(float ax, float ay, float az, float bx, float by, float bz, float[] out) {
        out[0] = ay * bz - az * by;
        out[1] = az * bx - ax * bz;
        out[2] = ax * by - ay * bx;
    }

    private static void normalise(float[] v) {
        float l = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (l > 0.0f) {
            v[0] /= l;
            v[1] /= l;
            v[2] /= l;
        }
    }
}
