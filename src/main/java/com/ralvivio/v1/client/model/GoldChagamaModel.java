package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

/**
 * The gold chagama (茶釜) model. It keeps its own geo asset; shares TablewareBlockEntity.
 * Geo, texture and animation assets all resolve from the "gold_chagama" id.
 */
public final class GoldChagamaModel extends DefaultedBlockGeoModel<TablewareBlockEntity> {
    /**
     * The tableware block entity is shared, so this id alone selects the chagama's own assets.
     */
    public GoldChagamaModel() {
        super(OukaMod.id("gold_chagama"));
    }
}
