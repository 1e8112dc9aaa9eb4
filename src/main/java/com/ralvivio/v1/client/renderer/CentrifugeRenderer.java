package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.CentrifugeModel;
import com.ralvivio.v1.industry.centrifuge.CentrifugeBlockEntity;
import com.ralvivio.v1.industry.centrifuge.CentrifugeGeometry;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The centrifuge's live parts rotate every frame: the rotor spins, and each bucket swings
 * by a tilt derived from the spin speed. All the angle mathematics lives in
 * {@link CentrifugeGeometry}; a {@link Pose} carries the per-frame result to the bone updater.
 */
public class CentrifugeRenderer extends GeoBlockRenderer<CentrifugeBlockEntity, BlockEntityRenderState> {
    /**
     * Block entity renderer view distance in blocks, returned by getViewDistance below.
     */
    public static final int VIEW_DISTANCE = 64;

    /**
     * One frame's bone angles. Derived in
     * {@link #captureDefaultRenderState(CentrifugeBlockEntity, Void, BlockEntityRenderState, float)}
     * and applied by the bone updater.
     */
    public record Pose(float spin, float tilt) {
    }

    /**
     * Carries the Pose from the capture step to the pose step; the key string must stay unique
     * among GeckoLib data tickets.
     */
    public static final DataTicket<Pose> POSE =
            DataTicket.create("ouka_centrifuge_pose", Pose.class);

    public CentrifugeRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CentrifugeModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /** The pose for a frame — pure, so it can be computed without a renderer. */
    public static Pose poseAt(double spinDegrees, double speed) {
        // Spin passes through unchanged; only the tilt is derived, from the speed by
        // CentrifugeGeometry.
        return new Pose((float) spinDegrees, (float) CentrifugeGeometry.tilt(speed));
    }

    @Override
    public void captureDefaultRenderState(CentrifugeBlockEntity centrifuge, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        // The super call runs first so the default GeckoLib data is in the state before the pose
        // is added.
        super.captureDefaultRenderState(centrifuge, related, state, partialTick);
        // The angle is taken at partialTick, so the rotor moves smoothly between game ticks.
        state.addGeckolibData(POSE, poseAt(centrifuge.renderAngle(partialTick), centrifuge.speed()));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // A state captured without a pose falls back to a rotor at rest and upright buckets.
        Pose pose = info.getOrDefaultGeckolibData(POSE, new Pose(0, 0));
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("rotor",
                    bone -> bone.setRotY((float) Math.toRadians(CentrifugeGeometry.rotorDegrees(pose.spin()))));
            // Each bucket swings about z or x, as its axis says; never about y.
            for (int slot = 0; slot < 4; slot++) {
                // axis[0] == 2 picks the z axis; any other value swings the bucket about x.
                int[] axis = CentrifugeGeometry.bucketAxis(slot);
                // Worked out once per slot outside the bone callback, so the lambda only captures
                // final values.
                float angle = (float) Math.toRadians(CentrifugeGeometry.bucketDegrees(slot, pose.tilt()));
                bones.ifPresent("bucket_" + slot, bone -> {
                    // The bucket is only turned about one axis, and the other axis keeps its model
                    // value.
                    if (axis[0] == 2) bone.setRotZ(angle);
                    else bone.setRotX(angle);
                });
            }
        });
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
