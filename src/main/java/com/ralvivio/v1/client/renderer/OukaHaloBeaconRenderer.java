/*
 * Adds spinning halo rings to the beacon renderer, using the halo model and its offline mask. At
 * capture time it works out whether the beacon is still unfolding and the render time in seconds,
 * advances the HaloRingSpin for this beacon, and stores the result under SPIN. When posing, it
 * reads SPIN back and queues a bone updater that turns each of the three halo bones to its ring's
 * angle.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.OukaHaloBeaconModel;
import com.ralvivio.v1.common.beacon.OukaBeaconBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renders the Ouka halo beacon: the beacon renderer with the halo model and offline mask,
 * plus the spin of its three halo rings.
 */
public class OukaHaloBeaconRenderer extends OukaBeaconRenderer {

    /** The halo ring spin for this render pass. */
    public static final DataTicket<HaloRingSpin> SPIN =
            DataTicket.create("ouka_halo_spin", HaloRingSpin.class);

    /**
     * The fallback spin when a pass has no SPIN data, so the bone updater always has a value to
     * read.
     */
    private static final HaloRingSpin REST = HaloRingSpin.rest();

    public OukaHaloBeaconRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new OukaHaloBeaconModel(), OukaBeaconGlowLayer.HALO_OFFLINE);
    }

    @Override
    public void captureDefaultRenderState(OukaBeaconBlockEntity beacon, Void relatedObject,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(beacon, relatedObject, state, partialTick);
        // Age is measured in game ticks since placement; with no level, or with placedAt at
        // Long.MIN_VALUE, it is Long.MAX_VALUE, so the beacon counts as not unfolding.
        long age = beacon.getLevel() != null && beacon.placedAt() != Long.MIN_VALUE
                ? beacon.getLevel().getGameTime() - beacon.placedAt() : Long.MAX_VALUE;
        // The beacon unfolds for its first 40 ticks; a negative age also counts as not unfolding.
        boolean unfolding = age >= 0 && age < 40;
        // Example: game time 100 with partialTick 0.5 gives 100.5 / 20 = 5.025 seconds.
        double seconds = beacon.getLevel() == null ? 0.0
                : ((double) beacon.getLevel().getGameTime() + partialTick) / 20.0;
        // The spin is advanced once per capture, using both the unfolding state and whether the
        // beacon is active.
        state.addGeckolibData(SPIN, HaloRingSpin.advance(
                beacon, unfolding, beacon.tuning().isActive(), seconds));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> renderPassInfo) {
        super.adjustRenderPose(renderPassInfo);
        // The spin is taken out before the lambda, so the updater captures a fixed value for this
        // pass.
        HaloRingSpin spin = renderPassInfo.getOrDefaultGeckolibData(SPIN, REST);
        // Ring indexes 0, 1 and 2 map to halo_ring, halo_tilt and halo_top; ifPresent skips any
        // bone the model lacks, and degrees are converted to radians for setRotY.
        renderPassInfo.addBoneUpdater((model, bones) -> {
            bones.ifPresent("halo_ring", bone -> bone.setRotY(
                    (float) Math.toRadians(spin.angleDegrees(0))));
            bones.ifPresent("halo_tilt", bone -> bone.setRotY(
                    (float) Math.toRadians(spin.angleDegrees(1))));
            bones.ifPresent("halo_top", bone -> bone.setRotY(
                    (float) Math.toRadians(spin.angleDegrees(2))));
        });
    }
}
