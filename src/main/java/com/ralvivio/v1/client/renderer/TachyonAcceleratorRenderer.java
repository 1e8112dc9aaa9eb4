package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.model.TachyonAcceleratorModel;
import com.ralvivio.v1.client.render.HeatHaze;
import com.ralvivio.v1.industry.accelerator.AcceleratorLevels;
import com.ralvivio.v1.industry.accelerator.AcceleratorState;
import com.ralvivio.v1.industry.accelerator.TachyonAcceleratorBlockEntity;
import com.ralvivio.v1.industry.common.SoundGap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;

/**
 * GeckoLib renderer for the tachyon accelerator: turns the model toward the block's facing
 * and, while boosting, offers a heat-haze bubble at the facing side of the block.
 */
public class TachyonAcceleratorRenderer extends GeoBlockRenderer<TachyonAcceleratorBlockEntity, BlockEntityRenderState> {
    /**
     * Whether the accelerator was in the BOOSTING state when captured; submit offers no haze
     * unless this is true.
     */
    public static final DataTicket<Boolean> BOOSTING = DataTicket.create("ouka_tachyon_boosting", Boolean.class);

    /** Acceleration level index, read for the haze's scale inside {@code submit}. */
    public static final DataTicket<Integer> LEVEL = DataTicket.create("ouka_tachyon_level", Integer.class);

    /** Heat-haze bubble radius at level 0; plus {@code HAZE_RADIUS_PER_LEVEL} per level. */
    public static final float HAZE_RADIUS = 0.45F;

    /**
     * Radius added per acceleration level. For example, level 2 gives 0.45 + 0.08 * 2 = 0.61.
     */
    public static final float HAZE_RADIUS_PER_LEVEL = 0.08F;

    public TachyonAcceleratorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TachyonAcceleratorModel());

        // The glow layer is added once, in the constructor, so it applies to every accelerator
        // drawn by this renderer.
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(TachyonAcceleratorBlockEntity accelerator, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(accelerator, related, state, partialTick);

        // Both values are captured here on the block-entity side, so that submit reads only from
        // the render state.
        state.addGeckolibData(BOOSTING, accelerator.state() == AcceleratorState.BOOSTING);
        state.addGeckolibData(LEVEL, AcceleratorLevels.index(accelerator.percent()));
    }

    /**
     * Turn the model toward the block's facing about the block's center — north-facing
     * leaves the model untouched, the other horizontals turn about Y, up/down pitch it.
     */
    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        // NORTH is the model's native orientation, so it is also the fallback when no facing was
        // captured.
        var facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        PoseStack poseStack = renderPassInfo.poseStack();

        // Raising the pivot to y = 0.5 makes the UP/DOWN pitches turn about the block's middle.
        // Without it they would swing the model about its base and out of the block. This
        // translate must stay paired with the one after the switch.
        poseStack.translate(0.0f, 0.5f, 0.0f);

        switch (facing) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0f);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0f);
            case EAST -> poseStack.rotateDegrees(Axis.YN, 90.0f);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90.0f);
            case DOWN -> poseStack.rotateDegrees(Axis.XN, 90.0f);
            // NORTH needs no turn.
            default -> {
            }
        }

        // This undoes the pivot lift, leaving only the rotation.
        poseStack.translate(0.0f, -0.5f, 0.0f);
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

        Boolean boosting = state.getGeckolibData(BOOSTING);

        // The model is always drawn by super.submit. The haze is skipped when not boosting, and
        // also when there is no camera position to make the bubble camera-relative.
        if (boosting == null || !boosting || cameraRenderState.pos == null) return;

        // A haze bubble on the block's facing side, growing with the acceleration level.
        Direction facing = state.getGeckolibData(DIRECTION_FACING);

        if (facing == null) facing = Direction.NORTH;

        Integer levelBox = state.getGeckolibData(LEVEL);
        // A missing level counts as level 0, giving the base radius of 0.45.
        float radius = HAZE_RADIUS + HAZE_RADIUS_PER_LEVEL * (levelBox == null ? 0 : levelBox);
        // The center plus half a step along the facing lands on that face. For example, EAST
        // (stepX = 1) at x = 10 puts the bubble at 11.0.
        double bubbleX = state.blockPos.getX() + 0.5 + facing.getStepX() * 0.5;
        double bubbleY = state.blockPos.getY() + 0.5 + facing.getStepY() * 0.5;
        double bubbleZ = state.blockPos.getZ() + 0.5 + facing.getStepZ() * 0.5;

        // A full haze buffer skips this bubble and only gets logged.
        if (HeatHaze.offer(cameraRenderState, bubbleX - cameraRenderState.pos.x, bubbleY - cameraRenderState.pos.y, bubbleZ - cameraRenderState.pos.z, radius, false) == HeatHaze.Offer.FULL) {
            // Dropping a bubble is not an error. It is only counted and reported in a throttled
            // log line.
            capped();
        }
    }

    /** At most one log line per gap, with the count of hazes skipped since the last line. */
    static final int CAP_LOG_GAP_MS = 10_000;

    /**
     * The time of the last cap log in epoch milliseconds, shared by all accelerators and written
     * only from capped().
     */
    private static long lastCapLog = Long.MIN_VALUE;

    /**
     * The number of bubbles dropped since the last log line; it is reset to 0 each time a line is
     * written.
     */
    private static int cappedSinceLog;

    static void capped() {
        cappedSinceLog++;

        long now = System.currentTimeMillis();

        // The count keeps growing between lines, so every skip is reported in the next line that
        // gets written.
        if (SoundGap.due(lastCapLog, now, CAP_LOG_GAP_MS)) {
            lastCapLog = now;

            OukaMod.LOGGER.info("OUKA tachyon haze capped: HeatHaze already holds {} sources this frame; {} accelerator haze(s) skipped since the last line", 32, cappedSinceLog);

            cappedSinceLog = 0;
        }
    }
}
