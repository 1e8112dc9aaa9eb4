/*
 * Renders the superconducting fractionating tower using its GeckoLib model with an autoglow layer.
 * Part state flows through HeavyRenderParts in two steps: capture writes the tower's state into
 * the render state each frame, then pose reads it back to set the bones. The GeckoLib base call
 * comes first in each step.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.SuperconductingFractionatingTowerModel;
import com.ralvivio.v1.industry.heavy.tier3.SuperconductingFractionatingTowerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * 超导分馏塔 BE 渲染：GeckoLib 机壳 + 自发光层，零件状态由 HeavyRenderParts 采集与摆位。
 */
public class SuperconductingFractionatingTowerRenderer
        extends GeoBlockRenderer<SuperconductingFractionatingTowerBlockEntity, BlockEntityRenderState> {

    /**
     * Distance limit reported by getViewDistance.
     */
    public static final int VIEW_DISTANCE = 96;

    public SuperconductingFractionatingTowerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SuperconductingFractionatingTowerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SuperconductingFractionatingTowerBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Called after the base capture, so the part data is added on top of GeckoLib's default
        // render state for this tower.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Applied after the base pose adjustments, using whatever HeavyRenderParts.capture stored
        // for this frame.
        HeavyRenderParts.pose(info);
    }

    /**
     * Returning true lets the tower render even when its block's bounds are outside the view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
