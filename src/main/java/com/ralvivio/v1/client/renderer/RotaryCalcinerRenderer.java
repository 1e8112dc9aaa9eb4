/*
 * Draws the rotary calciner model with a glow layer and hands state capture and bone posing to
 * HeavyRenderParts. After the model is submitted, it may offer a heat haze. The haze goes out only
 * when the captured HeavyScene exists, its load is above zero and the camera position is known.
 * HeavyHaze turns a fixed model-frame point by the captured facing to place the haze, and
 * HeavyHaze.radius combines HAZE_RADIUS with the load to size it.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyHaze;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.RotaryCalcinerModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.RotaryCalcinerBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;

/**
 * Tier three — the rotary calciner. While it runs, a heat haze rises over a
 * fixed point of the model, turned with its facing and scaled by its load.
 */
public class RotaryCalcinerRenderer
        extends GeoBlockRenderer<RotaryCalcinerBlockEntity, BlockEntityRenderState> {

    /**
     * getViewDistance returns this many blocks as the renderer's reach.
     */
    public static final int VIEW_DISTANCE = 96;
    /**
     * This base radius is passed to HeavyHaze.radius together with the scene load.
     */
    public static final float HAZE_RADIUS = 0.9F;
    /** Lift of the haze above its point on the model. */
    public static final double HAZE_LIFT = 0.6D;

    public RotaryCalcinerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new RotaryCalcinerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(RotaryCalcinerBlockEntity machine, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // submit later reads HeavyRenderParts.SCENE from this same state, and with no scene there
        // it offers no haze.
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
        // The model is already drawn at this point, so returning here drops only the haze.
        if (scene == null || scene.load <= 0F || camera.pos == null) return;
        // The values passed to HeatHaze.offer are relative to the camera, so each world coordinate
        // has the camera position subtracted. HAZE_LIFT is added on top of the model point's
        // height.
        BlockPos pos = state.blockPos;
        // Haze point given in the model frame, turned by the facing.
        HeatHaze.offer(camera,
                HeavyHaze.worldX(pos.getX(), scene.facing, -34D, -8D) - camera.pos.x,
                HeavyHaze.worldY(pos.getY(), 29D) + HAZE_LIFT - camera.pos.y,
                HeavyHaze.worldZ(pos.getZ(), scene.facing, -34D, -8D) - camera.pos.z,
                HeavyHaze.radius(HAZE_RADIUS, scene.load), false);
    }

    /**
     * Returning true keeps the renderer drawing while the block itself is out of view.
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
