/*
 * Draws the exchanger's GeckoLib model with an auto-glow layer and hands the machine-specific work
 * to the shared heavy-machine helpers. HeavyRenderParts.capture copies data from the block entity
 * into the render state each frame, and HeavyRenderParts.pose later reads that state when the
 * model pass is positioned.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.MoltenSaltExchangerModel;
import com.ralvivio.v1.industry.heavy.tier3b6.MoltenSaltExchangerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renders the molten-salt exchanger: the GeckoLib model with the shared
 * {@link AutoGlowingGeoLayer}, posed through the common {@link HeavyRenderParts}.
 */
public class MoltenSaltExchangerRenderer extends GeoBlockRenderer<MoltenSaltExchangerBlockEntity, BlockEntityRenderState> {

    /**
     * Returned by getViewDistance, so the exchanger keeps being drawn out to 96 blocks.
     */
    public static final int VIEW_DISTANCE = 96;

    public MoltenSaltExchangerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new MoltenSaltExchangerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(MoltenSaltExchangerBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        // The base capture runs first, and HeavyRenderParts then adds its own data to that same
        // state object for the later pose step.
        super.captureDefaultRenderState(machine, related, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        // The base pose is set before the shared heavy-part adjustment, so HeavyRenderParts works
        // on top of the default placement.
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
