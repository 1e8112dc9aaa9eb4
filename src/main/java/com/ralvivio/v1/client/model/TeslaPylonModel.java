/*
 * Supplies GeckoLib with the tesla_pylon identifier, from which its defaulted block model derives
 * its asset paths.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;

import net.minecraft.resources.Identifier;

public final class TeslaPylonModel extends DefaultedBlockGeoModel<TeslaPylonBlockEntity> {
    public TeslaPylonModel() {
        this(OukaMod.id("tesla_pylon"));
    }

    /**
     * Lets callers give another identifier for the same block entity type.
     */
    public TeslaPylonModel(Identifier id) {
        super(id);
    }
}
