/*
 * Geckolib block model for TachyonAcceleratorBlockEntity.
 */
package com.ralvivio.v1.client.model;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlockEntity;

/**
 * Geo model used by the Tachyon accelerator.
 */
public final class TachyonAcceleratorModel extends DefaultedBlockGeoModel<TachyonAcceleratorBlockEntity> {
    /**
     * Only the id is passed and the asset lookups come unchanged from the defaulted block base, so
     * the files must be named tachyon_accelerator.
     */
    public TachyonAcceleratorModel() { super(OukaMod.id("tachyon_accelerator")); }
}
