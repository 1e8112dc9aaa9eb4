/*
 * Maps QuarryBlockEntity to assets named sub_crustal_thermal_bore, not quarry; QuarryV2Model binds
 * the same type to other assets.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.quarry.QuarryBlockEntity;

/** Model of the sub-crustal thermal bore. */
public final class QuarryModel extends DefaultedBlockGeoModel<QuarryBlockEntity> {
    public QuarryModel() { super(OukaMod.id("sub_crustal_thermal_bore")); }
}
