package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.furniture.BrocadeZabutonBlockEntity;

/**
 * The brocade zabuton (座布団) model.
 * Geo, texture and animation assets all resolve from the "brocade_zabuton" id.
 */
public final class BrocadeZabutonModel extends DefaultedBlockGeoModel<BrocadeZabutonBlockEntity> {
    /**
     * Renaming this id means renaming the zabuton's geo, texture and animation assets too.
     */
    public BrocadeZabutonModel() {
        super(OukaMod.id("brocade_zabuton"));
    }
}
