/*
 * Renders SlidingPanelBlockEntity through GeckoLib's defaulted block model, which derives its
 * asset paths from the yukimi_shoji identifier.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

public final class YukimiShojiModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    public YukimiShojiModel() {
        super(OukaMod.id("yukimi_shoji"));
    }
}
