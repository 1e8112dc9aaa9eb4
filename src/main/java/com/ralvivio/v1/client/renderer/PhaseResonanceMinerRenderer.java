package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.PhaseResonanceMinerModel;
import com.ralvivio.v1.client.render.HoloBoxes;
import com.ralvivio.v1.industry.miner.MinerState;
import com.ralvivio.v1.industry.phaseminer.PhaseResonanceMinerBlockEntity;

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
 * The phase-resonance miner: the {@code phase_resonance_miner} model, with its three rings swinging
 * and its beam stretching according to the motion captured from the block entity, turned to the
 * block's facing, plus the preview hologram of its mining box.
 */
public class PhaseResonanceMinerRenderer extends GeoBlockRenderer<PhaseResonanceMinerBlockEntity, BlockEntityRenderState> {

    /** Ring angles in degrees and beam length in model units. */
    public record Motion(float ring0, float ring1, float ring2, float beam) {
        public static final Motion STILL = new Motion(0f, 0f, 0f, 0f);
    }

    /** How far, in blocks, the hologram can reach from the block. */
    public static final int HOLO_REACH = (int) Math.ceil(Math.sqrt(32.5 * 32.5 + 2 * 4.5 * 4.5));

    /** Distance from the camera within which the model itself is drawn. */
    public static final int MODEL_DISTANCE = 64;

    /** {@link #MODEL_DISTANCE} plus {@link #HOLO_REACH}. */
    public static final int VIEW_DISTANCE = MODEL_DISTANCE + HOLO_REACH;

    /** Peak ring swing in degrees at full motion. */
    public static final float RING_SWING_DEGREES = 9f;

    /** Ticks per ring swing period. */
    public static final double RING_PERIOD_TICKS = 36d;

    /** One block in model units. */
    public static final float BLOCK_UNITS = 16f;

    /** Ring and beam motion, attached in {@link #captureDefaultRenderState}. */
    public static final DataTicket<Motion> MOTION = DataTicket.create("ouka_phase_miner_motion", Motion.class);

    /** The miner's motion amount, read by {@link PhaseGlowLayer} for its brightness. */
    public static final DataTicket<Float> AMOUNT = DataTicket.create("ouka_phase_miner_amount", Float.class);

    /**
     * An amount of zero or less gives STILL, so the rings and beam rest whatever the time is.
     */
    static Motion motionOf(PhaseResonanceMinerBlockEntity be, float partialTick) {
        float amount = be.motion();

        if (amount <= 0f) {
            return Motion.STILL;
        }

        Level level = be.getLevel();
        // With no level the time is just the partial tick, so the rings still take a defined pose.
        double time = (level == null ? 0d : level.getGameTime()) + partialTick;
        float r0 = ring(time, 0, amount);
        float r1 = ring(time, 1, amount);
        float r2 = ring(time, 2, amount);
        int distance = be.beamDistance();
        // With no beam distance the beam length is zero. Otherwise one block is 16 units per block
        // past the first, plus 2. Example: distance 3 at amount 1 gives 34 units.
        float beam = distance <= 0 ? 0f : amount * (BLOCK_UNITS * (distance - 1) + 2f);

        return new Motion(r0, r1, r2, beam);
    }

    /** Swing angle in degrees for one ring, each ring a third of a period behind the previous. */
    private static float ring(double time, int ring, float amount) {
        // The ring / 3d phase puts ring 1 and ring 2 120 and 240 degrees behind ring 0. Peak swing
        // is 9 * amount degrees, and a full period is 36 ticks.
        return (float) (RING_SWING_DEGREES * amount
                * Math.sin(2d * Math.PI * (time / RING_PERIOD_TICKS + ring / 3d)));
    }

    /** The block's hologram, attached in {@link #captureDefaultRenderState}. */
    public static final DataTicket<HoloBoxes.Holo> HOLO = DataTicket.create("ouka_miner_holo", HoloBoxes.Holo.class);

    public PhaseResonanceMinerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new PhaseResonanceMinerModel());
        withRenderLayer(PhaseGlowLayer::new);
    }

    @Override
    public void captureDefaultRenderState(PhaseResonanceMinerBlockEntity animatable, Void relatedObject,
                                          BlockEntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);

        // All three values are captured here, on the block entity side. adjustRenderPose and
        // PhaseGlowLayer read them only from the render state.
        renderState.addGeckolibData(HOLO, holo(animatable));
        renderState.addGeckolibData(MOTION, motionOf(animatable, partialTick));
        renderState.addGeckolibData(AMOUNT, animatable.motion());
    }

    /**
     * The mining box as a hologram, only while the miner's preview is on and it is still the block
     * entity at its position.
     */
    static HoloBoxes.Holo holo(PhaseResonanceMinerBlockEntity be) {
        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();

        // The identity check drops a stale block entity that is no longer the one at its position,
        // so it draws no box.
        if (!be.preview() || level == null || level.getBlockEntity(pos) != be) {
            return HoloBoxes.Holo.NONE;
        }

        // The hologram always uses INDIGO here. The state-based tone() is not used by this path.
        return HoloBoxes.of(be.box(), pos, HoloBoxes.Tone.INDIGO);
    }

    /** Hologram tone for a miner state: blocked wins over working and idle. */
    static HoloBoxes.Tone tone(MinerState state) {
        if (state.blocked()) {
            return HoloBoxes.Tone.BLOCKED;
        }

        return state == MinerState.WORKING ? HoloBoxes.Tone.WORKING : HoloBoxes.Tone.IDLE;
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        // Without captured motion the model takes the resting STILL pose.
        Motion motion = renderPassInfo.getOrDefaultGeckolibData(MOTION, Motion.STILL);

        renderPassInfo.addBoneUpdater((state, context) -> {
            // Motion stores degrees, but bones take radians.
            context.ifPresent("ring_0", bone -> bone.setRotX((float) Math.toRadians(motion.ring0())));
            context.ifPresent("ring_1", bone -> bone.setRotX((float) Math.toRadians(motion.ring1())));
            context.ifPresent("ring_2", bone -> bone.setRotX((float) Math.toRadians(motion.ring2())));
            // Keep the beam's scale above zero.
            context.ifPresent("beam", bone -> bone.setScaleZ(Math.max(0.0001f, motion.beam())));
        });

        // Each case turns the model from its north-facing default toward the block's facing. The
        // turn happens between the two translations so that it is about the block's centre height.
        Direction facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        PoseStack poseStack = renderPassInfo.poseStack();

        // Rotate about the middle of the block rather than its floor.
        poseStack.translate(0f, 0.5f, 0f);

        switch (facing) {
            case SOUTH:
                poseStack.rotateDegrees(Axis.YP, 180f);
                break;
            case EAST:
                poseStack.rotateDegrees(Axis.YN, 90f);
                break;
            case WEST:
                poseStack.rotateDegrees(Axis.YP, 90f);
                break;
            case UP:
                poseStack.rotateDegrees(Axis.XP, 90f);
                break;
            case DOWN:
                poseStack.rotateDegrees(Axis.XN, 90f);
                break;
            default:
                break; // North is the model's own forward - no rotation.
        }

        // This undoes the lift above, so only the rotation stays.
        poseStack.translate(0f, -0.5f, 0f);
    }

    @Override
    public void submit(BlockEntityRenderState renderState, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraRenderState) {
        // The model is limited to MODEL_DISTANCE; the hologram is submitted at any distance.
        if (modelShown(renderState.blockPos, cameraRenderState.pos)) {
            super.submit(renderState, poseStack, nodeCollector, cameraRenderState);
        }

        // This runs outside the distance check, so the mining box shows past MODEL_DISTANCE.
        HoloBoxes.submit(renderState.getGeckolibData(HOLO), poseStack, nodeCollector);
    }

    /** True when the model is drawn: no camera position, or the block's centre within {@link #MODEL_DISTANCE}. */
    static boolean modelShown(BlockPos pos, @Nullable Vec3 cameraPos) {
        // Distance is measured from the block's centre, not its corner.
        return cameraPos == null || Vec3.atCenterOf(pos).closerThan(cameraPos, MODEL_DISTANCE);
    }

    /**
     * Drawing off screen keeps the hologram, which reaches far past the block, from being culled
     * with the block.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        // The view distance must cover a camera MODEL_DISTANCE away plus the hologram's reach, so
        // the box is not culled while still in view.
        return VIEW_DISTANCE;
    }
}
