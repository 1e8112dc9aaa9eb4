/*
 * Provides a renderer for the battery socket block entity that builds only a plain render state
 * and submits no geometry. As a result, nothing extra is drawn for the socket beyond its block
 * model.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.industry.socket.BatterySocketBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Placeholder renderer for the battery socket; it draws nothing of its own.
 */
public class BatterySocketRenderer implements BlockEntityRenderer<BatterySocketBlockEntity, BlockEntityRenderState> {
	/**
	 * The context is not used, since this renderer needs no models or resolvers.
	 */
	public BatterySocketRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public BlockEntityRenderState createRenderState() {
		return new BlockEntityRenderState();
	}

	@Override
	public void extractRenderState(BatterySocketBlockEntity socket, BlockEntityRenderState state, float partialTick, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		// Fills only the default state fields supplied by the interface.
		BlockEntityRenderer.super.extractRenderState(socket, state, partialTick, cameraPos, crumblingOverlay);
	}

	/**
	 * Submits nothing, so no geometry is queued for this block entity.
	 */
	@Override
	public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
	}
}
