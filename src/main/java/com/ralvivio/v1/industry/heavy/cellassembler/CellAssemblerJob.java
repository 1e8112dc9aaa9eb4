package com.ralvivio.v1.industry.heavy.cellassembler;

import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.smes.SmesTier;

/**
 * One run of a recipe: the job advances one tick of progress each time its
 * machine core has the charge for it, fed from the assembler's grid draw.
 */
public final class CellAssemblerJob {
    private final SmesTier tier;
    private final int total;
    private final MachineCore machine;
    private int progress;
    private long delivered;

    public CellAssemblerJob(SmesTier tier) {
        this.tier = tier;
        this.total = CellAssemblerNumbers.ticks(tier);
        this.machine = new MachineCore(CellAssemblerNumbers.draw(tier));
    }

    /** Rebuilds a job from the numbers the block entity persisted. */
    public static CellAssemblerJob restore(SmesTier tier, int progress, long stored) {
        return restore(tier, progress, stored, 0L);
    }

    /** Rebuilds a job from saved progress, stored charge and energy delivered so far. */
    public static CellAssemblerJob restore(SmesTier tier, int progress, long stored, long delivered) {
        CellAssemblerJob job = new CellAssemblerJob(tier);
        // Saved progress is clamped to the job's current length, so a smaller tick count for the
        // tier finishes the job instead of overrunning it.
        job.progress = Math.clamp(progress, 0, job.total);
        job.machine.setStored(stored);
        // Negative saved totals are treated as zero.
        job.delivered = Math.max(0L, delivered);
        return job;
    }

    public SmesTier tier() { return tier; }
    public int total() { return total; }
    public int progress() { return progress; }

    /** The machine's draw per tick. */
    public long draw() { return machine.drawPerTick(); }

    /** Total grid energy this job has received. */
    public long energyDelivered() { return delivered; }

    public long stored() { return machine.stored(); }
    public boolean done() { return progress >= total; }
    /** Completion in thousandths, for the reading and the screen. */
    public int permille() { return CellAssemblerNumbers.permille(progress, total); }

    /** Grid energy the job can take now: none once done, otherwise what the machine asks for. */
    public long demand() {
        // A finished job requests nothing, so it stops drawing from the grid while it waits for
        // room in the stock.
        return done() ? 0 : machine.demand();
    }

    public void receive(long joules) {
        if (done()) return;
        machine.receive(joules);
        // Only non-negative input counts toward delivered; energy arriving after the job is done
        // is refused and not counted.
        delivered += Math.max(0L, joules);
    }

    /** Advances one tick if the charge is there. Returns whether it did. */
    public boolean step() {
        if (done()) return false;
        // A tick of progress needs the machine core to have enough charge; without it the
        // controller reports itself as stalled.
        if (machine.work()) {
            progress++;
            return true;
        }
        return false;
    }
}
