package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.GasTurbineGeneratorModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.GasTurbineGeneratorBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/**
 * Renderer for the gas turbine generator (see
 * {@link GasTurbineGeneratorModel}). While it runs, a heat-haze shimmer is
 * offered above the exhaust stack.
 *
 * <p>The model is rendered off-screen so the large structure is not culled
 * early.
 */
public class GasTurbineGeneratorRenderer
        extends GeoBlockRenderer<GasTurbineGeneratorBlockEntity, BlockEntityRenderState> {

    /** Blocks. */
    public static final int VIEW_DISTANCE = 96;

    /** Block-space radius of the haze at full strength. */
    public static final float HAZE_RADIUS = 1.0F;

    /** Block-space gap from the stack's top to the haze's base. */
    public static final double HAZE_ABOVE = 0.35D;

    public GasTurbineGeneratorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new GasTurbineGeneratorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(
            GasTurbineGeneratorBlockEntity machine, Void relatedObject, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, relatedObject, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        HeavyRenderParts.pose(renderPassInfo);
    }

    /**
     * Draws the model first, then offers haze only when the shared scene data was captured and the
     * camera position is known.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        super.submit(state, pose, nodes, camera);

        // The scene is absent when capture stored nothing for this state; with no scene, no haze
        // is offered.
        HeavyScene scene = state.getGeckolibData(HeavyRenderParts.SCENE);
        if (scene == null || camera.pos == null) {
            return;
        }
        // The haze grows with whichever of load and progress is lower.
        float intensity = HAZE_RADIUS * Math.min(scene.load, scene.progress);
        // Zero or negative load or progress means no haze. For example, load 0.8 and progress 0.5
        // give a radius of 0.5.
        if (intensity <= 0.0F) {
            return;
        }

        // Above the stack's top (1.875 blocks over the block base), placed by
        // the facing, then made camera-relative.
        Direction facing = scene.facing;
        // The stack sits 8 and 18 model pixels off the block centre, turned with the facing. For
        // example, facing north gives x +0.5 and z +1.125.
        double x = state.blockPos.getX() + 0.5
                + HazePlacement.offsetX(facing, 8.0D, 18.0D);
        double y = state.blockPos.getY() + 1.875D + HAZE_ABOVE;
        double z = state.blockPos.getZ() + 0.5
                + HazePlacement.offsetZ(facing, 8.0D, 18.0D);

        // The haze is offered relative to the camera, so the camera's world position is subtracted
        // from each axis.
        HeatHaze.offer(camera, x - camera.pos.x, y - camera.pos.y, z - camera.pos.z, intensity, false);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
