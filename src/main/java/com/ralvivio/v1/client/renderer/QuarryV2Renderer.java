package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.QuarryV2Model;
import com.ralvivio.v1.industry.quarry.QuarrySpec;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * The quarry V2 — the same bones and pose as V1, with its own model and spec.
 */
public class QuarryV2Renderer extends QuarryRenderer {

    public QuarryV2Renderer(BlockEntityRendererProvider.Context context) {
        super(context, new QuarryV2Model());
        // The protected constructor adds no layer, so each tier adds its own glow layer.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    protected QuarrySpec spec() {
        // Gives the drill stroke read by the shared bone updater.
        return QuarrySpec.V2;
    }
}
