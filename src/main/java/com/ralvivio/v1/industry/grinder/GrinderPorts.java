package com.ralvivio.v1.industry.grinder;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/** Exposes the grinder's item ports to Fabric's transfer API, the same storage on every side. */
public final class GrinderPorts {

    private GrinderPorts() {}

    public static void init() {
        // The side argument is ignored, so every face reaches the same port storage.
        ItemStorage.SIDED.registerForBlockEntity(
                (grinder, side) -> grinder.ports(), OukaBlockEntities.KINETIC_STASIS_GRINDER);
    }
}
