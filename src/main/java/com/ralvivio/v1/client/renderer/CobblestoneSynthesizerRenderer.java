/*
 * Draws the cobblestone synthesizer's GeckoLib model with no capture or pose overrides, so every
 * bone keeps the model's default pose; the only addition is the auto-glowing layer registered in
 * the constructor.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.CobblestoneSynthesizerModel;
import com.ralvivio.v1.industry.synthesizer.CobblestoneSynthesizerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Static model — no posed bones, only the glow layer.
 */
public class CobblestoneSynthesizerRenderer extends GeoBlockRenderer<CobblestoneSynthesizerBlockEntity, BlockEntityRenderState> {

    public CobblestoneSynthesizerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CobblestoneSynthesizerModel());
        // AutoGlowingGeoLayer adds the model's emissive glow pass over the base model.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

}
