/*
 * Draws the resonant miner model and, while preview is on, a hologram of its mining box. Capture
 * builds a HoloBoxes.Holo, coloured by the miner state, and stores it as a ticket. The pose step
 * turns the model by the captured facing about a point half a block up. Submit draws the model
 * only within MODEL_DISTANCE of the camera, but always passes the hologram to HoloBoxes, which is
 * why the view distance adds HOLO_REACH.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.ResonantMinerModel;
import com.ralvivio.v1.client.render.HoloBoxes;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.miner.ResonantMinerBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The miner's own model plus, while preview is on, the holographic bounds of its
 * mining box. The model is only drawn within {@link #MODEL_DISTANCE}; the
 * hologram reaches further, so the view distance covers both.
 */
public class ResonantMinerRenderer extends GeoBlockRenderer<ResonantMinerBlockEntity, BlockEntityRenderState> {

    /** Beyond this distance only the hologram is drawn. */
    public static final int MODEL_DISTANCE = 64;
    /** How far the hologram reaches beyond the block. */
    public static final int HOLO_REACH = (int) Math.ceil(Math.sqrt(16.5 * 16.5 + 2 * 2.5 * 2.5));
    /**
     * HOLO_REACH is ceil(sqrt(16.5² + 2 * 2.5²)) = ceil(sqrt(284.75)) = ceil(16.87) = 17, so
     * VIEW_DISTANCE is 64 + 17 = 81.
     */
    public static final int VIEW_DISTANCE = MODEL_DISTANCE + HOLO_REACH;

    /**
     * This ticket carries the hologram from capture to submit.
     */
    public static final DataTicket<HoloBoxes.Holo> HOLO = DataTicket.create("ouka_miner_holo", HoloBoxes.Holo.class);

    public ResonantMinerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new ResonantMinerModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(ResonantMinerBlockEntity miner, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(miner, related, state, partialTick);
        state.addGeckolibData(HOLO, holo(miner));
    }

    static HoloBoxes.Holo holo(ResonantMinerBlockEntity miner) {
        // Only the live block entity with preview on shows its box.
        Level level = miner.getLevel();
        BlockPos pos = miner.getBlockPos();
        // The identity check against the level's block entity at this position gives NONE to any
        // instance that is no longer the one held by the level.
        if (!miner.preview() || level == null || level.getBlockEntity(pos) != miner) return HoloBoxes.Holo.NONE;
        return HoloBoxes.of(miner.box(), pos, tone(miner.state()));
    }

    /** Blocked outranks working. */
    static HoloBoxes.Tone tone(MinerState state) {
        // Any state that is neither blocked nor WORKING is shown with the IDLE tone.
        if (state.blocked()) return HoloBoxes.Tone.BLOCKED;
        return state == MinerState.WORKING ? HoloBoxes.Tone.WORKING : HoloBoxes.Tone.IDLE;
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        // super.adjustRenderPose is not called, so this switch is the only facing turn applied.
        // With no captured facing, the model counts as north, which gets no rotation.
        Direction facing = info.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        PoseStack pose = info.poseStack();
        // Raising by half a block before rotating and lowering afterwards makes each turn pivot
        // about a point half a block up, not about the base.
        pose.translate(0, 0.5f, 0);
        switch (facing) {
            // SOUTH turns half round about Y, WEST and EAST turn a quarter in opposite senses, and
            // UP and DOWN tip 90 degrees about X.
            case SOUTH -> pose.rotateDegrees(Axis.YP, 180f);
            case WEST -> pose.rotateDegrees(Axis.YP, 90f);
            case EAST -> pose.rotateDegrees(Axis.YN, 90f);
            case UP -> pose.rotateDegrees(Axis.XP, 90f);
            case DOWN -> pose.rotateDegrees(Axis.XN, 90f);
            default -> {
            }
        }
        pose.translate(0, -0.5f, 0);
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        // Beyond range the model is skipped, but the hologram below is still submitted with the
        // same pose stack.
        if (modelShown(state.blockPos, camera.pos)) {
            super.submit(state, poseStack, nodeCollector, camera);
        }
        HoloBoxes.submit(state.getGeckolibData(HOLO), poseStack, nodeCollector);
    }

    /** Within {@link #MODEL_DISTANCE} of the camera, or always when the camera is unknown. */
    static boolean modelShown(BlockPos pos, @Nullable Vec3 camera) {
        // closerThan is strict, so a camera exactly 64 blocks from the block centre already hides
        // the model.
        return camera == null || Vec3.atCenterOf(pos).closerThan(camera, MODEL_DISTANCE);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
