package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyHaze;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.CatalyticSmeltingFurnaceModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.CatalyticSmeltingFurnaceBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;

/**
 * The catalytic smelting furnace's renderer. Capture and posing go through the shared
 * {@link HeavyRenderParts}; what stays here is the heat haze above the furnace while it has load.
 */
public class CatalyticSmeltingFurnaceRenderer extends GeoBlockRenderer<CatalyticSmeltingFurnaceBlockEntity, BlockEntityRenderState> {
    /**
     * Distance in blocks within which the furnace is still rendered.
     */
    public static final int VIEW_DISTANCE = 96;

    /** Base radius of the heat haze, scaled by the machine's load. */
    public static final float HAZE_RADIUS = 1.2f;

    /** Extra height, in blocks, of the haze above its model point. */
    public static final double HAZE_LIFT = 0.6;

    public CatalyticSmeltingFurnaceRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CatalyticSmeltingFurnaceModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CatalyticSmeltingFurnaceBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        HeavyRenderParts.pose(info);
    }

    /**
     * Offers a heat-haze source, camera-relative, above the furnace while it has load.
     */
    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector nodes,
                       CameraRenderState camera) {
        super.submit(state, pose, nodes, camera);
        HeavyScene scene = state.getGeckolibData(HeavyRenderParts.SCENE);
        // No haze without a captured scene or load, or without a camera position to make the
        // offsets relative to.
        if (scene == null || scene.load <= 0 || camera.pos == null) return;

        BlockPos at = state.blockPos;
        // The offsets are relative to the camera: a world position minus camera.pos. The 8, 2 and
        // 77 are model points passed to HeavyHaze as they stand.
        HeatHaze.offer(camera,
                HeavyHaze.worldX(at.getX(), scene.facing, 8, 2) - camera.pos.x,
                HeavyHaze.worldY(at.getY(), 77) + HAZE_LIFT - camera.pos.y,
                HeavyHaze.worldZ(at.getZ(), scene.facing, 8, 2) - camera.pos.z,
                HeavyHaze.radius(HAZE_RADIUS, scene.load),
                false);
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
