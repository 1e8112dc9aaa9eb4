package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;

public final class SlideRules {

    public static final int TICKS = 15;
    public static final int COOLDOWN_TICKS = 20;
    public static final int SPRINT_GRACE_TICKS = 4;
    public static final int AIR_GRACE_TICKS = 3;
    public static final int STALL_TICKS = 3;

    public static final double ENTRY_MIN_SPEED = 0.15;
    public static final double START_SPEED = 0.46;
    public static final double END_SPEED = 0.10;
    public static final double STALL_SPEED = 0.04;
    public static final double CAP_MARGIN = 1.25;
    public static final double CAP_SLACK = 0.05;
    public static final int CAP_LAG_TICKS = 4;

    // Pose ramp-in and ramp-out lengths in ticks.
    public static final int POSE_IN_TICKS = 3;
    public static final int POSE_OUT_TICKS = 4;

    public static final int OK = 0;
    public static final int NOT_SPRINTING = 1;
    public static final int AIRBORNE = 2;
    public static final int BLOCKED = 3;
    public static final int TOO_SLOW = 4;
    public static final int COOLDOWN = 5;

    private SlideRules() {
    }

    /** Speed multiplier: {@link #START_SPEED} at t=0, decaying quadratically to {@link #END_SPEED} at the last tick. */
    public static double speedAt(int elapsed) {
        // u runs from 1 to 0 over TICKS; 0.36 equals START_SPEED minus END_SPEED, so both ends
        // meet.
        double u = 1.0 - Math.clamp(elapsed / (double) TICKS, 0.0, 1.0);
        return END_SPEED + 0.36 * u * u;
    }

    /** Slide travel speed at {@code elapsed} ticks, scaled by the gun's move speed. */
    public static double speed(GunDefinition def, int elapsed) {
        return speedAt(elapsed) * def.handling().moveSpeed();
    }

    /** Planar speed cap, lagging the slide speed by {@link #CAP_LAG_TICKS}. */
    public static double cap(GunDefinition def, int elapsed) {
        // Example: at elapsed 2 the cap still uses elapsed 0 speed, times 1.25, plus 0.05.
        return speed(def, Math.max(0, elapsed - CAP_LAG_TICKS)) * CAP_MARGIN + CAP_SLACK;
    }

    /**
     * Checks run in this order, so the first failing reason is returned even when several apply.
     */
    public static int check(boolean sprintRecent, boolean grounded, boolean free, double entrySpeed, long now, long cooldownUntil) {
        if (!sprintRecent) {
            return NOT_SPRINTING;
        }
        if (!grounded) {
            return AIRBORNE;
        }
        if (!free) {
            return BLOCKED;
        }
        if (entrySpeed < ENTRY_MIN_SPEED) {
            return TOO_SLOW;
        }
        if (now < cooldownUntil) {
            return COOLDOWN;
        }
        return OK;
    }

    public static boolean free(boolean passenger, boolean flying, boolean fallFlying, boolean inWater) {
        return !passenger && !flying && !fallFlying && !inWater;
    }

    public static boolean over(int elapsed, boolean holding, boolean free, int airTicks, int stallTicks) {
        // Ends on timeout, release, a blocked state, more than AIR_GRACE_TICKS airborne, or
        // STALL_TICKS stalled.
        return elapsed >= TICKS || !holding || !free || airTicks > AIR_GRACE_TICKS || stallTicks >= STALL_TICKS;
    }

    /** Body-pose envelope this long into a slide: fast ramp-in, a held plateau, a fast decay on the way out. */
    public static float poseLevel(float elapsed) {
        // Example: elapsed 1.5 gives min(0.5, 3.375) = 0.5; it returns to 0 at TICKS.
        return Math.clamp(Math.min(elapsed / POSE_IN_TICKS, (TICKS - elapsed) / (float) POSE_OUT_TICKS), 0f, 1f);
    }
}
