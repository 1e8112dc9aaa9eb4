package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.TachyonOverdriveModel;
import com.ralvivio.v1.industry.overdrive.OverdriveState;
import com.ralvivio.v1.industry.overdrive.TachyonOverdriveBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

/**
 * GeckoLib renderer for the tachyon overdrive: turns the model toward the block's facing
 * via the {@code DIRECTION_FACING} ticket and spins its two rings from the
 * {@link OverdriveRingSpin} state.
 */
public class TachyonOverdriveRenderer extends GeoBlockRenderer<TachyonOverdriveBlockEntity, BlockEntityRenderState> {
    /** The ring spin state, advanced each frame from the block entity. */
    public static final DataTicket<OverdriveRingSpin> SPIN = DataTicket.create("ouka_overdrive_spin", OverdriveRingSpin.class);

    /**
     * Same setup as the accelerator: the model plus the auto-glowing layer.
     */
    public TachyonOverdriveRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TachyonOverdriveModel());

        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(TachyonOverdriveBlockEntity overdrive, Void related, BlockEntityRenderState state, float partialTick) {
        // The spin must advance after super has filled the default data, so that both tickets sit
        // in the same state.
        super.captureDefaultRenderState(overdrive, related, state, partialTick);

        // Seconds of game time, including the partial tick.
        double time = overdrive.getLevel() == null ? 0.0 : ((double) overdrive.getLevel().getGameTime() + partialTick) / 20.0d;
        // Only RUNNING counts as running. Every other state passes false to advance.
        boolean running = overdrive.state() == OverdriveState.RUNNING;

        // The spin is advanced here, once per captured frame, with absolute time in seconds. An
        // unloaded level gives time 0.
        state.addGeckolibData(SPIN, OverdriveRingSpin.advance(overdrive, running, overdrive.percent(), time));
    }

    /** Turn the model toward the block's facing about the block's center, then set the two
     *  rings' Y-rotations from the angles in the {@code SPIN} ticket. */
    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        // NORTH is the default and the untouched orientation, the same as for the accelerator.
        var facing = renderPassInfo.getOrDefaultGeckolibData(DIRECTION_FACING, Direction.NORTH);
        PoseStack poseStack = renderPassInfo.poseStack();

        // Lift the pivot to mid-height so that UP/DOWN pitch about the center. This is undone
        // after the switch.
        poseStack.translate(0.0f, 0.5f, 0.0f);

        switch (facing) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0f);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0f);
            case EAST -> poseStack.rotateDegrees(Axis.YN, 90.0f);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90.0f);
            case DOWN -> poseStack.rotateDegrees(Axis.XN, 90.0f);
            default -> {
            }
        }

        poseStack.translate(0.0f, -0.5f, 0.0f);

        // Without a captured spin, the rings are drawn at the rest angles.
        OverdriveRingSpin spin = renderPassInfo.getOrDefaultGeckolibData(SPIN, OverdriveRingSpin.rest());

        // Ring angles come in degrees; bones take radians.
        renderPassInfo.addBoneUpdater((pass, bones) -> {
            // Index 0 drives ring_a and index 1 drives ring_b. A bone missing from the model is
            // skipped without error.
            bones.ifPresent("ring_a", bone -> bone.setRotY((float) Math.toRadians(spin.angleDegrees(0))));
            bones.ifPresent("ring_b", bone -> bone.setRotY((float) Math.toRadians(spin.angleDegrees(1))));
        });
    }
}
