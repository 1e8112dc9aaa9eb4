/*
 * Draws the pyrolytic carbon press model with a glow layer and hands render-state capture and bone
 * posing to HeavyRenderParts. After the model is submitted, it may offer a heat haze. The haze is
 * skipped unless the captured HeavyScene exists, its load is above zero and the camera position is
 * known. The haze centre sits half a block in on X and Z and HAZE_HEIGHT above the block's base,
 * given relative to the camera, and its radius is HAZE_RADIUS times the load.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.PyrolyticCarbonPressModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.PyrolyticCarbonPressBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Tier three — the pyrolytic carbon press. While it runs, a heat haze rises
 * above the block, scaled by its load.
 */
public class PyrolyticCarbonPressRenderer
        extends GeoBlockRenderer<PyrolyticCarbonPressBlockEntity, BlockEntityRenderState> {

    /**
     * getViewDistance returns this many blocks from the camera as the renderer's reach.
     */
    public static final int VIEW_DISTANCE = 96;
    public static final float HAZE_RADIUS = 0.9F;
    /**
     * With HAZE_HEIGHT 1.2, a press whose block sits at y 64 puts the haze centre at world y 65.2.
     */
    public static final double HAZE_HEIGHT = 1.2;

    public PyrolyticCarbonPressRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new PyrolyticCarbonPressModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(PyrolyticCarbonPressBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        super.submit(state, pose, nodes, camera);
        HeavyScene scene = state.getGeckolibData(HeavyRenderParts.SCENE);
        // The model is already submitted at this point, so an early return drops only the haze.
        if (scene == null || scene.load <= 0F || camera.pos == null) return;
        // Each coordinate is the world position minus the camera position, so the haze is placed
        // relative to the camera. A load of 0.5 gives a radius of 0.9 * 0.5 = 0.45.
        HeatHaze.offer(camera,
                state.blockPos.getX() + 0.5D - camera.pos.x,
                state.blockPos.getY() + HAZE_HEIGHT - camera.pos.y,
                state.blockPos.getZ() + 0.5D - camera.pos.z,
                HAZE_RADIUS * scene.load, false);
    }

    /**
     * Returning true keeps the renderer drawing while the block itself is outside the view.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
