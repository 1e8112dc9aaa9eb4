/*
 * Renders the industrial flywheel storage through GeckoLib with an auto-glowing layer. Data is
 * captured after the default capture using HeavyRenderParts.capture, and HeavyRenderParts.pose is
 * applied after the default pose adjustment.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.IndustrialFlywheelStorageModel;
import com.ralvivio.v1.industry.heavy.tier3b6.IndustrialFlywheelStorageBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class IndustrialFlywheelStorageRenderer
        extends GeoBlockRenderer<IndustrialFlywheelStorageBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public IndustrialFlywheelStorageRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new IndustrialFlywheelStorageModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(IndustrialFlywheelStorageBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Adds the shared heavy-machine data on top of the default capture.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Runs after super, so it builds on the default pose.
        HeavyRenderParts.pose(info);
    }

    /**
     * The renderer stays active when its block position is outside the view frustum, and the view
     * distance is raised to 96.
     */
    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return VIEW_DISTANCE; }
}
