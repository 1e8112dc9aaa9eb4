package com.ralvivio.v1.industry.heavy.tier3;

/** Registers the third batch of tier-3 block entities. */
public final class Tier3B3 {

    private Tier3B3() {}

    /**
     * This registers only the third batch. The first batch is registered by Tier3.init.
     */
    public static void init() {
        HeavyBlockEntitiesB3.init();
    }
}
