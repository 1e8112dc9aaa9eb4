package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.washitsu.hanging.BambooSudareBlockEntity;

/**
 * Misu Blind geo model.
 * It shares {@link BambooSudareBlockEntity} with the Sudare.
 */
public final class MisuBlindModel extends DefaultedBlockGeoModel<BambooSudareBlockEntity> {
    /**
     * Only the asset id separates this from the Sudare model, since both share the entity type.
     */
    public MisuBlindModel() {
        super(OukaMod.id("misu_blind"));
    }
}
