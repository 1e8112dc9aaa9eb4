package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyPorts;

/** Tier 3: the heavies. */
public final class Tier3 {

    private Tier3() {}

    /**
     * Ports are set up before the block entities, and this order is kept.
     */
    public static void init() {
        HeavyPorts.init();
        HeavyBlockEntities.init();
    }
}
