/*
 * Starts tier-3B6 power content: it loads the block entity and menu registrations, registers the
 * item ports, then calls MachineRoster.init.
 */
package com.ralvivio.v1.industry.heavy.tier3b6;

import com.ralvivio.v1.industry.heavy.power.MachineRoster;

/** 三级发电设备的初始化入口。 */
public final class Tier3B6 {
    private Tier3B6() {
    }

    public static void init() {
        PowerBlockEntities.init();
        PowerMenus.init();
        PowerPorts.init();
        MachineRoster.init();
    }
}
