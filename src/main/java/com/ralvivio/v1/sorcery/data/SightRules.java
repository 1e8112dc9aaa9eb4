/*
 * Holds sight tuning as an immutable record: the still sight's range, cone, targets, timing and
 * upkeep, its limits against players, and the keen sight's values.
 */
package com.ralvivio.v1.sorcery.data;

/**
 * Sight tuning: the still sight, its limits against players, and the keen sight.
 */
public record SightRules(
        float stillRange,
        float stillConeDegrees,
        int stillTargets,
        int stillScanTicks,
        int stillLeaseTicks,
        float stillUpkeep,
        float stillUpkeepPerTarget,
        int playerMaxTicks,
        int playerImmuneTicks,
        float keenRange,
        float keenUpkeep,
        float keenStrikeCost,
        float keenMultiplier,
        boolean keenPlayers,
        float bossFraction
) {
    /**
     * Values map by position: 24.0 is stillRange, 3 is stillTargets, 200 is playerImmuneTicks,
     * false is keenPlayers, and 0.20 is bossFraction, the last component.
     */
    public static final SightRules DEFAULTS = new SightRules(
            24.0f,
            6.0f,
            3,
            5,
            8,
            2.0f,
            6.0f,
            40,
            200,
            48.0f,
            3.0f,
            5.0f,
            10.0f,
            false,
            0.20f);
}
