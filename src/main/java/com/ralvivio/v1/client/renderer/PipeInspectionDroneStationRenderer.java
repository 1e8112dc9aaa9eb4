/*
 * Draws the Tier3 pipe inspection drone station as a GeckoLib block model with an auto-glowing
 * layer. During state capture the default GeckoLib data is taken first, then
 * HeavyRenderParts.capture works on the same render state with the same machine and partial tick.
 * During posing the base adjustment runs before HeavyRenderParts.pose on the same render pass. The
 * renderer also asks to be drawn when its block is off screen, and out to VIEW_DISTANCE blocks.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.PipeInspectionDroneStationModel;
import com.ralvivio.v1.industry.heavy.tier3.PipeInspectionDroneStationBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Renderer for the Tier3 pipe inspection drone station. */
public class PipeInspectionDroneStationRenderer
        extends GeoBlockRenderer<PipeInspectionDroneStationBlockEntity, BlockEntityRenderState> {

    /** Largest block center-to-player distance before Minecraft may skip drawing this tall device. */
    public static final int VIEW_DISTANCE = 96;

    public PipeInspectionDroneStationRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new PipeInspectionDroneStationModel());
        // The glow layer is added once, at construction, so it applies to every model this
        // renderer draws.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(PipeInspectionDroneStationBlockEntity machine,
            Void relatedObject,
            BlockEntityRenderState renderState,
            float partialTick) {
        super.captureDefaultRenderState(machine, relatedObject, renderState, partialTick);
        HeavyRenderParts.capture(machine, renderState, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        HeavyRenderParts.pose(renderPassInfo);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
