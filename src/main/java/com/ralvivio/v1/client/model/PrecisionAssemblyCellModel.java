/*
 * Geckolib block model for PrecisionAssemblyCellBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.assembly.cell.PrecisionAssemblyCellBlockEntity;

public final class PrecisionAssemblyCellModel
        extends DefaultedBlockGeoModel<PrecisionAssemblyCellBlockEntity> {
    /**
     * Nothing is overridden, so geometry, texture and animation all come from
     * precision_assembly_cell.
     */
    public PrecisionAssemblyCellModel() { super(OukaMod.id("precision_assembly_cell")); }
}
