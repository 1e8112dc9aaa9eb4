package com.ralvivio.v1.client.washitsu;

import com.ralvivio.v1.client.model.SembonGoshiDoorModel;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the sembon-goshi door: a {@link SlidingPanelRenderer} with a
 * {@link SembonGoshiDoorModel}, drawn with a cutout render type.
 */
public class SembonGoshiDoorRenderer extends SlidingPanelRenderer {

    /**
     * Only the model differs; pose and joinery come from SlidingPanelRenderer.
     */
    public SembonGoshiDoorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SembonGoshiDoorModel());
    }

    @Override
    public RenderType getRenderType(BlockEntityRenderState renderState, Identifier texture) {
        // Cutout keeps the lattice gaps see-through without sorting translucent faces.
        return RenderTypes.entityCutout(texture);
    }
}
