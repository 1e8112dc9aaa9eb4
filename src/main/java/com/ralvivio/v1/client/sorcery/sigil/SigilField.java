package com.ralvivio.v1.client.sorcery.sigil;

import com.ralvivio.v1.sorcery.sigil.SigilStyle;

/**
 * The client-side registry of live sigils — fixed-size parallel arrays, so selection, fade and
 * the render passes never walk a map or allocate per frame.
 *
 * <p>Every entry carries a remaining-tick countdown that {@link #put} resets; an entry that stops
 * being refreshed withers on its own when the countdown runs out.
 */
public final class SigilField {

    /** Table size. */
    public static final int TABLE = 64;

    /** Most sigils selected for drawing in one frame. */
    public static final int MAX_SIGILS = 16;

    /** Ticks spent fading in after the first packet and fading out after the last. */
    public static final int FADE_TICKS = 6;

    private static final long[] KEY = new long[TABLE];
    private static final boolean[] LIVE = new boolean[TABLE];
    private static final double[] X = new double[TABLE];
    private static final double[] Y = new double[TABLE];
    private static final double[] Z = new double[TABLE];
    private static final float[] RADIUS = new float[TABLE];
    private static final int[] STYLE = new int[TABLE];
    private static final float[] INTENSITY = new float[TABLE];
    private static final int[] LEFT = new int[TABLE];
    private static final int[] AGE = new int[TABLE];
    private static final int[] SERIAL = new int[TABLE];
    private static final float[] DISTANCE = new float[TABLE];

    private static final int[] SELECTED = new int[MAX_SIGILS];
    private static final float[] CENTRE_RADIUS = new float[MAX_SIGILS * 4];
    private static final float[] LOOK = new float[MAX_SIGILS * 4];
    private static final float[] TINT = new float[MAX_SIGILS * 4];
    /** One cached plane, so the frustum test allocates nothing per sigil per frame. */
    private static final float[] PLANE = new float[4];

    private static double cameraX;
    private static double cameraY;
    private static double cameraZ;
    // Pre-incremented, so the first serial handed out is 1 and 0 never names a sigil.
    private static int serial;
    private static int selected;
    private static int drawn;
    /** The game tick the field last ticked on — guards against ticking twice in one game tick. */
    private static long lastTick = Long.MIN_VALUE;

    private SigilField() {
    }

    /**
     * Record a packet. A known key is a refresh (state is overwritten, countdown resets); a new
     * key takes a free row, or — with the table full — evicts the farthest sigil, but only if the
     * new one would be nearer than it. Invalid input is ignored.
     */
    public static void put(long key, double x, double y, double z, float radius,
            SigilStyle style, float intensity, int lifeTicks) {
        // Zero or negative radius or life would make a sigil that never shows or withers at once.
        if (radius <= 0.0F || lifeTicks <= 0 || style == null) {
            return;
        }
        // A non-finite value would spread NaN through selection and rendering.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)
                || !Float.isFinite(intensity)) {
            return;
        }
        int row = find(key);
        if (row < 0) {
            // A new key is placed by its distance from the camera position recorded by the last
            // select call.
            row = free(x, y, z);
            if (row < 0) {
                // Table full and the newcomer is no nearer than the farthest sigil: the packet is
                // dropped.
                return;
            }
            KEY[row] = key;
            LIVE[row] = true;
            // AGE restarts only for a new sigil, so a refresh never replays the fade-in.
            AGE[row] = 0;
            // A row reused by a different sigil gets a new serial, so it reads as a different sigil.
            SERIAL[row] = ++serial;
        }
        X[row] = x;
        Y[row] = y;
        Z[row] = z;
        RADIUS[row] = radius;
        STYLE[row] = style.ordinal();
        // Clamped to [0,1], so the hum threshold and the shader both see a normalised intensity.
        INTENSITY[row] = Math.clamp(intensity, 0.0F, 1.0F);
        LEFT[row] = lifeTicks;
    }

    /** Start the fade-out now, rather than waiting for the countdown to reach it. */
    public static void remove(long key) {
        int row = find(key);
        if (row >= 0) {
            // Never lengthens life: a sigil with 3 ticks left keeps 3, one with 50 drops to 6.
            LEFT[row] = Math.min(LEFT[row], FADE_TICKS);
        }
    }

    public static void clear() {
        for (int i = 0; i < TABLE; i++) {
            // Rows are only marked dead; their stale data is overwritten when a row is reused.
            LIVE[i] = false;
        }
        selected = 0;
        drawn = 0;
        lastTick = Long.MIN_VALUE;
    }

    /** Sigils the pass drew this frame. */
    public static int drawn() {
        return drawn;
    }

    public static void noteDrawn(int count) {
        drawn = count;
    }

    /**
     * Ages every sigil once per {@code gameTime}; a repeated game time is ignored.
     */
    public static void tick(long gameTime) {
        // Guards against a second call in the same game tick aging sigils twice as fast.
        if (gameTime == lastTick) {
            return;
        }
        lastTick = gameTime;
        for (int row = 0; row < TABLE; row++) {
            if (!LIVE[row]) {
                continue;
            }
            AGE[row]++;
            // A refreshed sigil is reset by put before reaching zero, so only unrefreshed ones die
            // here.
            if (--LEFT[row] <= 0) {
                LIVE[row] = false;
            }
        }
    }

    /**
     * Per-frame selection: cull what the frustum cannot reach, keep the {@link #MAX_SIGILS}
     * nearest to the camera, and write their camera-relative data into the shared arrays
     * {@link #CENTRE_RADIUS} ({@code (x, y, z, radius)}), {@link #LOOK}
     * ({@code (intensity, style, phase, outlineAlpha)}) and {@link #TINT}
     * ({@code (r, g, b, fade)}), four floats per selected sigil. A {@code null} view-projection
     * culls nothing — proximity still caps the count at {@link #MAX_SIGILS}.
     */
    public static int select(double camX, double camY, double camZ, float[] viewProjection,
            float partialTick) {
        cameraX = camX;
        cameraY = camY;
        cameraZ = camZ;
        // Kept sigils hold their squared distance; everything else holds +∞, which also marks a
        // row as already taken during the selection below.
        int kept = 0;
        for (int row = 0; row < TABLE; row++) {
            DISTANCE[row] = Float.POSITIVE_INFINITY;
            if (!LIVE[row]) {
                continue;
            }
            float cx = (float) (X[row] - camX);
            float cy = (float) (Y[row] - camY);
            float cz = (float) (Z[row] - camZ);
            if (viewProjection == null
                    || inView(viewProjection, cx, cy, cz, RADIUS[row])) {
                DISTANCE[row] = cx * cx + cy * cy + cz * cz;
                kept++;
            }
        }
        // With more than 16 candidates, only the 16 nearest are taken, in nearest-first order.
        int take = Math.min(kept, MAX_SIGILS);
        for (int n = 0; n < take; n++) {
            int best = -1;
            for (int row = 0; row < TABLE; row++) {
                // Repeated minimum search, at most 16 x 64 compares; strict less-than breaks ties
                // toward the lower row.
                if (DISTANCE[row] < Float.POSITIVE_INFINITY && (best < 0 || DISTANCE[row] < DISTANCE[best])) {
                    best = row;
                }
            }
            // Marks the row as taken so the next pass finds the next nearest.
            DISTANCE[best] = Float.POSITIVE_INFINITY;
            SELECTED[n] = best;

            int i = n * 4;
            CENTRE_RADIUS[i] = (float) (X[best] - camX);
            CENTRE_RADIUS[i + 1] = (float) (Y[best] - camY);
            CENTRE_RADIUS[i + 2] = (float) (Z[best] - camZ);
            CENTRE_RADIUS[i + 3] = RADIUS[best];

            LOOK[i] = INTENSITY[best];
            // The style ordinal is passed as a float; SigilStyle.VALUES maps it back.
            LOOK[i + 1] = STYLE[best];
            LOOK[i + 2] = phaseOf(KEY[best]);
            LOOK[i + 3] = 0.0F;   // outlineAlpha

            SigilStyle style = SigilStyle.VALUES[STYLE[best]];
            TINT[i] = style.red();
            TINT[i + 1] = style.green();
            TINT[i + 2] = style.blue();
            // Fade is computed per frame with partialTick so the envelope moves smoothly between
            // ticks.
            TINT[i + 3] = fade(AGE[best], LEFT[best], partialTick);
        }
        selected = take;
        return take;
    }

    public static int selected() {
        return selected;
    }

    /** Field row backing selection slot {@code n}. */
    public static int selectedRow(int n) {
        return SELECTED[n];
    }

    public static float[] centreRadius() {
        return CENTRE_RADIUS;
    }

    public static float[] look() {
        return LOOK;
    }

    public static float[] tint() {
        return TINT;
    }

    public static boolean live(int row) {
        return LIVE[row];
    }

    public static long key(int row) {
        return KEY[row];
    }

    public static int serial(int row) {
        return SERIAL[row];
    }

    public static double x(int row) {
        return X[row];
    }

    public static double y(int row) {
        return Y[row];
    }

    public static double z(int row) {
        return Z[row];
    }

    public static float radius(int row) {
        return RADIUS[row];
    }

    public static int style(int row) {
        return STYLE[row];
    }

    public static float intensity(int row) {
        return INTENSITY[row];
    }

    public static int size() {
        int n = 0;
        for (int row = 0; row < TABLE; row++) {
            if (LIVE[row]) {
                n++;
            }
        }
        return n;
    }

    /**
     * The intro/outro envelope at {@code partialTick}: ramps up over the first {@link #FADE_TICKS}
     * of the sigil's life and down over its last.
     */
    public static float fade(int age, int left, float partialTick) {
        // E.g. age 2, partialTick 0.5: in = 2.5/6 ≈ 0.42; with left 30, out ≈ 4.9, so fade ≈ 0.42.
        float in = (age + partialTick) / FADE_TICKS;
        float out = (left - partialTick) / FADE_TICKS;
        return Math.clamp(Math.min(in, out), 0.0F, 1.0F);
    }

    /** Per-key motion phase in [0,1), mixed so neighbouring sigils do not pulse in unison. */
    public static float phaseOf(long key) {
        // Multiplying by an odd constant spreads consecutive keys across the high bits.
        long mixed = key * 0x9E3779B97F4A7C15L;
        // The top 24 bits divided by 2^24 give a value in [0,1) with float-exact steps.
        return (mixed >>> 40) / 16777216.0F;
    }

    private static int find(long key) {
        for (int row = 0; row < TABLE; row++) {
            if (LIVE[row] && KEY[row] == key) {
                return row;
            }
        }
        return -1;
    }

    /** A dead row, or the farthest sigil to evict if the new one would be nearer than it. */
    private static int free(double x, double y, double z) {
        int farthest = -1;
        double farthestDistance = -1.0;
        for (int row = 0; row < TABLE; row++) {
            if (!LIVE[row]) {
                // The first dead row wins, so reuse fills low rows first.
                return row;
            }
            double distance = squared(X[row] - cameraX, Y[row] - cameraY, Z[row] - cameraZ);
            if (distance > farthestDistance) {
                farthestDistance = distance;
                farthest = row;
            }
        }
        // The camera position is from the last select; before any select it is the origin.
        return squared(x - cameraX, y - cameraY, z - cameraZ) < farthestDistance ? farthest : -1;
    }

    private static double squared(double dx, double dy, double dz) {
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Conservative sphere-versus-frustum test. Each plane is normalised before the distance
     * check; a degenerate plane rejects nothing, so anything the test cannot cleanly reject is
     * kept.
     */
    static boolean inView(float[] m, float dx, float dy, float dz, float radius) {
        // The tested sphere sits half a block below the given centre and is padded by a
        // half-height of 2 blocks.
        dy -= 0.5F;
        // E.g. radius 3: reach = sqrt(9 + 4) ≈ 3.61 blocks of margin past each plane.
        float reach = (float) Math.sqrt(radius * radius + 2.0F * 2.0F);
        for (int plane = 0; plane < 5; plane++) {
            int axis = plane >> 1;
            // Planes 0-3 are the w row plus/minus the x and y rows; plane 4 is the w row alone,
            // which rejects what lies behind the camera.
            float sign = plane == 4 ? 0.0F : (plane & 1) == 0 ? 1.0F : -1.0F;
            // m is read column-major: m[3], m[7], m[11], m[15] form the w row.
            PLANE[0] = m[3] + sign * m[axis];
            PLANE[1] = m[7] + sign * m[4 + axis];
            PLANE[2] = m[11] + sign * m[8 + axis];
            PLANE[3] = m[15] + sign * m[12 + axis];
            float length = (float) Math.sqrt(PLANE[0] * PLANE[0] + PLANE[1] * PLANE[1] + PLANE[2] * PLANE[2]);
            // A near-zero normal cannot give a meaningful distance, so that plane is skipped.
            if (length < 1e-6F) {
                continue;
            }
            // Rejected only when the sphere lies wholly outside one plane by more than its reach.
            if ((PLANE[0] * dx + PLANE[1] * dy + PLANE[2] * dz + PLANE[3]) / length < -reach) {
                return false;
            }
        }
        return true;
    }
}
