/*
 * Holds blade rain tuning as an immutable record with five rite tiers; tier(int) clamps a tier
 * number and picks its entry, and DEFAULTS gives the built-in values.
 */
package com.ralvivio.v1.sorcery.data;

import java.util.List;

/**
 * Blade rain tuning: five rite tiers plus blade, blast and cap settings.
 */
public record BladeRainRules(
        List<Tier> tiers,
        float bladeSpeed,
        float bladeRange,
        int flightTicks,
        float bladeDamage,
        float spreadDegrees,
        float bladeCost,
        int blastDelay,
        int blastJitter,
        float blastRadius,
        float blastDamage,
        float rimFraction,
        int perCaster,
        int perLevel,
        int blastsPerTick,
        int leaseTicks,
        int holdMaxTicks,
        int refractoryTicks
) {
    /** One rite tier. */
    public record Tier(int bladesPerSecond, int gates) {
    }

    /**
     * Arguments are positional: 5.0 is bladeSpeed, 96.0 is bladeRange, 40 is flightTicks, and so
     * on through 60 for refractoryTicks, so reordering the components shifts every later value.
     */
    public static final BladeRainRules DEFAULTS = new BladeRainRules(
            List.of(new Tier(12, 8), new Tier(18, 12), new Tier(24, 16),
                    new Tier(32, 20), new Tier(40, 24)),
            5.0F, 96.0F, 40, 3.0F,
            1.5f, 2.0f, 40,
            10, 2.5f,
            4.0f,
            0.25f,
            128, 256,
            8,
            8,
            400,
            60);

    public BladeRainRules {
        tiers = List.copyOf(tiers);
    }

    /** The tier for a rite tier, clamped to 1..5. */
    public Tier tier(int riteTier) {
        // Clamping maps 0 to tier 1, which is (12, 8), and 7 to tier 5, which is (40, 24); tiers
        // must hold at least five entries.
        int t = Math.max(1, Math.min(5, riteTier));
        return tiers.get(t - 1);
    }
}
