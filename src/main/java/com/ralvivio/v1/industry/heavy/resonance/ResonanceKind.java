package com.ralvivio.v1.industry.heavy.resonance;

/**
 * The resonance machines. Each one is defined by its shell and its job parameters; everything
 * else in this package is shared between them.
 */
public enum ResonanceKind {

    /**
     * Arguments are diameter, height, ticks and draw per tick.
     */
    ECHO_EXCAVATOR(11, 18, 100, 50_000_000L),

    HE3_REFINERY(7, 12, 40, 25_000_000L);

    private final RoundShell shell;
    private final int ticks;
    private final long draw;

    ResonanceKind(int diameter, int height, int ticks, long drawPerTick) {
        this.shell = new RoundShell(diameter, height);
        this.ticks = ticks;
        this.draw = drawPerTick;
    }

    public RoundShell shell() {
        return shell;
    }

    /** Ticks the job runs at full draw. */
    public int ticks() {
        return ticks;
    }

    public long draw() {
        return draw;
    }

    /** What one cycle costs: its ticks at full draw. */
    public long energyPerCycle() {
        // The long cast avoids int overflow; for example, 100 * 50,000,000 gives 5e9.
        return (long) ticks * draw;
    }
}
