/*
 * Entity model for WroughtIronSovereignEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedEntityGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.sovereign.WroughtIronSovereignEntity;

public final class SovereignModel extends DefaultedEntityGeoModel<WroughtIronSovereignEntity> {
    /**
     * It uses the defaulted entity base, so the assets come from the entity set under
     * wrought_iron_sovereign.
     */
    public SovereignModel() {
        super(OukaMod.id("wrought_iron_sovereign"));
    }
}
