/*
 * Animates the desalinator's GeckoLib model from three angles the block entity reports. Capture
 * asks the block entity for the rotor, impeller and needle angles at the frame's partial tick and
 * stores them as one Pose under the POSE data ticket. adjustRenderPose reads that Pose back,
 * falling back to REST when none was stored, and registers a bone updater that converts each
 * degree value to radians on its own axis.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.DesalinatorModel;
import com.ralvivio.v1.industry.desalinator.DesalinatorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renderer for the {@link DesalinatorBlockEntity}: the rotor, impeller and needle bones are posed from the
 * block entity's angles each frame.
 */
public class DesalinatorRenderer extends GeoBlockRenderer<DesalinatorBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;

    /**
     * Angles in degrees, narrowed from double to float at capture time.
     */
    public record Pose(float rotor, float impeller, float needle) {
    }

    public static final DataTicket<Pose> POSE =
            DataTicket.create("ouka_desalinator_pose", Pose.class);

    /** Idle pose: rotor and impeller at zero, needle at -120 degrees. */
    private static final Pose REST = new Pose(0, 0, -120);

    public DesalinatorRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new DesalinatorModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(DesalinatorBlockEntity desalinator, Void related, BlockEntityRenderState state,
                                          float partialTick) {
        super.captureDefaultRenderState(desalinator, related, state, partialTick);
        // Angles in degrees for this frame.
        state.addGeckolibData(POSE, new Pose(
                (float) desalinator.rotorAngle(partialTick),
                (float) desalinator.impellerAngle(partialTick),
                (float) desalinator.needleAngle(partialTick)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        // Read once outside the updater, so the lambda closes over a single immutable Pose for
        // this pass.
        Pose pose = info.getOrDefaultGeckolibData(POSE, REST);

        // Bones missing from the model are skipped by ifPresent. For example, the needle's REST
        // value of -120 degrees becomes about -2.094 radians about Z.
        info.addBoneUpdater((pass, bones) -> {
            bones.ifPresent("rotor", bone -> bone.setRotX((float) Math.toRadians(pose.rotor())));
            bones.ifPresent("impeller", bone -> bone.setRotY((float) Math.toRadians(pose.impeller())));
            bones.ifPresent("needle", bone -> bone.setRotZ((float) Math.toRadians(pose.needle())));
        });
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
