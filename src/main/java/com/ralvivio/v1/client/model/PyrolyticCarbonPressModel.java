/*
 * Block model for PyrolyticCarbonPressBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.tier3.PyrolyticCarbonPressBlockEntity;

public final class PyrolyticCarbonPressModel
        extends DefaultedBlockGeoModel<PyrolyticCarbonPressBlockEntity> {
    /**
     * The id string is the only input, so changing it means renaming the asset files to match.
     */
    public PyrolyticCarbonPressModel() { super(OukaMod.id("pyrolytic_carbon_press")); }
}
