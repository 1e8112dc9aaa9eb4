package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * The hishi-goshi shōji (菱格子障子) model; shares SlidingPanelBlockEntity with the other sliding panels.
 * Geo, texture and animation assets all resolve from the "hishi_goshi_shoji" id.
 */
public final class HishiGoshiShojiModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * The block entity is shared, so only this id separates this shōji's assets from the other
     * panels'.
     */
    public HishiGoshiShojiModel() {
        super(OukaMod.id("hishi_goshi_shoji"));
    }
}
