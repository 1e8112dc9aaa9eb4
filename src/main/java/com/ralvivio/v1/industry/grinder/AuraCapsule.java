package com.ralvivio.v1.industry.grinder;

/**
 * XP rules for the grinder's capsules: a per-level cost ramp and the capsule capacity.
 *
 * <p>A level below 15 costs {@code 7 + 2 * level} points, levels 15 to 29 cost
 * {@code 37 + 5 * (level - 15)}, and from level 30 on each costs {@code 112 + 9 * (level - 30)}.
 */
public final class AuraCapsule {

    /** Points in a full capsule - exactly what it takes to climb from zero to level 30. */
    public static final int CAPACITY = 1395;

    private AuraCapsule() {}

    /** Orbs to step from {@code level} to {@code level + 1}. */
    public static int neededForNext(int level) {
        // Past level 30 the ramp keeps growing by 9 per level, so level 31 costs 121.
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    /** Total orbs to climb from zero to {@code level}. */
    public static long pointsToReach(int level) {
        long total = 0;
        // Summing neededForNext for levels 0 to 29 gives 315 + 555 + 525 = 1395, which is
        // CAPACITY. Zero or negative levels give 0.
        for (int l = 0; l < level; l++) total += neededForNext(l);
        return total;
    }

    /** Level holding {@code points} orbs, leftover banked toward the next. */
    public static int levelsFrom(long points) {
        int level = 0;
        long left = points;
        // Zero or negative points return level 0. A partial level stays in left and is dropped
        // from the result.
        while (left >= neededForNext(level)) {
            left -= neededForNext(level);
            level++;
        }
        return level;
    }

    /** How much of {@code stored} still fits into a capsule already holding {@code inCapsule}. */
    public static int fill(long stored, int inCapsule) {
        // An out-of-range inCapsule is clamped first, so room stays within 0..CAPACITY. With 1000
        // already held, only 395 more fit.
        int room = CAPACITY - Math.clamp(inCapsule, 0, CAPACITY);
        return (int) Math.clamp(stored, 0L, room);
    }

    /** Points one use gives the player for a stack of {@code count} capsules. */
    public static long absorbed(int perCapsule, int count) {
        // Negative inputs count as zero. The long product avoids int overflow, since 1395 * 64
        // already fits but larger values may not.
        return (long) Math.max(0, perCapsule) * Math.max(0, count);
    }
}
