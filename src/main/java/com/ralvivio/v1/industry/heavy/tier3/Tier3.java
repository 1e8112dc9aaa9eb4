package com.ralvivio.v1.industry.heavy.tier3;

import com.ralvivio.v1.industry.heavy.HeavyPorts;

/** Tier 3: the heavies. */
public final class Tier3 {

    private Tier3() {}

    /**
     * Runs the tier-3 batches in the order start-up has always run them: B5, B4, the first batch,
     * B3, then B7. Call it once during start-up, with the other tiers.
     */
    public static void init() {
        HeavyBlockEntitiesB5.init();
        // B4: block entities come first, then the menus, then the turbine ports.
        HeavyBlockEntitiesB4.init();
        DroneStationMenus.init();
        CombinedCycleTurbineMenus.init();
        TurbinePorts.init();
        // The first batch: ports are set up before the block entities, and this order is kept.
        // HeavyBlockEntities also registers the B3 and B7 types, after the first batch's.
        HeavyPorts.init();
        HeavyBlockEntities.init();
    }
}
