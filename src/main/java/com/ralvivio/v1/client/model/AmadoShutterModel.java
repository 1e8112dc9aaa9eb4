package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * The Amado shutter (雨戸) model; shares SlidingPanelBlockEntity with the other sliding panels.
 * Geo, texture and animation assets all resolve from the "amado_shutter" id.
 */
public final class AmadoShutterModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * The block entity is shared, so only this id separates the shutter's assets from the other
     * panels'.
     */
    public AmadoShutterModel() {
        super(OukaMod.id("amado_shutter"));
    }
}
