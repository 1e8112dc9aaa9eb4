package com.ralvivio.v1.industry.heavy.tier3;

/**
 * Exists only to forward B7 start-up to HeavyBlockEntitiesB7.
 */
public final class Tier3B7 {
    private Tier3B7() {}
    /**
     * Only delegates; call it once during start-up, with the other tiers.
     */
    public static void init() { HeavyBlockEntitiesB7.init(); }
}
