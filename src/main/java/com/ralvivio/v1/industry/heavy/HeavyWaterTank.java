package com.ralvivio.v1.industry.heavy;

/**
 * A machine's water tank, in millibuckets, independent of any game object.
 *
 * <p>{@link #add} clamps and reports what it took instead of refusing, so a
 * caller can leave the rest where it came from.
 */
public final class HeavyWaterTank {
    /** The intake cadence: one intake moves its per-cycle rate divided by this. */
    public static final int GRID_INTAKE_TICKS = 20;

    private final long capacity;
    private long amount;

    public HeavyWaterTank(final long capacity) {
        // Zero capacity is allowed; such a tank accepts nothing and reports 0 permille.
        if (capacity < 0) {
            throw new IllegalArgumentException("a water tank cannot hold less than nothing: " + capacity);
        }
        this.capacity = capacity;
    }

    public long amount() {
        return this.amount;
    }

    public long capacity() {
        return this.capacity;
    }

    /** The room left, in millibuckets. */
    public long room() {
        // Stays non-negative, since every write keeps the amount between 0 and capacity.
        return this.capacity - this.amount;
    }

    /** Whether {@code millibuckets} are present in full - the all-or-nothing question. */
    public boolean has(final long millibuckets) {
        return this.amount >= millibuckets;
    }

    /** Removes {@code millibuckets} if present in full; false and untouched otherwise. */
    public boolean take(final long millibuckets) {
        // Negative amounts are refused, so take cannot be used to add water.
        if (millibuckets < 0 || !this.has(millibuckets)) {
            return false;
        }
        this.amount -= millibuckets;
        return true;
    }

    /** Adds as much of {@code millibuckets} as fits; returns the amount taken. */
    public long add(final long millibuckets) {
        // Example: with 30 room, add(50) takes 30 and returns 30, and add(-5) takes 0.
        final long accepted = Math.min(Math.max(0, millibuckets), this.room());
        this.amount += accepted;
        return accepted;
    }

    /** Restores a stored amount, clamped to capacity. */
    public void set(final long millibuckets) {
        this.amount = Math.clamp(millibuckets, 0L, this.capacity);
    }

    /** The fill fraction in permille. */
    public int permille() {
        // The zero check avoids dividing by zero. Example: 250 of 1000 gives 250 permille.
        return this.capacity <= 0 ? 0 : (int) (this.amount * 1000 / this.capacity);
    }

    /**
     * How much one intake takes for a tank with {@code room} millibuckets free:
     * the per-cycle rate divided by {@link #GRID_INTAKE_TICKS}, clamped to the
     * room and never negative.
     */
    public static long gridIntake(final long room, final long perCycle) {
        // Integer division: a rate of 100 per cycle gives 5 per intake, and a rate below 20 gives
        // 0.
        return Math.max(0, Math.min(room, perCycle / GRID_INTAKE_TICKS));
    }
}
