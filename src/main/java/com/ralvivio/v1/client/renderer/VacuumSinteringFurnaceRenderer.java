/*
 * Renders the vacuum sintering furnace's GeckoLib model with an auto-glowing layer. Its moving
 * parts are delegated to HeavyRenderParts. capture copies data from the block entity into the
 * render state for each frame. Then pose, called from adjustRenderPose, turns that captured data
 * into bone changes.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.VacuumSinteringFurnaceModel;
import com.ralvivio.v1.industry.heavy.tier3.VacuumSinteringFurnaceBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** The vacuum sintering furnace: its animated parts are captured and posed via {@link HeavyRenderParts}. */
public class VacuumSinteringFurnaceRenderer
        extends GeoBlockRenderer<VacuumSinteringFurnaceBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 96;

    public VacuumSinteringFurnaceRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new VacuumSinteringFurnaceModel());
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(VacuumSinteringFurnaceBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Called after the superclass fills the default state, so the furnace's animated-part data
        // is added on top of it for this partialTick.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Applies the parts captured earlier in the frame. It needs capture to have stored its
        // data in this same render state.
        HeavyRenderParts.pose(info);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
