package com.ralvivio.v1.client.screen;

/**
 * Pure decisions behind the assembly line screen.
 */
public final class AssemblyNgScreenModel {

    /** One minute in game ticks. */
    public static final long MINUTE_TICKS = 1200L;

    private AssemblyNgScreenModel() {}

    public static String shorten(String id, int maxChars) {
        // maxChars must be at least 1, since 0 makes substring throw. The result is never longer
        // than maxChars: "abcdef" with 4 gives "abc…".
        return id.length() <= maxChars ? id : id.substring(0, maxChars - 1) + "…";
    }

    /** How the queue reads on a card: a finite batch shows its remainder, an endless one its sign. */
    public static String queueLine(String recipeId, int remaining) {
        return remaining < 0 ? recipeId + "  ∞" : recipeId + "  ×" + remaining;
    }

    /**
     * The one word the status row shows for the line. A paused line says paused
     * whatever else is true.
     */
    public static String stateWord(boolean running, boolean paused, boolean queued) {
        if (paused) return "paused";
        if (running) return "running";
        return queued ? "waiting for materials" : "idle";
    }

    /**
     * Crafts finished in the minute of game ticks up to {@code now}, counted off the
     * first {@code count} completion times.
     */
    public static int perMinute(long[] completionTimes, int count, long now) {
        int n = 0;
        // count is capped by the array length, so a stale count cannot index past the end.
        for (int i = 0; i < count && i < completionTimes.length; i++) {
            // Stamps ahead of the clock are not counted.
            if (now - completionTimes[i] <= MINUTE_TICKS && completionTimes[i] <= now) n++;
        }
        return n;
    }

    /**
     * The energy counter in joules. Negative reads clamp to zero.
     */
    public static String energy(long spent) {
        return Math.max(0, spent) + " J";
    }
}
