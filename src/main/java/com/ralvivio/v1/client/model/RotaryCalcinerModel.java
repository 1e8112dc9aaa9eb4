/*
 * Block model for RotaryCalcinerBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.RotaryCalcinerBlockEntity;

public final class RotaryCalcinerModel
        extends DefaultedBlockGeoModel<RotaryCalcinerBlockEntity> {
    /**
     * All asset locations derive from this one id through the defaulted base.
     */
    public RotaryCalcinerModel() { super(OukaMod.id("rotary_calciner")); }
}
