package com.ralvivio.v1.industry.harvester;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/**
 * Binds the harvester's item ports to ItemStorage.SIDED; every side gets the same storage.
 */
public final class StasisHarvesterPorts {
    private StasisHarvesterPorts() {
    }

    public static void init() {
        // The side argument is ignored, so every face exposes the same ports storage.
        ItemStorage.SIDED.registerForBlockEntity(
            (grinder, side) -> grinder.ports(),
            OukaBlockEntities.STASIS_HARVESTER);
    }
}
