package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * The fusuma screen (襖) model; shares SlidingPanelBlockEntity with the other sliding panels.
 * Geo, texture and animation assets all resolve from the "fusuma_screen" id.
 */
public final class FusumaScreenModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * The block entity is shared, so only this id separates the fusuma's assets from the other
     * panels'.
     */
    public FusumaScreenModel() {
        super(OukaMod.id("fusuma_screen"));
    }
}
