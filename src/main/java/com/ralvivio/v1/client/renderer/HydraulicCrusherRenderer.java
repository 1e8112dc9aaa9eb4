/*
 * Animates a GeckoLib hydraulic crusher model. At capture time, the crusher's render phase for the
 * partial tick becomes a Pose stored under the POSE data ticket. adjustRenderPose reads that Pose
 * back and registers a bone updater that moves two named bones.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.HydraulicCrusherModel;
import com.ralvivio.v1.industry.crusher.CrusherCycle;
import com.ralvivio.v1.industry.crusher.HydraulicCrusherBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Lifts the hammer bone and shakes the frame bone according to the crusher's
 * cycle phase.
 */
public class HydraulicCrusherRenderer
        extends GeoBlockRenderer<HydraulicCrusherBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    /**
     * Both values are vertical translations: lift for the hammer bone and shake for the frame
     * bone. REST is used when no pose was captured.
     */
    public record Pose(float lift, float shake) {
        static final Pose REST = new Pose(0, 0);
    }

    /**
     * This key is shared by the capture and pose steps, so both must use the same ticket.
     */
    public static final DataTicket<Pose> POSE =
            DataTicket.create("ouka_crusher_pose", Pose.class);

    public HydraulicCrusherRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new HydraulicCrusherModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /** Block-model units for the hammer axis / frame. */
    public static Pose poseAt(double phase) {
        // The lift is 7 × CrusherCycle.height(phase), so a height of 0.5 lifts the hammer 3.5
        // units. The jitter is used as it is.
        return new Pose((float) (7.0 * CrusherCycle.height(phase)),
                (float) CrusherCycle.jitter(phase));
    }

    @Override
    public void captureDefaultRenderState(HydraulicCrusherBlockEntity crusher, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(crusher, related, state, partialTick);
        state.addGeckolibData(POSE, poseAt(crusher.renderPhase(partialTick)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // The pose is read once, before the updater is registered, and the lambda captures that
        // value.
        Pose pose = info.getOrDefaultGeckolibData(POSE, Pose.REST);
        info.addBoneUpdater((pass, bones) -> {
            // Only bones with these names are moved, and a model without them is left unchanged.
            bones.ifPresent("hammer", bone -> bone.setTranslateY(pose.lift()));
            bones.ifPresent("frame", bone -> bone.setTranslateY(pose.shake()));
        });
    }

    public boolean shouldRenderOffScreen() { return true; }
    public int getViewDistance() { return VIEW_DISTANCE; }
}
