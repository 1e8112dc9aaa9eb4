package com.ralvivio.v1.client.transceiver;

/**
 * The choice between the two draw paths: data, not code. Each path reports its
 * own measurement; {@link #choose} picks a default from the two reports.
 */
public final class TransceiverPath {
    /** Added frame cost goal, mean, in milliseconds. */
    public static final double GOAL_MS = 2.0;
    /** The bound on a leg's p95 added frame cost. */
    public static final double P95_LIMIT_MS = GOAL_MS * 4;
    /** The bound on a leg's bytes allocated per frame. */
    public static final double ALLOC_LIMIT = 4096;
    /** How much cheaper, in mean added cost, an eligible GPU leg must be to win over an eligible
     *  CPU leg. */
    public static final double GPU_MARGIN_MS = 1.0;

    public enum Path {
        GPU_INSTANCED,
        CPU_BATCH,
        OFF
    }

    /**
     * One leg of the choice: the added frame cost above the empty-world floor.
     *
     * @param addedMeanMs  mean render cycle minus the leg's OFF floor
     * @param addedP95Ms   p95, same reference
     * @param allocBytesPerFrame bytes allocated per measured frame
     */
    public record Leg(Path path, double addedMeanMs, double addedP95Ms, double allocBytesPerFrame) {
    }

    /** The chosen leg's verdict against the goal. */
    public enum Verdict {
        GOAL_MET,
        GOAL_MISSED
    }

    /**
     * The default and its verdict. {@code path} is the chosen leg; {@code verdict}
     * is whether a leg met the goal.
     */
    public record Choice(Path path, Verdict verdict) {
    }

    private TransceiverPath() {
    }

    /**
     * Whether a leg is eligible to ship the default: it meets the goal (mean), its p95 tail is bounded,
     * and its per-frame allocation is within the limit. Mirrors {@link #GOAL_MS},
     * {@link #P95_LIMIT_MS} and {@link #ALLOC_LIMIT}.
     */
    static boolean eligible(final Leg leg) {
        // All three bounds are inclusive: a leg at exactly 2.0 ms mean, 8.0 ms p95 and 4096 bytes
        // is eligible.
        return leg.addedMeanMs() <= GOAL_MS
                && leg.addedP95Ms() <= P95_LIMIT_MS
                && leg.allocBytesPerFrame() <= ALLOC_LIMIT;
    }

    /**
     * Picks the default — a pure function of the two legs' reports. An eligible CPU-batch leg wins
     * unless the GPU leg is also eligible and at least {@link #GPU_MARGIN_MS} cheaper on the mean
     * added frame cost; otherwise an eligible GPU leg wins. When neither is eligible the verdict is
     * {@link Verdict#GOAL_MISSED} and the leg with the lower mean added cost is chosen.
     */
    public static Choice choose(final Leg cpu, final Leg gpu) {
        final boolean cpuOk = eligible(cpu);
        final boolean gpuOk = eligible(gpu);
        // The GPU leg wins only at a full margin: CPU 1.8 ms against GPU 0.9 ms keeps CPU, while
        // GPU 0.8 ms takes it. The negated comparison also keeps CPU when a mean is NaN.
        if (cpuOk && (!gpuOk || !(gpu.addedMeanMs() <= cpu.addedMeanMs() - GPU_MARGIN_MS))) {
            return new Choice(Path.CPU_BATCH, Verdict.GOAL_MET);
        }
        // Reached with the CPU leg ineligible, or with GPU eligible and at least GPU_MARGIN_MS
        // cheaper.
        if (gpuOk) {
            return new Choice(Path.GPU_INSTANCED, Verdict.GOAL_MET);
        }
        // Neither leg meets the goal — ship the lower-added-cost one.
        return cpu.addedMeanMs() < gpu.addedMeanMs()
                ? new Choice(Path.CPU_BATCH, Verdict.GOAL_MISSED)
                : new Choice(Path.GPU_INSTANCED, Verdict.GOAL_MISSED);
    }
}
