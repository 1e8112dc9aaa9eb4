package com.ralvivio.v1.firearm;

import com.ralvivio.v1.firearm.data.GunDefinition;

import org.jspecify.annotations.Nullable;

/**
 * Spin-up clock for guns with a spin-up mechanic.
 *
 * <p>The level rises one step per shot, capped at {@code 1}. When the gap since the last shot exceeds the hold gap, it
 * decays linearly over the gun's {@code spinDown} time from the level at the last shot.
 */
public final class SpinClock {

    /** Tick allowance subtracted from the gap between shots before deciding whether the hold continued. */
    public static final double SERVER_GAP_ALLOWANCE_TICKS = 3.0;

    /**
     * A quarter of Long.MIN_VALUE leaves room for subtraction without overflow.
     */
    public static final long NEVER = Long.MIN_VALUE / 4;

    /**
     * Caps the search so a zero or tiny cadence cannot loop indefinitely.
     */
    static final int MAX_STEPS = 200;

    private float level;
    private long last = NEVER;
    private @Nullable GunDefinition stepOf;
    private float step;

    public static boolean spins(GunDefinition def) {
        return def.mechanics().spinUp().isPresent();
    }

    public static int shotsToFullSpin(GunDefinition def) {
        if (!spins(def)) return 0;
        // Spin-up time in seconds times 20 ticks per second.
        double budget = def.mechanics().spinUp().get().time() * 20.0;
        // Starts at 1 so step() never divides by zero even if the first shot overruns the budget.
        int best = 1;
        for (int n = 1; n <= MAX_STEPS; n++) {
            double sum = 0.0;
            for (int k = 0; k < n; k++) {
                // The level before shot k+1 is k/n, matching equal steps of 1/n.
                sum += ticksPerShot(def, (float) k / n); // the rise before shot k+1 runs at its inherited level
            }
            if (sum > budget) break; // spin-up time is monotone in n, so the first overflow ends the search
            best = n;
        }
        return best;
    }

    /**
     * Maximum normal inter-shot gap for hold-mode: the base shot interval rounded up, plus the rounded allowance on
     * both sides.
     */
    public static int holdGapTicks(GunDefinition def) {
        // The previous send can occupy the arrival tick, and the rounded current send can occupy the next one.
        return (int) Math.ceil(1200.0 / def.firing().rpm())
                + 2 * (int) Math.ceil(SERVER_GAP_ALLOWANCE_TICKS);
    }

    /** The spin-down duration in ticks; {@code 0} for a gun without spin-up. */
    public static float spinDownTicks(GunDefinition def) {
        return spins(def) ? def.mechanics().spinUp().get().spinDown() * 20.0f : 0f;
    }

    /** Rounds per minute at {@code spin}, interpolated from the base rate to the spin-up maximum. */
    public static float rpm(GunDefinition def, float spin) {
        float base = def.firing().rpm();
        if (!spins(def)) return base;
        float top = def.mechanics().spinUp().get().maxRpm();
        return base + (top - base) * Math.clamp(spin, 0f, 1f);
    }

    /** Duration of one shot cycle at {@code spin}; a spinning gun follows {@link #rpm}, otherwise its flat cadence holds. */
    public static float ticksPerShot(GunDefinition def, float spin) {
        if (!spins(def)) return def.ticksPerShot();
        return 1200.0f / rpm(def, spin);
    }

    /** Level for a shot at {@code now}, subtracting {@code allowanceTicks} from the gap before deciding on decay. */
    public float spinFor(GunDefinition def, long now, double allowanceTicks) {
        // Returns 0 with no prior shot, or when time runs backwards, such as after a reset.
        if (!spins(def) || last == NEVER || now < last) return 0f;
        double gap = now - last - allowanceTicks;
        // Within the hold gap the level climbs by one step, capped at 1.
        if (gap <= holdGapTicks(def)) return Math.min(1f, level + step(def));
        // Decay is linear from the level at the last shot; a zero spinDown gives infinite division
        // and so drops to 0.
        return Math.max(0f, level - (float) (gap / spinDownTicks(def)));
    }

    /** Step the clock for a shot and remember this tick. */
    public void shot(GunDefinition def, long now, double allowanceTicks) {
        if (!spins(def)) return;
        // Level is computed from the old last before last is moved to now.
        level = spinFor(def, now, allowanceTicks);
        last = now;
    }

    /** Level for a smooth display at fractional tick {@code tick}; while held within the hold gap it rises toward the next step, otherwise it cools. */
    public float shownAt(GunDefinition def, double tick, boolean held) {
        if (!spins(def) || last == NEVER) return 0f;
        double since = Math.max(0.0, tick - last);
        // Only a held trigger within the hold gap shows the level still rising; otherwise it
        // cools.
        if (held && since <= holdGapTicks(def)) {
            // Interpolate toward the next step over one shot cycle.
            double between = Math.min(1.0, since / ticksPerShot(def, level));
            return Math.min(1f, level + step(def) * (float) between);
        }
        return Math.max(0f, level - (float) (since / spinDownTicks(def)));
    }

    public float level() {
        return level;
    }

    /** Tick of the last shot; {@link #NEVER} if there was none. */
    public long lastShot() {
        return last;
    }

    /** Forget the last shot; the level reads zero afterwards. */
    public void reset() {
        level = 0f;
        last = NEVER;
    }

    /**
     * Per-gun level step, cached for the last definition: one over the number of shots that fit in the spin-up time.
     */
    private float step(GunDefinition def) {
        // Compared by identity, so an equal but distinct definition recomputes the step.
        if (def != stepOf) {
            step = 1f / shotsToFullSpin(def);
            stepOf = def;
        }
        return step;
    }
}
