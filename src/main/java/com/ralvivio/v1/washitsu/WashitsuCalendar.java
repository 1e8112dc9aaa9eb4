package com.ralvivio.v1.washitsu;

/**
 * The suite's calendar, shared by server and client.
 *
 * <p>A day is the game's own twenty-four thousand ticks. A season is eight days, and a year is four seasons, thirty-two
 * days.
 */
public final class WashitsuCalendar {
    public static final long TICKS_PER_DAY = 24000L;
    public static final int DAYS_PER_SEASON = 8;
    public static final int SEASONS = 4;
    public static final int DAYS_PER_YEAR = DAYS_PER_SEASON * SEASONS;

    /** The season indices returned by {@link #season(long)}. */
    public static final int SPRING = 0;
    public static final int SUMMER = 1;
    public static final int AUTUMN = 2;
    public static final int WINTER = 3;

    private WashitsuCalendar() {
    }

    /**
     * floorDiv keeps negative clock times on earlier days: -1 is day -1, not day 0.
     */
    public static long day(long clockTicks) {
        return Math.floorDiv(clockTicks, TICKS_PER_DAY);
    }

    /** Which of the four seasons the given clock time falls in. */
    public static int season(long clockTicks) {
        // Days 0 to 7 are spring, 8 to 15 summer, and day 32 is spring again.
        long day = day(clockTicks);
        // floorMod keeps the season in 0 to 3 for negative days too.
        return (int) Math.floorMod(Math.floorDiv(day, DAYS_PER_SEASON), (long) SEASONS);
    }

    public static boolean winter(long clockTicks) {
        return season(clockTicks) == WashitsuCalendar.WINTER;
    }
}
