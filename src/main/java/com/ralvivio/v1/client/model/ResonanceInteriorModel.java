package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.resonance.ResonanceMachineBlockEntity;

/** Interior model shared by resonance machines; the asset is chosen by name. */
public final class ResonanceInteriorModel<T extends ResonanceMachineBlockEntity>
        extends DefaultedBlockGeoModel<T> {
    /**
     * The caller picks the asset id, so one class serves every resonance machine; the name must
     * match an existing asset set.
     */
    public ResonanceInteriorModel(String name) {
        super(OukaMod.id(name));
    }
}
