/*
 * Draws the heavy cooling tower with the same shape of renderer as the other heavy machines: a
 * GeckoLib model, an auto-glowing layer, and HeavyRenderParts hooked in after each base step.
 * capture receives the tower and its partial tick once the default state exists, and pose receives
 * the pass info after the default pose change. Both render at up to 96 blocks and ignore frustum
 * culling of the controller block.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.CoolingTowerModel;
import com.ralvivio.v1.industry.heavy.tier3b6.CoolingTowerBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

import org.jspecify.annotations.Nullable;

/**
 * Renders the heavy cooling tower.
 *
 * Like the other multiblock controllers it captures and applies the formed structure's render data
 * through {@link HeavyRenderParts}.
 */
public class CoolingTowerRenderer extends GeoBlockRenderer<CoolingTowerBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public CoolingTowerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CoolingTowerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CoolingTowerBlockEntity machine, @Nullable Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Order matters: super must fill the shared state first, or HeavyRenderParts would write
        // into a state the default capture then adds to.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Adds the heavy-structure transform on top of the default GeckoLib pose instead of
        // replacing it.
        HeavyRenderParts.pose(info);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returning true draws the tower even when its controller block is off screen, so a tall
        // formed model is not culled early.
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
