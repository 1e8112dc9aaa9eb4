package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.desalinator.DesalinatorBlockEntity;

/**
 * The hydro-vapor desalinator model.
 * Geo, texture and animation assets all resolve from the "hydro_vapor_desalinator" id.
 */
public final class DesalinatorModel extends DefaultedBlockGeoModel<DesalinatorBlockEntity> {
    /**
     * The id is "hydro_vapor_desalinator", not the class name; the assets must use that id.
     */
    public DesalinatorModel() {
        super(OukaMod.id("hydro_vapor_desalinator"));
    }
}
