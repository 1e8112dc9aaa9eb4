/*
 * Renders the crystal pulling furnace block entity through its GeckoLib model with an auto-glow
 * layer. Capture runs the default step and then HeavyRenderParts.capture with the same machine,
 * state and partial tick. Pose adjustment runs the default step before HeavyRenderParts.pose, so
 * in both phases the heavy-part step follows the default one.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.CrystalPullingFurnaceModel;
import com.ralvivio.v1.industry.heavy.tier3.CrystalPullingFurnaceBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Renderer for the {@link CrystalPullingFurnaceBlockEntity}. */
public class CrystalPullingFurnaceRenderer
        extends GeoBlockRenderer<CrystalPullingFurnaceBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public CrystalPullingFurnaceRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CrystalPullingFurnaceModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CrystalPullingFurnaceBlockEntity machine, Void related,
            BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Passes on the partial tick the default capture received, so both steps describe the same
        // moment between ticks.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    /**
     * Always true, independent of the furnace's state.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
