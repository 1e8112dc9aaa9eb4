/*
 * GeckoLib block renderer for the molecular crafter that draws its model.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.MolecularCrafterModel;
import com.ralvivio.v1.industry.crafter.MolecularCrafterBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class MolecularCrafterRenderer extends GeoBlockRenderer<MolecularCrafterBlockEntity, BlockEntityRenderState> {

	public MolecularCrafterRenderer(BlockEntityRendererProvider.Context context) {
		super(context, new MolecularCrafterModel());
		// Adding the auto-glowing layer in the constructor puts the model's glow pass in every
		// render.
		withRenderLayer(AutoGlowingGeoLayer::new);
	}
}
