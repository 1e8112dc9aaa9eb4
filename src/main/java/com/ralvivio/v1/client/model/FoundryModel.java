package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.foundry.FoundryBlockEntity;

/**
 * The blast arc foundry model.
 * Geo, texture and animation assets all resolve from the "blast_arc_foundry" id.
 */
public final class FoundryModel extends DefaultedBlockGeoModel<FoundryBlockEntity> {
    /**
     * The id is "blast_arc_foundry", not the class name; the assets must match it.
     */
    public FoundryModel() {
        super(OukaMod.id("blast_arc_foundry"));
    }
}
