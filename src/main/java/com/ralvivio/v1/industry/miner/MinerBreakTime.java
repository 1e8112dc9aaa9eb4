package com.ralvivio.v1.industry.miner;

import com.ralvivio.v1.industry.machine.Overclock;

/// Break progress of one pass by the resonant miner.
///
/// This follows the swing of an ordinary held tool: a unit of progress per step,
/// lengthened for digging the wrong material. Steps are paid out of the machine's
/// overclock budget, so more quarters grant more strikes per tick.
public final class MinerBreakTime {

    /// Divisor for a material the tool can harvest, as for a player.
    public static final float HARVEST_DIVISOR = 30f;
    /// Divisor for a material the tool cannot harvest.
    public static final float WRONG_TOOL_DIVISOR = 100f;
    /// The slowest pass the machine will make; less progress counts as none.
    public static final float SLOWEST = 1e-6f;
    /// Crumbling stages shown over one pass.
    public static final int STAGES = 10;

    private MinerBreakTime() {}

    /// Swing speed added by an efficiency level: the square of the level plus one.
    public static float efficiencyBonus(int level) {
        // Level 3 gives 3 * 3 + 1 = 10. Zero and negative levels add nothing.
        return level <= 0 ? 0f : (float) (level * level + 1);
    }

    /// Progress awarded to a held tool on one step toward a block of the given
    /// hardness. A speed at or below one gets no efficiency bonus. An unbreakable
    /// block (negative hardness) makes no progress.
    public static float progress(float toolSpeed, int efficiency, float hardness, boolean harvestable) {
        if (hardness < 0) return 0f;
        float speed = toolSpeed;
        // The bonus is added only for a speed above one, so a bare hand or a slow tool stays
        // unboosted.
        if (speed > 1f) speed += efficiencyBonus(efficiency);
        float divisor = harvestable ? HARVEST_DIVISOR : WRONG_TOOL_DIVISOR;
        // A hardness of zero divides to infinity, which clamps to one whole block per step. Speed
        // 8 on hardness 1.5 with the right tool gives 8 / 1.5 / 30 ≈ 0.178, which makes six steps.
        return clamp(speed / hardness / divisor);
    }

    /// Keeps a pass finite: NaN and anything below the slowest pass become zero,
    /// and a pass never gains more than a whole block per step.
    public static float clamp(float progress) {
        // The NaN check comes first because NaN compares false with everything and would otherwise
        // slip through to min.
        if (Float.isNaN(progress) || progress < SLOWEST) return 0f;
        return Math.min(progress, 1f);
    }

    /// Strikes needed to finish a pass, or `Integer.MAX_VALUE` when there is no
    /// progress to accumulate.
    public static int steps(float progress) {
        float p = clamp(progress);
        if (p <= 0f) return Integer.MAX_VALUE;
        int n = 0;
        float total = 0f;
        // Float sums are used here rather than ceil(1 / p), so rounding matches a running total
        // that accumulates the same way.
        while (total < 1f) { total += p; n++; }
        return n;
    }

    /// Busy ticks from a fresh pass to its strike, at the given overclock.
    public static int ticks(float progress, int quarters) {
        int steps = steps(progress);
        // The check skips the loop, which would otherwise never end on zero progress.
        if (steps == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        Overclock overclock = new Overclock();
        overclock.setQuarters(quarters);
        int ticks = 0;
        // The ticks needed to pay out all the steps, at overclock.steps() per tick. If that ever
        // returned zero, this loop would not end.
        for (int done = 0; done < steps; ticks++) done += overclock.steps();
        return ticks;
    }

    /// Which of the crumbling stages `progress` has reached, for the frame the
    /// block shows while it is being worked.
    public static int stage(float progress) {
        // Progress of one or more still shows the last stage, 9, and never 10.
        return Math.clamp((int) (progress * STAGES), 0, STAGES - 1);
    }
}
