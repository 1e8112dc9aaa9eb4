/*
 * Registers a renderer for the wind turbine block entity that extracts only the default render
 * state and submits nothing, so no geometry is drawn for the block.
 */
package com.ralvivio.v1.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.industry.wind.WindTurbineBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * 风力涡轮方块实体渲染器（占位骨架）。
 *
 * <p>只提供可注册的骨架：{@link BlockEntityRendererProvider} 入口 + 最小渲染状态，尚不绘制任何东西。
 */
public class WindTurbineRenderer implements BlockEntityRenderer<WindTurbineBlockEntity, BlockEntityRenderState> {

    /**
     * The context is not used.
     */
    public WindTurbineRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public BlockEntityRenderState createRenderState() {
        // A plain base state that carries no turbine-specific fields.
        return new BlockEntityRenderState();
    }

    @Override
    public void extractRenderState(WindTurbineBlockEntity blockEntity, BlockEntityRenderState state,
            float partialTicks, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        // Only the interface's default extraction runs, which fills the base fields from the block
        // entity.
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPos, breakProgress);
    }

    /**
     * No nodes are submitted to the collector.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
            CameraRenderState camera) {
        // 占位：暂不绘制。
    }
}
