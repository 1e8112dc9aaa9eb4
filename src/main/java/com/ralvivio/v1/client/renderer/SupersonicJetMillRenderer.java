/*
 * Renders the supersonic jet mill from its GeckoLib model with an added autoglow layer. Part
 * handling is delegated to HeavyRenderParts: capture stores the mill's state in the render state,
 * and pose uses it to arrange bones. Each delegate call follows the corresponding GeckoLib super
 * call, and pose relies on data that capture stored earlier.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.SupersonicJetMillModel;
import com.ralvivio.v1.industry.heavy.tier3.SupersonicJetMillBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * 超音速喷磨机 BE 渲染：GeckoLib 机壳 + 自发光层，零件状态由 HeavyRenderParts 采集与摆位。
 */
public class SupersonicJetMillRenderer
        extends GeoBlockRenderer<SupersonicJetMillBlockEntity, BlockEntityRenderState> {

    /**
     * Value handed out by getViewDistance.
     */
    public static final int VIEW_DISTANCE = 96;

    public SupersonicJetMillRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SupersonicJetMillModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SupersonicJetMillBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // Follows the base capture so the part data joins GeckoLib's default state for the same
        // frame.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // The base pose runs before HeavyRenderParts places the mill's parts from the captured
        // data.
        HeavyRenderParts.pose(info);
    }

    /**
     * True keeps the mill drawn when its own block bounds leave the screen.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
