/*
 * Renders the catalyst pelletiser through GeckoLib, with an AutoGlowingGeoLayer adding a glow pass
 * over the model. Capture and posing each run the superclass step first and then hand over to
 * HeavyRenderParts, which holds this machine's captured state and bone movement.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.CatalystPelletiserModel;
import com.ralvivio.v1.industry.heavy.tier3.CatalystPelletiserBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The catalyst pelletiser's renderer. Capture and posing go through the shared
 * {@link HeavyRenderParts}; the model has a glow layer.
 */
public class CatalystPelletiserRenderer extends GeoBlockRenderer<CatalystPelletiserBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public CatalystPelletiserRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CatalystPelletiserModel());
        // The glow pass draws on top of the base model each frame.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CatalystPelletiserBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // This runs after the default capture so the shared parts add to a state already filled
        // in.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    public boolean shouldRenderOffScreen() {
        // The machine is drawn even when its own block position is outside the camera's view.
        return true;
    }

    public int getViewDistance() {
        // Beyond 96 blocks from the camera it is not drawn.
        return VIEW_DISTANCE;
    }
}
