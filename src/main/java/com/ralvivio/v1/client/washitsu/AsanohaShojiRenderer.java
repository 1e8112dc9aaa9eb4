package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.model.AsanohaShojiModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws an Asanoha ("hemp leaf") shoji. Everything but the model is inherited from
 * {@link ShojiScreenRenderer}.
 */
public class AsanohaShojiRenderer extends ShojiScreenRenderer {

    /**
     * Only the model differs between shoji designs.
     */
    public AsanohaShojiRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new AsanohaShojiModel());
    }
}
