package com.ralvivio.v1.client.sorcery.blades;

/**
 * All client-side blade state in fixed-size parallel arrays:
 * <ol>
 *   <li><b>flying</b> — straight-line motion, advanced in {@link #tick};</li>
 *   <li><b>planted</b> — motionless blades with a lifetime;</li>
 *   <li><b>gates</b> — per-caster rings;</li>
 * </ol>
 * plus short impact flashes. When a pool is full, new entries are not
 * added. Removal swaps the last slot into the freed one, so slot order
 * carries no meaning.
 */
public final class BladePools {
    /**
     * Fixed capacities; with these caps the add methods never allocate or grow arrays.
     */
    public static final int FLYING = 256;
    public static final int PLANTED = 256;
    public static final int GATES = 64;
    public static final int FLASHES = 32;

    /** A gate not refreshed within this many ticks is dropped. */
    public static final int GATE_CLOSE_TICKS = 10;
    /** Ticks a new gate takes to open fully. */
    public static final int GATE_OPEN_TICKS = 4;
    /**
     * Flash lifetime in ticks, used both for expiry here and for the fade in BladeDraw.
     */
    public static final int FLASH_TICKS = 6;
    /** How long a planted blade survives past its due tick. */
    public static final int PLANT_GRACE_TICKS = 40;
    /**
     * Entries born more than this many ticks in the future of the current
     * time are treated as stale (the clock went backwards) and dropped.
     */
    public static final int REWIND_TICKS = 100;

    /** Pulse count over a planted blade's lifetime. */
    public static final double PLANT_PULSES = 7.0;
    /** Reduced-motion planted alpha. */
    public static final int PLANT_STEADY_ALPHA = 200;

    // ---- flying ----
    static final double[] FLY_POS = new double[FLYING * 3];
    static final double[] FLY_DIR = new double[FLYING * 3];
    static final float[] FLY_SPEED = new float[FLYING];
    static final int[] FLY_AGE = new int[FLYING];
    static final int[] FLY_ID = new int[FLYING];
    static final int[] FLY_CLASS = new int[FLYING];
    static int flyCount;

    // ---- planted ----
    static final double[] PLANT_POS = new double[PLANTED * 3];
    /** Unit vector from the plant point outward to the blade's centre. */
    static final float[] PLANT_NORMAL = new float[PLANTED * 3];
    static final int[] PLANT_ID = new int[PLANTED];
    static final int[] PLANT_CLASS = new int[PLANTED];
    static final long[] PLANT_BORN = new long[PLANTED];
    static final long[] PLANT_DUE = new long[PLANTED];
    static int plantCount;

    // ---- gates ----
    static final int[] GATE_OWNER = new int[GATES];
    static final int[] GATE_INDEX = new int[GATES];
    static final int[] GATE_COUNT = new int[GATES];
    static final float[] GATE_YAW = new float[GATES];
    static final float[] GATE_DIR = new float[GATES * 3];
    static final long[] GATE_BORN = new long[GATES];
    static final long[] GATE_SEEN = new long[GATES];
    static int gateTotal;

    // ---- impact flashes ----
    static final double[] FLASH_POS = new double[FLASHES * 3];
    static final long[] FLASH_BORN = new long[FLASHES];
    static int flashCount;

    private BladePools() {}

    public static int flying() {
        return flyCount;
    }

    public static int planted() {
        return plantCount;
    }

    public static int gates() {
        return gateTotal;
    }

    public static int flashes() {
        return flashCount;
    }

    // ---------------------------------------------------------------- flying

    /** @return false when full — a blade beyond the cap simply isn't shown. */
    public static boolean addFlying(int id, int cls, double x, double y, double z,
                                    double dx, double dy, double dz, float speed) {
        if (flyCount >= FLYING) return false;
        int i = flyCount++;
        FLY_POS[i * 3] = x;
        FLY_POS[i * 3 + 1] = y;
        FLY_POS[i * 3 + 2] = z;
        FLY_DIR[i * 3] = dx;
        FLY_DIR[i * 3 + 1] = dy;
        FLY_DIR[i * 3 + 2] = dz;
        FLY_SPEED[i] = speed;
        FLY_AGE[i] = 0;
        FLY_ID[i] = id;
        // Class is masked to 0..7, matching the eight entries of the per-class shape tables.
        FLY_CLASS[i] = cls & 7;
        return true;
    }

    public static boolean removeFlying(int id) {
        for (int i = 0; i < flyCount; i++) {
            if (FLY_ID[i] == id) {
                removeFlyingAt(i);
                return true;
            }
        }
        return false;
    }

    private static void removeFlyingAt(int r) {
        int last = flyCount - 1;
        if (r != last) {
            System.arraycopy(FLY_POS, last * 3, FLY_POS, r * 3, 3);
            System.arraycopy(FLY_DIR, last * 3, FLY_DIR, r * 3, 3);
            FLY_SPEED[r] = FLY_SPEED[last];
            FLY_AGE[r] = FLY_AGE[last];
            FLY_ID[r] = FLY_ID[last];
            FLY_CLASS[r] = FLY_CLASS[last];
        }
        flyCount = last;
    }

    // --------------------------------------------------------------- planted

    /** @return false when full — a planted blade beyond the cap isn't drawn. */
    public static boolean addPlanted(int id, int cls, double px, double py, double pz,
                                     float surfaceX, float surfaceY, float surfaceZ,
                                     long bornTick, long dueTick) {
        if (plantCount >= PLANTED) return false;
        float length = (float) Math.sqrt(surfaceX * surfaceX + surfaceY * surfaceY
                + surfaceZ * surfaceZ);
        int i = plantCount++;
        PLANT_POS[i * 3] = px;
        PLANT_POS[i * 3 + 1] = py;
        PLANT_POS[i * 3 + 2] = pz;
        // A near-zero surface vector falls back to straight up, so the normal is always unit
        // length.
        PLANT_NORMAL[i * 3] = length > 0.001f ? surfaceX / length : 0;
        PLANT_NORMAL[i * 3 + 1] = length > 0.001f ? surfaceY / length : 1;
        PLANT_NORMAL[i * 3 + 2] = length > 0.001f ? surfaceZ / length : 0;
        PLANT_ID[i] = id;
        PLANT_CLASS[i] = cls & 7;
        PLANT_BORN[i] = bornTick;
        // Forces due at least one tick after birth, so plantAlpha's span is never zero or
        // negative.
        PLANT_DUE[i] = Math.max(bornTick + 1, dueTick);
        return true;
    }

    public static boolean removePlanted(int id) {
        for (int i = 0; i < plantCount; i++) {
            if (PLANT_ID[i] == id) {
                removePlantedAt(i);
                return true;
            }
        }
        return false;
    }

    private static void removePlantedAt(int r) {
        int last = plantCount - 1;
        if (r != last) {
            System.arraycopy(PLANT_POS, last * 3, PLANT_POS, r * 3, 3);
            System.arraycopy(PLANT_NORMAL, last * 3, PLANT_NORMAL, r * 3, 3);
            PLANT_ID[r] = PLANT_ID[last];
            PLANT_CLASS[r] = PLANT_CLASS[last];
            PLANT_BORN[r] = PLANT_BORN[last];
            PLANT_DUE[r] = PLANT_DUE[last];
        }
        plantCount = last;
    }

    // -------------------------------------------------------------- flashes

    /** Never fails: when full, the oldest flash is recycled. */
    public static void addFlash(double x, double y, double z, long now) {
        int i;
        if (flashCount < FLASHES) {
            i = flashCount++;
        } else {
            i = 0;
            // When full, the slot with the smallest birth tick is overwritten; on a tie the lowest
            // slot wins.
            for (int k = 1; k < FLASHES; k++) if (FLASH_BORN[k] < FLASH_BORN[i]) i = k;
        }
        FLASH_POS[i * 3] = x;
        FLASH_POS[i * 3 + 1] = y;
        FLASH_POS[i * 3 + 2] = z;
        FLASH_BORN[i] = now;
    }

    // ---------------------------------------------------------------- gates

    /**
     * Apply one caster's snapshot of their rings. A count change rebuilds
     * the whole set.
     *
     * @return true when the rings were (re)built by this call
     */
    public static boolean touchGates(int battery, int count, float baseYaw,
                                     float fx, float fy, float fz, long now) {
        // Count is clamped to 1..24, so a bad snapshot still builds at least one ring and never
        // more than 24.
        count = Math.max(1, Math.min(24, count));
        int found = 0;
        boolean sameCount = true;
        for (int g = 0; g < gateTotal; g++) {
            if (GATE_OWNER[g] != battery) continue;
            found++;
            // Any ring of this owner with a different count marks the set for rebuilding.
            sameCount &= GATE_COUNT[g] == count;
        }
        // A same-count refresh only updates pose and last-seen, keeping the birth tick so the
        // opening animation does not restart.
        if (found > 0 && sameCount) {
            for (int g = 0; g < gateTotal; g++) {
                if (GATE_OWNER[g] != battery) continue;
                GATE_YAW[g] = baseYaw;
                GATE_DIR[g * 3] = fx;
                GATE_DIR[g * 3 + 1] = fy;
                GATE_DIR[g * 3 + 2] = fz;
                GATE_SEEN[g] = now;
            }
            return false;
        }
        // An existing set with a different count is removed and rebuilt whole.
        if (found > 0) {
            // Walks backwards because swap-removal moves the last slot into the freed one; a
            // forward walk would skip the moved entry.
            for (int g = gateTotal - 1; g >= 0; g--) {
                if (GATE_OWNER[g] == battery) removeGateAt(g);
            }
        }
        // The whole set is refused rather than built partly; an old set removed above stays
        // removed.
        if (gateTotal + count > GATES) return false; // overlap beyond the cap simply doesn't draw
        for (int i = 0; i < count; i++) {
            int g = gateTotal++;
            GATE_OWNER[g] = battery;
            GATE_INDEX[g] = i;
            GATE_COUNT[g] = count;
            GATE_YAW[g] = baseYaw;
            GATE_DIR[g * 3] = fx;
            GATE_DIR[g * 3 + 1] = fy;
            GATE_DIR[g * 3 + 2] = fz;
            GATE_BORN[g] = now;
            GATE_SEEN[g] = now;
        }
        return true;
    }

    private static void removeGateAt(int r) {
        int last = gateTotal - 1;
        if (r != last) {
            GATE_OWNER[r] = GATE_OWNER[last];
            GATE_INDEX[r] = GATE_INDEX[last];
            GATE_COUNT[r] = GATE_COUNT[last];
            GATE_YAW[r] = GATE_YAW[last];
            System.arraycopy(GATE_DIR, last * 3, GATE_DIR, r * 3, 3);
            GATE_BORN[r] = GATE_BORN[last];
            GATE_SEEN[r] = GATE_SEEN[last];
        }
        gateTotal = last;
    }

    /**
     * Gate openness 0..1: opens over {@link #GATE_OPEN_TICKS} after birth
     * and, starting two ticks after the last refresh, closes over the rest
     * of {@link #GATE_CLOSE_TICKS}. {@code sinceBorn}/{@code sinceSeen} are
     * tick ages plus this frame's partial.
     */
    public static float gateOpen(float sinceBorn, float sinceSeen) {
        float opening = clamp(sinceBorn / GATE_OPEN_TICKS, 0, 1);
        // Stays fully open for two ticks after the last refresh, then closes over the remaining
        // eight; sinceSeen 6 gives 1 minus 4/8, which is 0.5.
        float closing = 1f - clamp((sinceSeen - 2f) / (GATE_CLOSE_TICKS - 2f), 0, 1);
        return opening * closing;
    }

    /**
     * Pulsing alpha 140..255 over the planted lifetime, quickening towards
     * the due tick. Steady (reduced motion) is a constant 200.
     */
    public static int plantAlpha(long born, long due, long now, float partial, boolean steady) {
        if (steady) return PLANT_STEADY_ALPHA;
        double span = Math.max(1, due - born);
        double t = clamp((now - born + partial) / span, 0, 1);
        // Squaring t speeds up the pulses towards the due tick; at t 1 the phase is 14π, so the
        // pulse is 1 and alpha is 255.
        double pulse = 0.5 + 0.5 * Math.cos(2.0 * Math.PI * PLANT_PULSES * t * t);
        return (int) (140 + 115 * pulse);
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    // ------------------------------------------------------------ lifetimes

    /** Per-tick: advance flying blades, expire by age/due/stale, flashes. */
    public static void tick(long now, int maxFlightTicks) {
        // Reverse loops in tick let removal swap the last entry into the current slot, which has
        // already been visited.
        for (int i = flyCount - 1; i >= 0; i--) {
            int m = i * 3;
            float s = FLY_SPEED[i];
            FLY_POS[m] += FLY_DIR[m] * s;
            FLY_POS[m + 1] += FLY_DIR[m + 1] * s;
            FLY_POS[m + 2] += FLY_DIR[m + 2] * s;
            // A blade is still moved on the tick it expires; expiry happens once the age passes
            // maxFlightTicks.
            if (++FLY_AGE[i] > maxFlightTicks) removeFlyingAt(i);
        }
        for (int i = plantCount - 1; i >= 0; i--) {
            if (now - PLANT_DUE[i] > PLANT_GRACE_TICKS
                    || now < PLANT_BORN[i] - REWIND_TICKS) removePlantedAt(i);
        }
        for (int g = gateTotal - 1; g >= 0; g--) {
            if (now - GATE_SEEN[g] > GATE_CLOSE_TICKS
                    || now < GATE_BORN[g] - REWIND_TICKS) removeGateAt(g);
        }
        for (int f = flashCount - 1; f >= 0; f--) {
            if (now - FLASH_BORN[f] >= FLASH_TICKS || now < FLASH_BORN[f] - REWIND_TICKS) {
                int last = --flashCount;
                if (f != last) {
                    System.arraycopy(FLASH_POS, last * 3, FLASH_POS, f * 3, 3);
                    FLASH_BORN[f] = FLASH_BORN[last];
                }
            }
        }
    }

    /**
     * Only resets the counts; old array contents stay but lie beyond the counts and are
     * overwritten by later adds.
     */
    public static void clear() {
        flyCount = 0;
        plantCount = 0;
        gateTotal = 0;
        flashCount = 0;
    }
}
