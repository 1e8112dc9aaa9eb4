package com.ralvivio.v1.industry.heavy.power;

import com.ralvivio.v1.industry.energy.GridParticipant;

/**
 * An energy store on the grid. Capacity and rate scale with the fill, the stored energy
 * leaks a fraction every {@link #LEAK_PERIOD_TICKS} ticks, and the joules moved by the grid
 * are tracked as flow.
 */
public final class StorageCell implements GridParticipant.Cell {
    /** How long after the last flow the cell still counts as flowing. */
    public static final int FLOW_TICKS = 20;

    /** How often stored energy leaks. */
    public static final int LEAK_PERIOD_TICKS = 1200;

    private final long fullCapacity;
    private final long fullRate;
    private final int fullFill;
    private final long leakDivisor;

    /** Current fill, 0..{@link #fullFill}; capacity and rate are this share of full. */
    private int fill;

    /** Joules stored. */
    private long stored;

    /** Whether the cell is paused; a paused cell neither charges nor discharges. */
    private boolean paused;

    /** Net joules the grid settled since the last {@link #takeFlow}. */
    private long settledDelta;
    /** Joules taken by the last {@link #takeFlow}. */
    private long flow;

    /** Tick of the last non-zero flow; {@link Long#MIN_VALUE} if there was none. */
    private long lastFlowTick = Long.MIN_VALUE;

    /**
     * @param fullCapacity capacity at full fill
     * @param fullRate the charge and discharge rate at full fill
     * @param fullFill the fill at which capacity and rate are full
     * @param leakDivisor each leak loses {@code stored / leakDivisor}
     * @throws IllegalArgumentException if {@code fullFill} or {@code leakDivisor} is not positive,
     *     or capacity and rate are not divisible by {@code fullFill}
     */
    public StorageCell(long fullCapacity, long fullRate, int fullFill, long leakDivisor) {
        // Requiring exact divisibility keeps capacity and rate per fill step integral, so full
        // fill gives exactly the full values.
        if (fullFill <= 0 || leakDivisor <= 0 || fullCapacity % fullFill != 0 || fullRate % fullFill != 0) {
            throw new IllegalArgumentException(
                    "storage cell " + fullCapacity + " / " + fullRate + " by " + fullFill + ", leak 1/" + leakDivisor);
        }
        this.fullCapacity = fullCapacity;
        this.fullRate = fullRate;
        this.fullFill = fullFill;
        this.leakDivisor = leakDivisor;
    }

    public int fill() {
        return fill;
    }

    /** Set the fill, clamped to 0..fullFill. */
    public void setFill(int fill) {
        this.fill = Math.clamp(fill, 0, fullFill);
        // A smaller capacity cannot hold more than it reports.
        stored = Math.min(stored, capacity());
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean paused() {
        return paused;
    }

    @Override
    public long stored() {
        return stored;
    }

    @Override
    public long capacity() {
        // Divides before multiplying, which is exact because of the constructor check and avoids
        // overflow.
        return fullCapacity / fullFill * fill;
    }

    @Override
    public long maxCharge() {
        return paused ? 0 : (fullRate / fullFill * fill);
    }

    @Override
    public long maxDischarge() {
        // A paused cell reports zero in both directions.
        return maxCharge();
    }

    @Override
    public void setStored(long joules) {
        // Count what actually landed, after clamping, as flow.
        long before = stored;
        stored = Math.clamp(joules, 0, capacity());
        // Only what setStored actually changed counts; leaks and restores bypass this.
        settledDelta += stored - before;
    }

    /** Restore from a save. Counts as no flow. */
    public void restore(long stored) {
        this.stored = Math.max(0, stored);
    }

    /** Take and clear the joules the grid moved since the last call, stamping {@code now} if any moved. */
    public long takeFlow(long now) {
        long moved = settledDelta;
        settledDelta = 0;
        // Flow is net, so equal charge and discharge within one period reads as zero.
        flow = moved;
        if (moved != 0) {
            lastFlowTick = now;
        }
        return moved;
    }

    /** Joules moved at the last {@link #takeFlow}. */
    public long flow() {
        return flow;
    }

    /** Whether energy moved within the last {@link #FLOW_TICKS} ticks. */
    public boolean flowedRecently(long now) {
        // The sentinel check avoids overflow when subtracting MIN_VALUE.
        return lastFlowTick != Long.MIN_VALUE && now - lastFlowTick < FLOW_TICKS;
    }

    /**
     * Leak once every {@link #LEAK_PERIOD_TICKS} ticks, offset by {@code phase}.
     *
     * @return joules lost this tick
     */
    public long leak(long now, long phase) {
        // floorMod keeps a negative now + phase on the same schedule; different phases spread
        // cells' leaks over the period.
        if (Math.floorMod(now + phase, LEAK_PERIOD_TICKS) != 0) {
            return 0;
        }
        // Lose a fraction of what is stored.
        long lost = stored / leakDivisor;
        stored -= lost;
        return lost;
    }

    /** Stored energy as permille of capacity; 0 when the capacity is zero. */
    public int permille() {
        return PowerMath.permille(stored, capacity());
    }
}
