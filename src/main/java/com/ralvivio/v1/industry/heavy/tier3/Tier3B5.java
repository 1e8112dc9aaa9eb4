package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Exists only to forward B5 start-up to HeavyBlockEntitiesB5.
 */
public final class Tier3B5 {
    private Tier3B5() {}
    /**
     * Only delegates; call it once during start-up, with the other tiers.
     */
    public static void init() { HeavyBlockEntitiesB5.init(); }
}
