/*
 * Renders the cryo processor family of block entities with a GeckoLib model whose resource id
 * comes from the machine name given to the constructor, plus an auto-glow layer. Each frame the
 * default render state is captured first, then HeavyRenderParts.capture adds data from the
 * machine. At pose time the default adjustments run before HeavyRenderParts.pose.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.model.CryoModel;
import com.ralvivio.v1.industry.heavy.cryo.CryoProcessorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Renderer for the {@link CryoProcessorBlockEntity}. */
public class CryoRenderer<B extends CryoProcessorBlockEntity>
        extends GeoBlockRenderer<B, BlockEntityRenderState> {
    /**
     * Shared by every machine this class draws; getViewDistance returns it unchanged.
     */
    public static final int VIEW_DISTANCE = 96;

    public CryoRenderer(BlockEntityRendererProvider.Context context, String machine) {
        // The machine string picks the model id, so different machine names give different models
        // from this one class.
        super(context, new CryoModel<>(OukaMod.id(machine)));
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(B machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
