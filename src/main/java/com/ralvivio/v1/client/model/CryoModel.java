package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.industry.heavy.cryo.CryoProcessorBlockEntity;

import net.minecraft.resources.Identifier;

/**
 * One model class for every cryo processor: the caller passes the machine's id, and the geo, texture and
 * animation assets all resolve from it.
 */
public final class CryoModel<T extends CryoProcessorBlockEntity> extends DefaultedBlockGeoModel<T> {
    /**
     * No id is fixed here, so each cryo processor must pass its own to keep its assets apart.
     */
    public CryoModel(Identifier id) {
        super(id);
    }
}
