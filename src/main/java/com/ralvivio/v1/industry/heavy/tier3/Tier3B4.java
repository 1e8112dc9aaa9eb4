package com.ralvivio.v1.industry.heavy.tier3;

/** Registers the fourth batch of tier-3 block entities, menus and ports. */
public final class Tier3B4 {

    private Tier3B4() {}

    /**
     * Block entities come first, then the menus, then the turbine ports.
     */
    public static void init() {
        HeavyBlockEntitiesB4.init();
        DroneStationMenus.init();
        CombinedCycleTurbineMenus.init();
        TurbinePorts.init();
    }
}
