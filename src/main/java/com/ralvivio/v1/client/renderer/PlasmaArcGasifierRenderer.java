/*
 * Draws the plasma arc gasifier with the shared heavy-machine capture and posing, then offers a
 * heat haze above the model. The haze grows with the machine's load, carried in the HeavyScene
 * that submit reads from the render state. With no scene, no camera position or no load, only the
 * model is drawn. The haze centre is set from the block position, the scene's facing and fixed
 * heights, and is handed to HeatHaze relative to the camera.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.PlasmaArcGasifierModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.heavy.tier3.PlasmaArcGasifierBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/** Renderer for the plasma arc gasifier. */
public class PlasmaArcGasifierRenderer extends GeoBlockRenderer<PlasmaArcGasifierBlockEntity, BlockEntityRenderState> {

    /** Largest block center-to-player distance before Minecraft may skip drawing this tall device. */
    public static final int VIEW_DISTANCE = 96;

    public PlasmaArcGasifierRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new PlasmaArcGasifierModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(PlasmaArcGasifierBlockEntity machine,
            Void relatedObject,
            BlockEntityRenderState renderState,
            float partialTick) {
        super.captureDefaultRenderState(machine, relatedObject, renderState, partialTick);
        HeavyRenderParts.capture(machine, renderState, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        HeavyRenderParts.pose(renderPassInfo);
    }

    @Override
    public void submit(BlockEntityRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector nodeCollector,
            CameraRenderState cameraRenderState) {
        // The model is submitted first and unconditionally; the haze steps below only add to it.
        super.submit(renderState, poseStack, nodeCollector, cameraRenderState);

        HeavyScene scene = renderState.getGeckolibData(HeavyRenderParts.SCENE);
        // The camera position is needed below to make the haze centre camera-relative, so a
        // missing one skips the haze.
        if (scene == null || cameraRenderState.pos == null) {
            return;
        }
        // For example, a load of 0.5 gives a strength of 0.8 × 0.5 = 0.4, and any load at or below
        // zero gives no haze.
        float strength = HAZE_RADIUS * scene.load;

        if (strength <= 0f) {
            return;
        }
        Direction facing = scene.facing;
        double cx = renderState.blockPos.getX() + 0.5 + HazePlacement.offsetX(facing, 16D, 16D);
        // The haze sits 61/16 = 3.8125 blocks above the block's base plus HAZE_ABOVE, so 4.1625
        // blocks up.
        double cy = renderState.blockPos.getY() + 61D / 16D + HAZE_ABOVE;
        double cz = renderState.blockPos.getZ() + 0.5 + HazePlacement.offsetZ(facing, 16D, 16D);

        // Offered camera-relative.
        HeatHaze.offer(
                cameraRenderState,
                cx - cameraRenderState.pos.x,
                cy - cameraRenderState.pos.y,
                cz - cameraRenderState.pos.z,
                strength,
                false
        );
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }

    /** Heat haze radius at full load, and its extra height above the model's top. */
    public static final float HAZE_RADIUS = 0.8f;
    public static final double HAZE_ABOVE = 0.35D;
}
