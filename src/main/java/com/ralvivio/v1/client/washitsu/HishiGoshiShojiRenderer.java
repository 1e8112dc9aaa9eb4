/*
 * Renders a shoji screen just as ShojiScreenRenderer does, only built with the hishi-goshi model.
 */
package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.model.HishiGoshiShojiModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Shoji screen renderer using the hishi-goshi model.
 */
public class HishiGoshiShojiRenderer extends ShojiScreenRenderer {

    public HishiGoshiShojiRenderer(BlockEntityRendererProvider.Context context) {

        super(context, new HishiGoshiShojiModel());
    }
}
