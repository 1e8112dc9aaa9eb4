/*
 * Renders the hot isostatic press through GeckoLib with an auto-glowing layer. Machine data is
 * captured through HeavyRenderParts.capture, and the bone pose is applied through
 * HeavyRenderParts.pose in adjustRenderPose.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.HotIsostaticPressModel;
import com.ralvivio.v1.industry.heavy.tier3.HotIsostaticPressBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class HotIsostaticPressRenderer
        extends GeoBlockRenderer<HotIsostaticPressBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public HotIsostaticPressRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new HotIsostaticPressModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(HotIsostaticPressBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Runs after the default capture, so the shared heavy-machine data is added to a state
        // that is already filled.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Applied after the default pose adjustment.
        HeavyRenderParts.pose(info);
    }

    /**
     * Returning true keeps the press drawn even when its block position falls outside the view
     * frustum.
     */
    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return VIEW_DISTANCE; }
}
