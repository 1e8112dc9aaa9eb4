/*
 * Renders the syngas synthesis reactor with its GeckoLib model and an autoglow layer, while
 * HeavyRenderParts handles moving parts. capture records the reactor's state into the render
 * state, and pose later applies that record to the bones. Each runs after its GeckoLib base call,
 * and capture must come first.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.SyngasSynthesisReactorModel;
import com.ralvivio.v1.industry.heavy.tier3.SyngasSynthesisReactorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * 合成气合成反应器 BE 渲染：GeckoLib 机壳 + 自发光层，零件状态由 HeavyRenderParts 采集与摆位。
 */
public class SyngasSynthesisReactorRenderer
        extends GeoBlockRenderer<SyngasSynthesisReactorBlockEntity, BlockEntityRenderState> {

    /**
     * The distance reported through getViewDistance.
     */
    public static final int VIEW_DISTANCE = 96;

    public SyngasSynthesisReactorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SyngasSynthesisReactorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SyngasSynthesisReactorBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Placed after the base capture so HeavyRenderParts writes into a render state GeckoLib
        // has already prepared.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Runs once the base pose is applied, placing reactor parts from the state captured
        // earlier.
        HeavyRenderParts.pose(info);
    }

    /**
     * Returning true keeps the reactor rendering when its block's own bounds are off-screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
