package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.assembly.AssemblyLineBlockEntity;

/**
 * The precision assembly line model.
 * Geo, texture and animation assets all resolve from the "precision_assembly_line" id.
 */
public final class AssemblyLineModel extends DefaultedBlockGeoModel<AssemblyLineBlockEntity> {
    /**
     * The id keeps the "precision_" prefix that the class name drops; the assets must match it.
     */
    public AssemblyLineModel() {
        super(OukaMod.id("precision_assembly_line"));
    }
}
