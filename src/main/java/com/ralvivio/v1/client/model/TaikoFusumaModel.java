package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

/**
 * 太鼓襖 (taiko-fusuma) — the taiko fusuma model.
 *
 * <p>Shares {@link SlidingPanelBlockEntity} with the other sliding panels.
 */
public final class TaikoFusumaModel extends DefaultedBlockGeoModel<SlidingPanelBlockEntity> {
    /**
     * Sliding panels share one entity type, so the "taiko_fusuma" asset id alone picks this look.
     */
    public TaikoFusumaModel() {
        super(OukaMod.id("taiko_fusuma"));
    }
}
