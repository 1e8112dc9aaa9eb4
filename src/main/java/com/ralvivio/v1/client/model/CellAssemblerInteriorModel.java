package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.heavy.cellassembler.CellAssemblerControllerBlockEntity;

/**
 * The cell assembler's interior model, drawn at its controller.
 * Geo, texture and animation assets all resolve from the "cell_assembler_interior" id.
 */
public final class CellAssemblerInteriorModel
        extends DefaultedBlockGeoModel<CellAssemblerControllerBlockEntity> {
    /**
     * The interior is posed from the controller's block entity; its assets use
     * "cell_assembler_interior", not the controller's name.
     */
    public CellAssemblerInteriorModel() {
        super(OukaMod.id("cell_assembler_interior"));
    }
}
