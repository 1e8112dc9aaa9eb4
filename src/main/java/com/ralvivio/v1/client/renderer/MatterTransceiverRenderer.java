/*
 * Block entity renderer for the matter transceiver. It fills in only the default render state, and
 * its submit step adds no geometry of its own.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.industry.transceiver.MatterTransceiverBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public class MatterTransceiverRenderer implements BlockEntityRenderer<MatterTransceiverBlockEntity, BlockEntityRenderState> {

	public MatterTransceiverRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public BlockEntityRenderState createRenderState() {
		return new BlockEntityRenderState();
	}

	/**
	 * Passes straight to the interface's default extraction, which fills the base render state
	 * fields.
	 */
	@Override
	public void extractRenderState(MatterTransceiverBlockEntity blockEntity, BlockEntityRenderState state, float partialTick, 
        Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, breakProgress);
	}

	/**
	 * Receives the captured state and pose, but submits nothing to the collector.
	 */
	@Override
	public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
		
	}
}
