/*
 * Block model for SyngasSynthesisReactorBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.SyngasSynthesisReactorBlockEntity;

public final class SyngasSynthesisReactorModel
        extends DefaultedBlockGeoModel<SyngasSynthesisReactorBlockEntity> {
    /**
     * The base derives the geo, texture and animation paths from this id, so renaming it needs
     * matching asset files.
     */
    public SyngasSynthesisReactorModel() {
        super(OukaMod.id("syngas_synthesis_reactor"));
    }
}
