package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;

/**
 * Sprint-to-fire: after a sprint the muzzle has to come up before the gun counts as raised, taking
 * the gun's {@code handling.sprintToFire} time.
 *
 * <p>State is one number per player: the game tick the raise started, or {@link #LOWERED} while the
 * gun is down. Progress is {@code now - start} against {@link #raiseTicks}.
 */
public final class SprintFire {
    /**
     * A start far in the past, so {@link #raised} treats the raise as long finished.
     */
    public static final long READY = -1L << 61;

    /**
     * Ticks without a trigger pull after which a sprinting player's raised gun goes down again.
     */
    public static final int IDLE_LOWER_TICKS = 10;

    /**
     * Ticks of slack a caller may grant {@link #raised}.
     */
    public static final int SLACK_TICKS = 2;

    /**
     * No raise running: the muzzle is down.
     */
    public static final long LOWERED = Long.MAX_VALUE;

    private SprintFire() {}

    /** Ticks the muzzle takes to come up, per the gun's own handling. */
    public static int raiseTicks(GunDefinition def) {
        // The result is only as long as GunRules.ticks makes it; raised subtracts one from it for
        // the slack cap, so a raise of zero ticks lets any slack at all count.
        return GunRules.ticks(def.handling().sprintToFire());
    }

    /**
     * The next start for one player. Starting a sprint lowers the gun; ending one while lowered
     * starts the raise; sprinting with the gun up for more than {@link #IDLE_LOWER_TICKS} ticks
     * since the last trigger pull lowers it again.
     */
    public static long step(long start, boolean sprinting, boolean wasSprinting,
            long lastTrigger, long now) {
        // Order matters: a fresh sprint lowers the gun before anything else is checked, so a
        // trigger pull in the same tick cannot keep it raised.
        if (sprinting && !wasSprinting) {
            return LOWERED;
        }
        // Only a lowered gun starts a raise when the sprint ends; a raise already running keeps
        // its start.
        if (!sprinting && wasSprinting && start == LOWERED) {
            return now;
        }
        // Uses a strict greater-than, so with a last pull at tick 100 the gun is still up at tick
        // 110 and goes down at tick 111.
        if (sprinting && start != LOWERED && now - lastTrigger > IDLE_LOWER_TICKS) {
            return LOWERED;
        }
        return start;
    }

    /**
     * On a trigger pull: starts the raise now if the gun is down, otherwise keeps the running start.
     */
    public static long pull(long start, long now) {
        // Repeated pulls during a raise never restart it, so mashing the trigger does not delay
        // the gun coming up.
        return start == LOWERED ? now : start;
    }

    /**
     * Has the raise finished? {@code slack} ticks, capped at one short of the full raise, count as
     * already elapsed.
     */
    public static boolean raised(GunDefinition def, long start, long now, int slack) {
        // The slack cap keeps at least one real tick of raise: with raiseTicks 5 and slack 2,
        // start 10 is raised at tick 13; with slack 9 the cap of 4 still needs tick 11.
        return start != LOWERED
                && now - start + Math.min(slack, raiseTicks(def) - 1) >= raiseTicks(def);
    }

    /** Pose blend: 1 lowered .. 0 raised. */
    public static float poseTarget(GunDefinition def, long start, long now, float partial) {
        if (start == LOWERED) return 1f;
        // The partial tick smooths the pose between ticks; READY as a start gives a huge progress
        // that clamps to fully raised.
        double progress = (double) (now - start) + partial;
        return (float) (1.0 - Math.clamp(progress / raiseTicks(def), 0.0, 1.0));
    }
}
