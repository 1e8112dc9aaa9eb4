package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlockEntity;

/**
 * The cobblestone synthesizer model.
 * Geo, texture and animation assets all resolve from the "cobblestone_synthesizer" id.
 */
public final class CobblestoneSynthesizerModel
        extends DefaultedBlockGeoModel<CobblestoneSynthesizerBlockEntity> {
    /**
     * Renaming this id means renaming the synthesizer's geo, texture and animation assets with it.
     */
    public CobblestoneSynthesizerModel() {
        super(OukaMod.id("cobblestone_synthesizer"));
    }
}
