/*
 * Renders the vacuum pump's GeckoLib model with an auto-glowing layer. Its moving parts are
 * handled by HeavyRenderParts in two steps. When the render state is filled, capture stores what
 * it needs from the block entity. When GeckoLib adjusts the render pose, pose applies that stored
 * data.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.VacuumPumpModel;
import com.ralvivio.v1.industry.heavy.tier3.VacuumPumpBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The vacuum pump: its animated parts are captured and posed through the
 * shared {@link HeavyRenderParts}. Glowing overlays use the GeckoLib
 * auto-glow layer.
 */
public class VacuumPumpRenderer extends GeoBlockRenderer<VacuumPumpBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 96;

    public VacuumPumpRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new VacuumPumpModel());
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(VacuumPumpBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Runs after the default capture, so it adds to the state the superclass has already
        // filled, using the same partialTick.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Reads back only what capture stored in the state, so it depends on capture having run
        // for this frame.
        HeavyRenderParts.pose(info);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
