package com.ralvivio.v1.industry.heavy.resonance;

import com.ralvivio.v1.industry.machine.MachineCore;

/**
 * One job running inside a resonance machine: how far along it is, the energy stored to pay for
 * the remaining steps, and the running total of energy delivered to it.
 *
 * <p>Energy bookkeeping per step is left to {@link MachineCore}; this only counts steps and
 * passes energy on.
 */
public final class ResonanceJob {

    private final int total;
    private final MachineCore machine;
    private int progress;
    private long delivered;

    public ResonanceJob(int ticks, long drawPerTick) {
        if (ticks <= 0) {
            throw new IllegalArgumentException("a job takes at least one step: " + ticks);
        }
        this.total = ticks;
        // MachineCore holds the stored energy and decides whether a step is paid for.
        this.machine = new MachineCore(drawPerTick);
    }

    /** Rebuilds a job from saved values, clamping progress and the delivered total. */
    public static ResonanceJob restore(int ticks, long drawPerTick, int progress, long stored, long delivered) {
        var job = new ResonanceJob(ticks, drawPerTick);
        // Progress is clamped to [0, total], so a restored job never exceeds done.
        job.progress = Math.clamp(progress, 0, job.total);
        job.machine.setStored(stored);
        job.delivered = Math.max(0, delivered);
        return job;
    }

    public int total() {
        return total;
    }

    public int progress() {
        return progress;
    }

    public long draw() {
        return machine.drawPerTick();
    }

    public long stored() {
        return machine.stored();
    }

    public long delivered() {
        return delivered;
    }

    public boolean done() {
        return progress >= total;
    }

    /** Progress in thousandths of completion. */
    public int permille() {
        // The long cast keeps progress * 1000 from overflowing int; for example, 37 of 100 gives
        // 370.
        return Math.clamp((long) progress * 1000 / total, 0, 1000);
    }

    /** Energy the job will accept now; nothing once the work is done. */
    public long demand() {
        return done() ? 0 : machine.demand();
    }

    /** Accepts energy unless the job is done, and adds it to the delivered total. */
    public void receive(long joules) {
        if (!done()) {
            machine.receive(joules);
            // The delivered total counts the offered joules, not what the core kept, and ignores
            // negatives.
            delivered += Math.max(0, joules);
        }
    }

    /** One step of work if the stored energy pays for it; true only when a step was made. */
    public boolean step() {
        if (done()) {
            return false;
        }
        if (machine.work()) {
            progress++;
            return true;
        }
        return false;
    }
}
