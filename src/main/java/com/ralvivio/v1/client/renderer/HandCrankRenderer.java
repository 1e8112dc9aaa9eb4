/*
 * Gives the hand crank a block-entity renderer that produces nothing visible. Its state is a plain
 * BlockEntityRenderState, which is filled only by the interface's default extraction, and its
 * submit step adds no nodes. The renderer keeps no fields, so each instance behaves the same.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.industry.crank.HandCrankBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Submits nothing: the hand crank has no block-entity geometry of its own.
 */
public class HandCrankRenderer implements BlockEntityRenderer<HandCrankBlockEntity, BlockEntityRenderState> {

    /**
     * The provider context is accepted to match the renderer factory signature, but it is not
     * stored.
     */
    public HandCrankRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(HandCrankBlockEntity blockEntity, BlockEntityRenderState state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // Only the default fields are extracted, because no custom data is read later.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
    }

    /**
     * The extracted state goes unused here, since nothing is added to the node collector.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
    }
}
