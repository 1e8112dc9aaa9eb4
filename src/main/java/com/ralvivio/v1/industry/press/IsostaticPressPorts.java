package com.ralvivio.v1.industry.press;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/** Exposes the press's item ports to the transfer API, the same storage on every side. */
public final class IsostaticPressPorts {

    private IsostaticPressPorts() {
    }

    public static void init() {
        // side is ignored. Every side, including a null side, gets the same ports storage.
        ItemStorage.SIDED.registerForBlockEntity((press, side) -> press.ports(), OukaBlockEntities.ISOSTATIC_PRESS);
    }
}
