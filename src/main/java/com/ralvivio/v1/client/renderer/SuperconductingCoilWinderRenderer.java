/*
 * Renders the superconducting coil winder with a GeckoLib model plus an autoglow layer, leaving
 * all per-part state to HeavyRenderParts. Each frame, capture copies the machine's part state into
 * the render state, and pose later reads that state back to place the bones. Both calls run after
 * the matching GeckoLib base step, and capture must precede pose.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.SuperconductingCoilWinderModel;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingCoilWinderBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * 超导线圈缠绕机 BE 渲染：GeckoLib 机壳 + 自发光层，零件状态由 HeavyRenderParts 采集与摆位。
 */
public class SuperconductingCoilWinderRenderer
        extends GeoBlockRenderer<SuperconductingCoilWinderBlockEntity, BlockEntityRenderState> {

    /**
     * Returned by getViewDistance below.
     */
    public static final int VIEW_DISTANCE = 96;

    public SuperconductingCoilWinderRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SuperconductingCoilWinderModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SuperconductingCoilWinderBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Runs after super, so HeavyRenderParts adds its data onto a state GeckoLib has already
        // filled.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Super's adjustments run first. HeavyRenderParts then positions the parts from the data
        // captured for this frame.
        HeavyRenderParts.pose(info);
    }

    /**
     * Returns true so the machine keeps rendering when its block's own bounds are off-screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
