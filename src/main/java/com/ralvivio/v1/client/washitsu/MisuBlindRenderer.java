package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.model.MisuBlindModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws a misu blind: the bamboo sudare renderer with the misu blind's own model.
 */
public class MisuBlindRenderer extends BambooSudareRenderer {

    /**
     * Everything except the model is taken from the bamboo sudare renderer.
     */
    public MisuBlindRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new MisuBlindModel());
    }
}
