package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.LaserAblationBedModel;
import com.ralvivio.v1.industry.heavy.tier3.LaserAblationBedBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The bed's model with its glow layer; the moving parts are captured and
 * posed through the shared heavy-machine render helpers.
 */
public class LaserAblationBedRenderer
        extends GeoBlockRenderer<LaserAblationBedBlockEntity, BlockEntityRenderState> {

    /**
     * Distance, in blocks, within which the bed is still drawn.
     */
    public static final int VIEW_DISTANCE = 96;

    public LaserAblationBedRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new LaserAblationBedModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(LaserAblationBedBlockEntity machine, Void related,
            BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // The moving parts are captured into the state here, and the pose step reads them back.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Runs after the default pose, so the part poses apply on top of it.
        HeavyRenderParts.pose(info);
    }

    // The model reaches past the anchor block's bounds, so it is kept visible
    // even when the block origin is off screen.
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
