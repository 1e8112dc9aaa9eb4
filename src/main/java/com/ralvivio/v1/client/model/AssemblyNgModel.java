package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.assembly.AssemblyNgBlockEntity;

/**
 * The next-generation assembly line model.
 * Geo, texture and animation assets all resolve from the "assembly_line_ng" id.
 */
public final class AssemblyNgModel extends DefaultedBlockGeoModel<AssemblyNgBlockEntity> {
    /**
     * The id "assembly_line_ng" is the asset name; renaming it means renaming the assets too.
     */
    public AssemblyNgModel() {
        super(OukaMod.id("assembly_line_ng"));
    }
}
