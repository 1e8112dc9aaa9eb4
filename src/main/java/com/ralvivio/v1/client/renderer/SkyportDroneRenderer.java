package com.ralvivio.v1.client.renderer;

import com.ralvivio.v1.client.model.SkyportDroneModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** Logistics drone renderer using the skyport drone model. */
public class SkyportDroneRenderer extends LogisticsDroneRenderer {

    public SkyportDroneRenderer(EntityRendererProvider.Context context) {
        // Reuses the logistics drone renderer unchanged apart from the model.
        super(context, new SkyportDroneModel());
    }
}
