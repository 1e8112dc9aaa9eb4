/*
 * Draws a rain shutter by reusing the sliding panel renderer with the shutter's model. The only
 * change is the render type: this class picks a cutout render type for the model's texture.
 */
package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.model.AmadoShutterModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Draws a rain shutter: the sliding panel renderer with the shutter's model, drawn in
 * {@code entityCutout}.
 */
public class AmadoShutterRenderer extends SlidingPanelRenderer {

    public AmadoShutterRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new AmadoShutterModel());
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        // With cutout, each texel is drawn either fully opaque or not at all, with no blending.
        return RenderTypes.entityCutout(texture);
    }
}
