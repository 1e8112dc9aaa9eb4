/*
 * Renders the isostatic press as a GeckoLib model with an auto-glowing layer, with no extra state
 * capture or bone posing.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.IsostaticPressModel;
import com.ralvivio.v1.industry.press.IsostaticPressBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class IsostaticPressRenderer
        extends GeoBlockRenderer<IsostaticPressBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    public IsostaticPressRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new IsostaticPressModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /**
     * The press stays drawn outside the frustum, up to 96 blocks away.
     */
    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return VIEW_DISTANCE; }
}
