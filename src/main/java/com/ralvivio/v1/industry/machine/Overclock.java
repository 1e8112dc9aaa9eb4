package com.ralvivio.v1.industry.machine;

import java.util.Locale;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A machine's clock, kept in {@link #quarters() quarters} of the base clock, so {@code 4} is stock speed
 * and {@code 40} ten times it.
 *
 * <p>A booster multiplies the clock: {@link #setBoostQuarters(int)} sets its own quarter steps, and the
 * product is capped at {@link #MAX_TOTAL_SIXTEENTHS}. The clock and the boost each advance their steps
 * with their own carry. The boost is lent to an owner by {@link #leaseBoost}, and is dropped again when
 * the lease is not renewed before it runs out.
 */
public final class Overclock {
    /** The stock clock, {@code ×1}, in quarter steps. */
    public static final int MIN_QUARTERS = 4;
    /** The fastest a machine runs at all, {@code ×50}, in quarter steps. */
    public static final int MAX_QUARTERS = 200;
    /** The ceiling of a V12 machine's range, {@code ×2.5}, in quarter steps. */
    public static final int V12_MAX_QUARTERS = 10;
    /** The slider's stops, from {@code ×1} to {@code ×50}, in quarter steps. */
    public static final int[] MARKS = {4, 5, 6, 7, 8, 9, 10, 12, 16, 20, 30, 40, 60, 80, 120, 160, 200};
    /** The boost of a machine without a booster, {@code ×1}, in quarter steps. */
    public static final int NO_BOOST = 4;
    /** The fastest a booster drives its machine, {@code ×10}, in quarter steps. */
    public static final int MAX_BOOST_QUARTERS = 40;
    /** The fastest a machine runs under a booster, {@code ×50}, in sixteenths. */
    public static final int MAX_TOTAL_SIXTEENTHS = 800;
    /** How many steps a boost lease survives without its owner renewing it. */
    public static final int LEASE_STEPS = 2;
    private static final String TAG = "overclock";
    private static final String TAG_BOOST = "tachyon_boost";

    /** The clock in quarter steps; {@code speed() = quarters / 4}. */
    private int quarters = MIN_QUARTERS;
    /** Quarters (sixteenths while boosted) gained since the last whole step. */
    private int carried;

    /** The booster's clock in quarter steps, {@code NO_BOOST} when there is none. */
    private int boost = NO_BOOST;
    /** The owner of the boost lease, {@code null} when there is none. */
    private @Nullable Object boostOwner;
    /** Steps left before the owner's lease lapses. */
    private int lease;
    /** What the machine does when the lease lapses. */
    private @Nullable Runnable onLapse;

    public int quarters() {
        return quarters;
    }

    /** Clamps the clock to the valid range. Switching clears the carry. */
    public void setQuarters(int quarters) {
        this.quarters = Math.clamp(quarters, MIN_QUARTERS, MAX_QUARTERS);
        this.carried = 0;
    }

    public double speed() {
        return boost != NO_BOOST ? rateSixteenths() / 16.0 : quarters / 4.0;
    }

    /** Where the speed sits between {@code ×1} and {@code ×2.5}, clamped to {@code 0..1}. */
    public double ratio() {
        return boost != NO_BOOST
                ? Math.clamp((speed() - 1.0) / 1.5, 0.0, 1.0)
                : Math.clamp((quarters - MIN_QUARTERS) / 6.0, 0.0, 1.0);
    }

    public static boolean isValid(int quarters) {
        return quarters >= MIN_QUARTERS && quarters <= MAX_QUARTERS;
    }

    /** The quarter step nearest {@code position}, on the same curve the slider and the labels draw. */
    public static int quartersAt(double position) {
        double p = Math.clamp(position, 0.0, 1.0);
        return Math.clamp(Math.round(MIN_QUARTERS * Math.pow((double) MAX_QUARTERS / MIN_QUARTERS, p)),
                MIN_QUARTERS, MAX_QUARTERS);
    }

    public static double positionOf(int quarters) {
        int q = Math.clamp(quarters, MIN_QUARTERS, MAX_QUARTERS);
        return Math.log((double) q / MIN_QUARTERS) / Math.log((double) MAX_QUARTERS / MIN_QUARTERS);
    }

    public static String label(int quarters) {
        return String.format(Locale.ROOT, "×%.2f", quarters / 4.0);
    }

    /** Advances one tick and returns how many whole runs fall due; the rest is kept for the next. */
    public int steps() {
        // The lease is counted before the clock advances, so a lapse on this tick already runs
        // this tick at the unboosted rate.
        countLease();
        if (boost != NO_BOOST) {
            return boostedSteps();
        }
        // Without a booster one tick adds the clock's quarters, and every four make a whole run.
        // At 10 quarters (×2.5) ticks yield 2, 3, 2, 3 runs, carrying 2 between them.
        carried += quarters;
        int steps = carried / MIN_QUARTERS;
        carried -= MIN_QUARTERS * steps;
        return steps;
    }

    /** {@link #steps} without advancing the carry, so a display replays its countdown between ticks. */
    public int peek() {
        // This mirrors the arithmetic of steps(), but the carry and the lease are left as they
        // are.
        return boost != NO_BOOST ? (carried + rateSixteenths()) / 16 : (carried + quarters) / MIN_QUARTERS;
    }

    /** Scales one step's draw to this clock, rounded up. */
    public long draw(long base) {
        // The boosted rate is in sixteenths, so the divisor is 16 rather than 4. Rounding up means
        // a fraction of a unit is never drawn for free: base 3 at 5 quarters draws ceil(15 / 4) =
        // 4.
        return boost != NO_BOOST
                ? Math.ceilDiv(base * (long) rateSixteenths(), 16L)
                : Math.ceilDiv(base * quarters, 4L);
    }

    /** The booster's own clock in quarter steps; {@link #NO_BOOST} when this machine is not boosted. */
    public int boostQuarters() {
        return boost;
    }

    public boolean boosted() {
        return boost != NO_BOOST;
    }

    /** The boosted rate in sixteenths, capped at {@link #MAX_TOTAL_SIXTEENTHS}. */
    public int rateSixteenths() {
        // Example: 40 quarters under a 40-quarter boost is 1600 sixteenths (×100), which is capped
        // to 800 (×50).
        return Math.min(quarters * boost, MAX_TOTAL_SIXTEENTHS);
    }

    public boolean capped() {
        // This compares the uncapped product, so it tells whether rateSixteenths() clipped the
        // rate.
        return quarters * boost > MAX_TOTAL_SIXTEENTHS;
    }

    /** Sets the booster's clock; a change clears the carry. */
    public void setBoostQuarters(int quarters) {
        // Values below NO_BOOST are raised to it, so asking for less than ×1 removes the boost.
        int next = Math.clamp(quarters, NO_BOOST, MAX_BOOST_QUARTERS);
        if (next != boost) {
            this.boost = next;
            // The carry is kept in quarters without a boost and in sixteenths with one. Switching
            // between them without clearing would mix the two units.
            this.carried = 0;
        }
    }

    /**
     * The outcome of {@link #leaseBoost}.
     *
     * <p>{@code TAKEN} means the lease changed the boost, {@code KEPT} that the boost stayed as it was,
     * {@code REFUSED} that another owner holds a live lease.
     */
    public enum Lease {TAKEN, KEPT, REFUSED}

    /** A machine running on an overclock. */
    public interface Holder {
        Overclock overclock();

        long baseDraw();

        void overclockChanged();
    }

    /**
     * Leases the boost to {@code owner} at {@code quarters} for {@link #LEASE_STEPS} steps; {@code onLapse}
     * runs if the lease runs out.
     */
    public Lease leaseBoost(Object owner, int quarters, Runnable onLapse) {
        // A lapsed lease (lease 0) is open to anyone even while boostOwner is still set. The same
        // owner can always renew.
        if (boostOwner != null && !boostOwner.equals(owner) && lease > 0) {
            return Lease.REFUSED;
        }
        int before = boost;
        this.boostOwner = owner;
        // Every call, including KEPT, refreshes the lease and replaces the lapse callback.
        this.lease = LEASE_STEPS;
        this.onLapse = onLapse;
        setBoostQuarters(quarters);
        // TAKEN and KEPT report only whether the boost value changed, not whether the owner
        // changed.
        return boost != before ? Lease.TAKEN : Lease.KEPT;
    }

    /** The owner of a live lease, {@code null} while there is none. */
    public @Nullable Object boostOwner() {
        return lease > 0 ? boostOwner : null;
    }

    /** Drops the boost when {@code owner} holds the lease. True when a boost was set. */
    public boolean releaseBoost(Object owner) {
        // The lease count is not checked, so an owner whose lease has lapsed can still release.
        if (boostOwner != null && boostOwner.equals(owner)) {
            boolean dropped = boost != NO_BOOST;
            clearLease();
            setBoostQuarters(NO_BOOST);
            return dropped;
        }
        return false;
    }

    /** Counts the lease down one step; when it runs out, drops the boost and runs the lapse callback. */
    private void countLease() {
        if (lease > 0 && --lease == 0) {
            // The callback is read before clearLease() nulls it. It runs last, once the state is
            // already unboosted, so it may lease again.
            Runnable lapse = onLapse;
            clearLease();
            setBoostQuarters(NO_BOOST);
            if (lapse != null) {
                lapse.run();
            }
        }
    }

    private void clearLease() {
        this.boostOwner = null;
        this.lease = 0;
        this.onLapse = null;
    }

    /** Adds one tick's sixteenths to the carry and returns the whole steps due, keeping the remainder. */
    private int boostedSteps() {
        carried += rateSixteenths();
        // Java evaluates the operands left to right. The first term reads the old carry, then the
        // assignment keeps the remainder, and the last three terms are each 0. Example: a carry of
        // 37 returns 2 and keeps 5.
        return carried / 16 - (carried = carried % 16) / 16 + carried / 16 - carried / 16;
    }

    public void save(ValueOutput output) {
        // Only the clock is written here; the boost has its own tag in saveBoost().
        output.putInt(TAG, quarters);
    }

    /** Saves the boost only while one is set. */
    public void saveBoost(ValueOutput output) {
        if (boost != NO_BOOST) {
            output.putInt(TAG_BOOST, boost);
        }
    }

    public void load(ValueInput input) {
        setQuarters(input.getIntOr(TAG, MIN_QUARTERS));
        // A lease is never restored from a save, so a loaded boost has no owner and no lapse
        // countdown until it is leased again.
        clearLease();
        // A missing tag yields NO_BOOST, and the boost setter clamps out-of-range values.
        setBoostQuarters(input.getIntOr(TAG_BOOST, NO_BOOST));
    }
}
