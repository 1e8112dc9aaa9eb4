package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.TrackingHeliostatModel;
import com.ralvivio.v1.industry.solar.TrackingHeliostatBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The tracking heliostat: the head turns with yaw and the mirror tilts with
 * pitch, read from the block entity each frame.
 */
public class TrackingHeliostatRenderer
        extends GeoBlockRenderer<TrackingHeliostatBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 128;

    /** The pose the BE computed for this frame. */
    public record Aim(float yaw, float tilt) {}

    /** Carried into the render state; the custom bone updater reads it back. */
    public static final DataTicket<Aim> AIM = DataTicket.create("ouka_tracking_heliostat_aim", Aim.class);

    /**
     * Used when the render state has no aim, so the head and mirror fall back to zero rotation.
     */
    private static final Aim REST = new Aim(0, 0);

    public TrackingHeliostatRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new TrackingHeliostatModel());
        // Emissive texture pixels glow through the auto-glowing layer.
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(TrackingHeliostatBlockEntity mirror, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(mirror, related, state, partialTick);
        // Sampled with partialTick so the tracking motion stays smooth between ticks.
        state.addGeckolibData(AIM, new Aim(mirror.yawDegrees(partialTick), mirror.tiltDegrees(partialTick)));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        Aim aim = info.getOrDefaultGeckolibData(AIM, REST);
        info.addBoneUpdater((pass, bones) -> {
            // Yaw turns the head about y and tilt turns the mirror about x, both converted from
            // degrees.
            bones.ifPresent("head_yaw", bone -> bone.setRotY((float) Math.toRadians(aim.yaw())));
            bones.ifPresent("mirror_pitch", bone -> bone.setRotX((float) Math.toRadians(aim.tilt())));
        });
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
