/** Stand-in for GeckoLib's RenderPassInfo (not the real class): one draw's pose stack, state and bone updaters. */
package com.geckolib.renderer.base;

import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

/**
 * What one draw of a GeckoLib model works with: the pose stack, the render state (and its GeckoLib data), and the
 * bone updaters added during the pass, run on the pass's {@link BoneSnapshots}.
 */
public final class RenderPassInfo<R extends GeoRenderState> {
    /** Changes bone snapshots during a pass. */
    @FunctionalInterface
    public interface BoneUpdater<R extends GeoRenderState> {
        void update(RenderPassInfo<R> renderPassInfo, BoneSnapshots snapshots);
    }

    private final PoseStack poseStack;
    private final R renderState;
    private final List<BoneUpdater<R>> boneUpdaters = new ArrayList<>();

    public RenderPassInfo(PoseStack poseStack, R renderState) {
        this.poseStack = poseStack;
        this.renderState = renderState;
    }

    /** The pose stack of this pass. */
    public PoseStack poseStack() {
        return poseStack;
    }

    /** The render state being drawn. */
    public R renderState() {
        return renderState;
    }

    /** The render state's value under the ticket, or null. */
    public <D> D getGeckolibData(DataTicket<D> ticket) {
        return renderState.getGeckolibData(ticket);
    }

    /** The render state's value under the ticket, or the fallback. */
    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) {
        return renderState.getOrDefaultGeckolibData(ticket, fallback);
    }

    /** Adds an updater run on the bone snapshots of this pass. */
    public void addBoneUpdater(BoneUpdater<R> updater) {
        boneUpdaters.add(updater);
    }

    /** Runs the added updaters, in order, on the snapshots. */
    public void applyBoneUpdaters(BoneSnapshots snapshots) {
        for (BoneUpdater<R> updater : boneUpdaters) {
            updater.update(this, snapshots);
        }
    }
}
