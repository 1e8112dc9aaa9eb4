package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.garden.ShishiOdoshiBlockEntity;

/**
 * 鹿威し (shishiodoshi) — geo model of the deer scarer.
 */
public final class ShishiOdoshiModel extends DefaultedBlockGeoModel<ShishiOdoshiBlockEntity> {
    /**
     * Geo, texture and animation assets all resolve from the "shishi_odoshi" id; renaming it means
     * renaming every asset file.
     */
    public ShishiOdoshiModel() {
        super(OukaMod.id("shishi_odoshi"));
    }
}
