package com.ralvivio.v1.industry.centrifuge;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;

/**
 * Item transfer for the centrifuge: every side exposes the block entity's
 * ports.
 */
public final class CentrifugePorts {
    private CentrifugePorts() {}

    public static void init() {
        // The side is ignored, so every face and a null side all reach the same storage.
        ItemStorage.SIDED.registerForBlockEntity((centrifuge, side) -> centrifuge.ports(), OukaBlockEntities.CENTRIFUGE);
    }
}
