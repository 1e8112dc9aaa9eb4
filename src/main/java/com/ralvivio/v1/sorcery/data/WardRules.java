/*
 * Holds the ward numbers decoded from wards.json as one record of two integer lists and nineteen
 * scalars; SorceryLoader.wards builds it, and DEFAULTS stands in when that file falls back.
 */
package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * The wards' numbers, as the operator tuned them in
 * {@code data/<ns>/sorcery/wards.json}.
 */
public record WardRules(
        List<Integer> radii,
        List<Integer> radiusTiers,
        int perOwner,
        int perOwnerHigh,
        int perOwnerHighTier,
        float tank,
        float fillPerUse,
        float upkeepAlarm,
        float upkeepSiphon,
        float upkeepBulwark,
        int alarmScanTicks,
        int siphonPulseTicks,
        float siphonHealth,
        float spiritPerHealth,
        int siphonTargets,
        float siphonPerWard,
        float siphonPerOwner,
        float costProjectile,
        float costTrace,
        float costExplosionFraction,
        int trustedMax) {

    /**
     * List.copyOf gives unmodifiable lists and throws on a null list or a null element.
     */
    public WardRules {
        radii = List.copyOf(radii);
        radiusTiers = List.copyOf(radiusTiers);
    }

    /**
     * Positional, in component order. Every value lies inside the loader's band, and radii 6, 12,
     * 24 pass its ascending check.
     */
    public static final WardRules DEFAULTS = new WardRules(
            List.of(6, 12, 24), List.of(2, 3, 5),
            3, 6, 4,
            600.0F, 100.0F,
            1.0F, 4.0F, 8.0F,
            5, 20, 1.0F, 0.5F,
            8, 10.0F, 30.0F,
            5.0F, 2.0F, 0.20F,
            8);
}
