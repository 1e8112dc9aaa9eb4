/*
 * Captures per-frame data from the block entity and draws the model, the sun and the haze from
 * that captured data. captureDefaultRenderState stores the heavy-scene parts, the level's game
 * time and the partial tick in the render state. submit later reads only that render state, so
 * anything submit needs has to be captured first. The sun's brightness comes from SunFadeTable,
 * keyed by block position, so each core fades on its own. The haze radius scales with the scene's
 * load.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.ArtificialSunCoreModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.client.render.SunFadeTable;
import com.ralvivio.v1.client.render.SunMotion;
import com.ralvivio.v1.client.render.SunVisual;
import com.ralvivio.v1.industry.heavy.tier3b6.ArtificialSunCoreBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Renders the artificial sun core: the GeckoLib model with its glow layer, the sun above it that
 * fades in while the machine runs, and the heat haze while it is under load.
 */
public class ArtificialSunCoreRenderer
        extends GeoBlockRenderer<ArtificialSunCoreBlockEntity, BlockEntityRenderState> {
    /** Game time and partial tick captured for the sun's animation clock. */
    static final DataTicket<Long> GAME_TICK = DataTicket.create("ouka_sun_v1_game_tick", Long.class);
    static final DataTicket<Float> PARTIAL = DataTicket.create("ouka_sun_v1_partial", Float.class);

    /**
     * Distance in blocks, returned by getViewDistance, beyond which this renderer is not drawn.
     */
    public static final int VIEW_DISTANCE = 160;

    /** Heat haze radius at full load. */
    public static final float HAZE_RADIUS = 3.0F;
    /** Height of the haze centre above the block. */
    public static final double HAZE_HEIGHT = 3.5D;
    /** Radius of the drawn sun. */
    public static final float SUN_RADIUS = 1.5F;

    public ArtificialSunCoreRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new ArtificialSunCoreModel());

        // The glow layer draws the model's emissive parts on top of the base model pass.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(ArtificialSunCoreBlockEntity blockEntity, Void relatedObject,
                                          BlockEntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(blockEntity, relatedObject, renderState, partialTick);

        HeavyRenderParts.capture(blockEntity, renderState, partialTick);
        // A block entity with no level records tick 0, so the sun clock still has a value.
        renderState.addGeckolibData(GAME_TICK, blockEntity.getLevel() == null ? 0L : blockEntity.getLevel().getGameTime());
        renderState.addGeckolibData(PARTIAL, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> passInfo) {
        super.adjustRenderPose(passInfo);

        HeavyRenderParts.pose(passInfo);
    }

    @Override
    public void submit(BlockEntityRenderState renderState, PoseStack poseStack,
                       SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
        super.submit(renderState, poseStack, nodeCollector, cameraState);

        HeavyScene scene = renderState.getGeckolibData(HeavyRenderParts.SCENE);
        Long gameTick = renderState.getGeckolibData(GAME_TICK);
        Float partialTick = renderState.getGeckolibData(PARTIAL);

        // The sun is drawn relative to the camera, so without a camera position neither sun nor
        // haze is submitted.
        if (cameraState.pos != null) {
            // A missing captured value falls back to zero instead of failing the frame.
            long tick = gameTick == null ? 0L : gameTick;
            float partial = partialTick == null ? 0.0F : partialTick;
            // The sun fades toward 0.9..1.0 by load while running, toward 0 otherwise.
            double target = scene != null && scene.running ? 0.9 + 0.1 * scene.load : 0.0;
            // Fractional time between ticks, e.g. tick 1000 with partial 0.25 gives 1000.25, which
            // keeps the fade smooth across frames.
            double now = tick + (double) partial;
            // The block position packed into a long is the key, so the fade state is held per
            // block between frames.
            double glow = SunFadeTable.step(renderState.blockPos.asLong(), target, now);
            // A faded-out sun, with glow under 0.001, submits nothing.
            if (glow >= 0.001) {
                // The sun centre sits at (0.5, 3.5, 0.5) in block-local space, matching
                // HAZE_HEIGHT. The camera position is passed relative to the block's corner in the
                // same space.
                SunVisual.submit(
                        poseStack, nodeCollector,
                        0.5, 3.5, 0.5,
                        cameraState.pos.x - renderState.blockPos.getX(),
                        cameraState.pos.y - renderState.blockPos.getY(),
                        cameraState.pos.z - renderState.blockPos.getZ(),
                        SUN_RADIUS, glow, true,
                        SunMotion.spinRadians(tick, partial), SunMotion.photosphereFramePhase(tick, partial),
                        tick + (double) partial);
            }
        }

        // The haze shrinks with load, e.g. load 0.5 gives a radius of 1.5 blocks. It is offered
        // only while some load is present.
        if (scene != null && !(scene.load <= 0.0F) && cameraState.pos != null) {
            HeatHaze.offer(cameraState, renderState.blockPos.getX() + 0.5D - cameraState.pos.x,
                    renderState.blockPos.getY() + HAZE_HEIGHT - cameraState.pos.y,
                    renderState.blockPos.getZ() + 0.5D - cameraState.pos.z, HAZE_RADIUS * scene.load,
                    false);
        }
    }

    /**
     * Keeps the sun drawn above the block even when the block itself is outside the view.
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
