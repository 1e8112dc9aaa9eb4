package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * The blood vein's numbers, as the operator tuned them in
 * {@code data/<ns>/sorcery/vein.json}.
 *
 * <p>Every field is band-checked by the loader; an out-of-band file falls back
 * whole to {@link #DEFAULTS}, with the reason reported.
 */
public record VeinRules(
        int initialCapacity,
        int capacityMax,
        float regenFlat,
        float regenPerCapacity,
        int growthFlat,
        float growthFraction,
        float highFraction,
        float lowFraction,
        int windowTicks,
        int minGapTicks,
        float riteCost,
        float riteMargin,
        int riteCooldown,
        List<Integer> thresholds,
        int syncInterval,
        float syncStep) {

    /**
     * The copy keeps the record unchanged if the caller's list changes later.
     */
    public VeinRules { thresholds = List.copyOf(thresholds); }

    /** The shipped values. */
    public static final VeinRules DEFAULTS = new VeinRules(
            100,        // starting capacity
            1_000_000,  // the vein's ceiling
            3.0F,       // flat blood points a second, before any growth
            0.0015F,    // 0.15 points a second at 100, 1.5 at 1000, 15 at 10000
            20,
            0.04F,      // +4% of capacity per growth
            0.90F,
            0.10F,
            3_600,
            1_200,       // one minute
            2.0F,        // health cost per rite
            4.0F,
            40,
            List.of(1_000, 5_000, 20_000, 60_000),
            10,
            0.01F);
}
