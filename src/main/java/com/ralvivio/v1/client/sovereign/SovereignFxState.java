/*
 * Holds short-lived beam contact discs and scorch decals in fixed-size parallel arrays, with the
 * live entries packed below each count. addDisc and addDecal write into the next free slot, or
 * overwrite the entry with the highest age when full; addDisc first reuses any disc within merge
 * range. tick ages every live entry by one and slides survivors down so the packed prefix stays
 * intact, while reset empties both sets at once.
 */
package com.ralvivio.v1.client.sovereign;

/**
 * Client-side registry of sovereign FX: beam contact discs and scorch decals,
 * kept as parallel arrays with a live count each. Contacts close to an existing
 * disc merge into it instead of stacking; dead entries are compacted on tick.
 */
public final class SovereignFxState {

    private SovereignFxState() {}

    public static final int   MAX_DISCS     = 16;
    // 10t = 0.5s disc lifespan.
    public static final int   DISC_TICKS = 10;
    public static final int   MAX_DECALS   = 8;
    public static final int   DECAL_TICKS = 60;
    /** Contacts closer than this merge into one disc; the later one wins. */
    static final double MERGE_DISTANCE = 0.35;
    private static final double TWO_PI = Math.PI * 2.0;

    static final double[] DISC_X  = new double[MAX_DISCS];
    static final double[] DISC_Y  = new double[MAX_DISCS];
    static final double[] DISC_Z  = new double[MAX_DISCS];
    static final float[] DISC_NX = new float[MAX_DISCS];
    static final float[] DISC_NY = new float[MAX_DISCS];
    static final float[] DISC_NZ = new float[MAX_DISCS];
    static final int[]    DISC_RGB = new int[MAX_DISCS];
    static final int[]    DISC_AGE = new int[MAX_DISCS];
    static int discCount;

    static final double[] DECAL_X    = new double[MAX_DECALS];
    static final double[] DECAL_Y    = new double[MAX_DECALS];
    static final double[] DECAL_Z    = new double[MAX_DECALS];
    static final float[] DECAL_SCALE = new float[MAX_DECALS];
    static final float[] DECAL_YAW   = new float[MAX_DECALS];
    static final int[]    DECAL_AGE  = new int[MAX_DECALS];
    static int decalCount;

    /** Merge (later wins) or append (full = overwrite the oldest). */
    public static void addDisc(double x, double y, double z, float nx, float ny, float nz, int rgb) {
        int slot = -1;
        for (int i = 0; i < discCount; i++) {
            double dx = DISC_X[i] - x, dy = DISC_Y[i] - y, dz = DISC_Z[i] - z;
            // Compares squared distances, so no square root is needed: 0.35 squared gives a
            // threshold of 0.1225. The first disc in range wins, even if a later one is closer.
            if (dx * dx + dy * dy + dz * dz <= MERGE_DISTANCE * MERGE_DISTANCE) { slot = i; break; }
        }
        if (slot < 0) {
            if (discCount < MAX_DISCS) slot = discCount++;
            else {
                slot = 0;
                // Only a strictly greater age replaces the pick, so ties keep the lowest index.
                for (int i = 1; i < discCount; i++) if (DISC_AGE[i] > DISC_AGE[slot]) slot = i;
            }
        }
        DISC_X[slot] = x; DISC_Y[slot] = y; DISC_Z[slot] = z;
        DISC_NX[slot] = nx; DISC_NY[slot] = ny; DISC_NZ[slot] = nz;
        // Resetting the age means a merged contact restarts its full lifespan.
        DISC_RGB[slot] = rgb; DISC_AGE[slot] = 0;
    }

    public static void addDecal(double x, double y, double z, float scale) {
        int slot;
        if (decalCount < MAX_DECALS) slot = decalCount++;
        else {
            slot = 0;
            // Same oldest-entry eviction as addDisc, since decals never merge.
            for (int i = 1; i < decalCount; i++) if (DECAL_AGE[i] > DECAL_AGE[slot]) slot = i;
        }
        DECAL_X[slot] = x; DECAL_Y[slot] = y; DECAL_Z[slot] = z;
        DECAL_SCALE[slot] = scale;
        // Stable pseudo-random yaw derived from the position.
        DECAL_YAW[slot] = (float) ((mix(Double.hashCode(x) * 31 + Double.hashCode(z)) & 0xFFFF)
                * (TWO_PI / 65536.0));
        DECAL_AGE[slot] = 0;
    }

    /**
     * The hash is mixed so that nearby coordinates spread out. addDecal keeps the low 16 bits and
     * scales them by 2π/65536, so 0 maps to 0 and 0x8000 to π, giving a yaw in [0, 2π).
     */
    static int mix(int h) {
        h ^= h >>> 16; h *= 0x7feb352d; h ^= h >>> 15; h *= 0x846ca68b; h ^= h >>> 16;
        return h;
    }

    /** Client-tick maintenance: age both, compact the dead. */
    public static void tick() {
        int kept = 0;
        for (int i = 0; i < discCount; i++) {
            int age = DISC_AGE[i] + 1;
            // The age is incremented before the test, so a disc added at age 0 is removed on the
            // tenth tick after it was added.
            if (age < DISC_TICKS) {
                // Copying happens only once a dead entry has been skipped. Survivors keep their
                // relative order, so eviction by age still finds the oldest.
                if (kept != i) {
                    DISC_X[kept] = DISC_X[i]; DISC_Y[kept] = DISC_Y[i]; DISC_Z[kept] = DISC_Z[i];
                    DISC_NX[kept] = DISC_NX[i]; DISC_NY[kept] = DISC_NY[i]; DISC_NZ[kept] = DISC_NZ[i];
                    DISC_RGB[kept] = DISC_RGB[i];
                }
                DISC_AGE[kept] = age;
                kept++;
            }
        }
        // Slots at or past the new count keep stale values but are never read.
        discCount = kept;
        kept = 0;
        for (int i = 0; i < decalCount; i++) {
            int age = DECAL_AGE[i] + 1;
            if (age < DECAL_TICKS) {
                if (kept != i) {
                    DECAL_X[kept] = DECAL_X[i]; DECAL_Y[kept] = DECAL_Y[i]; DECAL_Z[kept] = DECAL_Z[i];
                    DECAL_SCALE[kept] = DECAL_SCALE[i]; DECAL_YAW[kept] = DECAL_YAW[i];
                }
                DECAL_AGE[kept] = age;
                kept++;
            }
        }
        decalCount = kept;
    }

    /**
     * Only the counts are cleared; the arrays are overwritten on the next add.
     */
    public static void reset() {
        discCount = 0;
        decalCount = 0;
    }

    public static int liveDiscs() { return discCount; }
    public static int liveDecals() { return decalCount; }
}
