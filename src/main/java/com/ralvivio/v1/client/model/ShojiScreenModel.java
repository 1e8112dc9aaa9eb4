package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * 障子 (shōji) — the shōji screen model.
 * Shares {@link SlidingPanelBlockEntity} with the other sliding panels.
 */
public final class ShojiScreenModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * Sliding panels share one entity type, so the "shoji_screen" asset id alone sets the look.
     */
    public ShojiScreenModel() {
        super(OukaMod.id("shoji_screen"));
    }
}
