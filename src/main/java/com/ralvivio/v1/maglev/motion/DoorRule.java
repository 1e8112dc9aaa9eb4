package com.ralvivio.v1.maglev.motion;

import com.ralvivio.v1.maglev.RyuseiLimits;

/**
 * Door rules kept free of world state: when doors may open, when a door
 * command counts as in force, and how far the panels are open.
 */
public final class DoorRule {
    private DoorRule() {}

    /** {@code true} when stopped and within 0.05 of the stopping mark. */
    public static boolean mayOpen(double v, double offMark) {
        // Exact zero is required for v. Any residual speed, however small, keeps the doors shut.
        return v == 0.0 && Math.abs(offMark) <= RyuseiLimits.DOOR_MARK_TOLERANCE;
    }

    /** The door command once it has stood for 20 ticks; closed (0) before that. */
    public static int shapeDoors(int doors, long doorsSince, long tick) {
        if (doors == 0) return 0;
        // An open command that has stood for fewer than 20 ticks still reads as closed.
        return tick - doorsSince >= RyuseiLimits.DOOR_TICKS ? doors : 0;
    }

    /** Open fraction: 0 shut through 1 fully open, rising over 20 ticks after an
     *  open command and falling over 20 ticks after a close. */
    public static double openness(int doors, long doorsSince, long tick, double partial) {
        // partial adds the fraction of the current tick, so the panels move smoothly between
        // ticks.
        double e = (double) (tick - doorsSince) + partial;
        double g = e / RyuseiLimits.DOOR_TICKS;
        if (g < 0) g = 0;
        else if (g > 1) g = 1;
        // After a close command, g rises from 0 to 1 while the returned openness falls from 1 to
        // 0.
        return doors == 0 ? 1.0 - g : g;
    }
}
