package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.lattice.AtomicLatticeCrafterBlockEntity;

/**
 * The atomic lattice crafter model.
 * Geo, texture and animation assets all resolve from the "atomic_lattice_crafter" id.
 */
public final class AtomicLatticeCrafterModel extends DefaultedBlockGeoModel<AtomicLatticeCrafterBlockEntity> {
    /**
     * Renaming this id means renaming the crafter's geo, texture and animation assets with it.
     */
    public AtomicLatticeCrafterModel() {
        super(OukaMod.id("atomic_lattice_crafter"));
    }
}
