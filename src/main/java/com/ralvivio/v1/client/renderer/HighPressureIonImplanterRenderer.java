/*
 * Renders the high-pressure ion implanter through GeckoLib with an added glow layer. Per-frame
 * capture and posing each call the library default first and then the shared HeavyRenderParts
 * methods. The capture step stores data in the render state, and the pose step reads it back later
 * in the same frame. Its structure matches the other heavy-machine renderers shown here.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.HighPressureIonImplanterModel;
import com.ralvivio.v1.industry.heavy.tier3.HighPressureIonImplanterBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renderer for the high-pressure ion implanter (see
 * {@link HighPressureIonImplanterModel}). State capture and posing are shared
 * through {@link HeavyRenderParts}.
 *
 * <p>The model is rendered off-screen so the large structure is not culled
 * early.
 */
public class HighPressureIonImplanterRenderer extends GeoBlockRenderer<HighPressureIonImplanterBlockEntity, BlockEntityRenderState> {

    /** Blocks. */
    public static final int VIEW_DISTANCE = 96;

    public HighPressureIonImplanterRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new HighPressureIonImplanterModel());
        // The glow layer is attached once at construction and is then drawn with the model on
        // every frame.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(
            HighPressureIonImplanterBlockEntity machine, Void relatedObject, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, relatedObject, state, partialTick);
        // Calling this after super keeps the default capture first, and the shared data is added
        // afterwards.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // The shared posing follows the base call, so its bone changes apply after the defaults.
        HeavyRenderParts.pose(renderPassInfo);
    }

    public boolean shouldRenderOffScreen() {
        // The renderer always reports true, whatever the implanter is doing.
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
