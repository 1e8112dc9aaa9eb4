package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.TablewareBlockEntity;

/**
 * The Ozen Tray (お膳) model. It keeps its own geo asset.
 *
 * <p>Shares {@link TablewareBlockEntity}.
 */
public final class OzenTrayModel extends DefaultedBlockGeoModel<TablewareBlockEntity> {
    /**
     * Assets resolve from "ozen_tray" even though the entity type is the shared tableware one.
     */
    public OzenTrayModel() {
        super(OukaMod.id("ozen_tray"));
    }
}
