/*
 * Each frame, capture stores the machine's heavy-render scene in the render state, and
 * adjustRenderPose reads it back to decide which of three bones to hide: lamp_run when not
 * running, lamp_wait when not waiting, and air_curtain when curtainLit reports it unlit. The three
 * off flags form a bit mask, and the matching case registers a single bone updater that calls
 * skipRender on just those bones, so at most one updater is added per pass.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.heavy.HeavyRenderParts;
import com.ralvivio.v1.client.heavy.HeavyScene;
import com.ralvivio.v1.client.model.CleanroomFilterUnitModel;
import com.ralvivio.v1.industry.heavy.tier3.CleanroomFilterUnitBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * Renderer for {@link CleanroomFilterUnitBlockEntity}: the run lamp, the wait lamp and the
 * air curtain are hidden whenever their state is off.
 */
public class CleanroomFilterUnitRenderer extends GeoBlockRenderer<CleanroomFilterUnitBlockEntity, BlockEntityRenderState> {
    public static final int VIEW_DISTANCE = 96;
    /**
     * Shared fallback scene for when the state carries no scene data; it is built once, so a
     * missing scene costs no allocation per frame.
     */
    private static final HeavyScene REST = new HeavyScene();

    public CleanroomFilterUnitRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CleanroomFilterUnitModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CleanroomFilterUnitBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // adjustRenderPose reads the scene back from the state under HeavyRenderParts.SCENE, so it
        // has to be captured here first.
        HeavyRenderParts.capture(machine, state, partialTick);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);

        HeavyScene scene = info.getOrDefaultGeckolibData(HeavyRenderParts.SCENE, REST);
        boolean runOff = !scene.running;
        boolean waitOff = !scene.waiting;
        // Because curtainLit returns its argument, the curtain is off exactly when the run lamp is
        // off.
        boolean curtainOff = !curtainLit(scene.running);

        // One updater per combination of hidden bones, picked from a bit mask.
        switch ((runOff ? 1 : 0) | (waitOff ? 2 : 0) | (curtainOff ? 4 : 0)) {
            // Mask example: a unit that is stopped but waiting gives 1 | 0 | 4 = 5, which hides
            // lamp_run and air_curtain; case 0 is a running, waiting unit with every bone shown.
            case 0 -> { /* nothing hidden */ }
            case 1 -> info.addBoneUpdater((p, b) -> b.ifPresent("lamp_run", bone -> bone.skipRender(true)));
            case 2 -> info.addBoneUpdater((p, b) -> b.ifPresent("lamp_wait", bone -> bone.skipRender(true)));
            case 3 -> info.addBoneUpdater((p, b) -> {
                b.ifPresent("lamp_run", bone -> bone.skipRender(true));
                b.ifPresent("lamp_wait", bone -> bone.skipRender(true));
            });
            case 4 -> info.addBoneUpdater((p, b) -> b.ifPresent("air_curtain", bone -> bone.skipRender(true)));
            case 5 -> info.addBoneUpdater((p, b) -> {
                b.ifPresent("lamp_run", bone -> bone.skipRender(true));
                b.ifPresent("air_curtain", bone -> bone.skipRender(true));
            });
            case 6 -> info.addBoneUpdater((p, b) -> {
                b.ifPresent("lamp_wait", bone -> bone.skipRender(true));
                b.ifPresent("air_curtain", bone -> bone.skipRender(true));
            });
            case 7 -> info.addBoneUpdater((p, b) -> {
                b.ifPresent("lamp_run", bone -> bone.skipRender(true));
                b.ifPresent("lamp_wait", bone -> bone.skipRender(true));
                b.ifPresent("air_curtain", bone -> bone.skipRender(true));
            });
        }
    }

    // The air curtain shows while the unit runs.
    static boolean curtainLit(boolean running) {
        return running;
    }

    /**
     * Returning true keeps the model drawn even when the block itself is out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 96;
    }

}
