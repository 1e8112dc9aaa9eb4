package com.ralvivio.v1.industry.crafter;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/** Publishes the crafter to the Fabric item storage API. */
public final class CrafterPorts {

    private CrafterPorts() {}

    /** Exposes the crafter's ports as its item storage, the same on every side. */
    public static void init() {
        // The direction is ignored, so every face exposes the same ports storage.
        ItemStorage.SIDED.registerForBlockEntity((crafter, direction) -> crafter.ports(),
            OukaBlockEntities.MOLECULAR_MICRO_CRAFTER);
    }
}
