package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * 千本格子戸 — the sembon-goshi grille door.
 * Shares {@link SlidingPanelBlockEntity} with the other sliding panels; only the
 * model differs.
 */
public final class SembonGoshiDoorModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * All sliding panels use one entity type, so picking this model picks the look; assets resolve
     * from "sembon_goshi_door".
     */
    public SembonGoshiDoorModel() {
        super(OukaMod.id("sembon_goshi_door"));
    }
}
