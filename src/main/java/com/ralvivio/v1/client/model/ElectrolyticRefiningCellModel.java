package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.ElectrolyticRefiningCellBlockEntity;

/**
 * The electrolytic refining cell model.
 * Geo, texture and animation assets all resolve from the "electrolytic_refining_cell" id.
 */
public final class ElectrolyticRefiningCellModel
        extends DefaultedBlockGeoModel<ElectrolyticRefiningCellBlockEntity> {
    /**
     * Renaming this id means renaming the refining cell's geo, texture and animation assets with
     * it.
     */
    public ElectrolyticRefiningCellModel() {
        super(OukaMod.id("electrolytic_refining_cell"));
    }
}
