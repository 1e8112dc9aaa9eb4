package com.ralvivio.v1.client.washitsu;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.washitsu.sliding.Rail;
import com.ralvivio.v1.washitsu.sliding.ScreenJoinery;
import com.ralvivio.v1.washitsu.sliding.Slide;
import com.ralvivio.v1.washitsu.sliding.SlidingMotion;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlock;
import com.ralvivio.v1.washitsu.sliding.SlidingPanelBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared renderer for the sliding panels.
 *
 * <p>Each frame it captures the panel's {@link Pose} (its slide along the wall and
 * its offset onto the front or back rail) and its {@link Joinery}, then moves the
 * model's {@code panel} bone accordingly and hides the stiles and the top tenon
 * that the joinery does not show. Subclasses supply the model and render type and
 * may adjust further bones through {@link #adjustBones}.
 */
public abstract class SlidingPanelRenderer extends GeoBlockRenderer<SlidingPanelBlockEntity, BlockEntityRenderState> {

    /**
     * The panel's offset in <b>pixels</b> this frame: along the wall and across the
     * rail, with the side it slides to.
     */
    public record Pose(float slidePx, float railPx, Slide slide) {
        /**
         * Unlit default for a missing ticket: no slide, on the back rail, sliding right.
         */
        static final Pose REST = new Pose(0f, -2.5f, Slide.RIGHT);
    }

    /** Carries the pose from {@link #captureDefaultRenderState} to the render pass. */
    public static final DataTicket<Pose> POSE = DataTicket.create("ouka_sliding_panel_pose", Pose.class);

    /** Which stiles and whether the top tenon are drawn. */
    public record Joinery(boolean stileLeft, boolean stileRight, boolean tenonTop) {

        /** Fallback without a level: no stiles and no top tenon. */
        static final Joinery NONE = new Joinery(false, false, false);

        boolean stile(Slide side) {
            // Any side other than LEFT reads the right stile.
            return side == Slide.LEFT ? stileLeft : stileRight;
        }
    }

    public static final DataTicket<Joinery> JOINERY = DataTicket.create("ouka_sliding_joinery", Joinery.class);

    /**
     * Cached so the bone updater does not copy Slide.values() each frame.
     */
    private static final Slide[] SIDES = Slide.values();

    /** Render distance in blocks. */
    public static final int VIEW_DISTANCE = 64;

    protected SlidingPanelRenderer(BlockEntityRendererProvider.Context context, GeoModel<SlidingPanelBlockEntity> model) {
        super(context, model);
    }

    /**
     * The slide progress at {@code gameTime + partialTick} since the panel was toggled,
     * delegated to {@link SlidingMotion}.
     */
    public static float slideProgress(long toggledAt, long gameTime, float partialTick) {
        return SlidingMotion.progress(toggledAt, gameTime, partialTick);
    }

    /** The pose from the block state and the slide progress. */
    public static Pose poseOf(BlockState block, float from, float progress) {
        Slide slide = block.getValue(SlidingPanelBlock.SLIDE);
        // Offset in pixels from SlidingMotion, given where the slide started, the target OPEN
        // state and the progress.
        float offset = SlidingMotion.offsetPx(from, block.getValue(SlidingPanelBlock.OPEN), progress);
        // The rail the panel sits on sets its offset toward or away from the wall.
        float rail = block.getValue(SlidingPanelBlock.RAIL) == Rail.FRONT ? 2.5f : -2.5f;
        // A left slide mirrors the offset so both sides open away from the centre.
        return new Pose(slide == Slide.RIGHT ? offset : -offset, rail, slide);
    }

    /** Which joinery to show, read from the neighbouring cells. */
    static Joinery joineryOf(Level level, BlockPos lower, BlockState panel) {
        return new Joinery(
            ScreenJoinery.stileShown(level, lower, panel, Slide.LEFT),
            ScreenJoinery.stileShown(level, lower, panel, Slide.RIGHT),
            ScreenJoinery.tenonTopShown(level, lower));
    }

    @Override
    public void captureDefaultRenderState(SlidingPanelBlockEntity panel, Void relatedObject,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(panel, relatedObject, state, partialTick);
        Level level = panel.getLevel();
        // Without a level time is 0, so progress is taken as if at tick 0.
        long now = level == null ? 0L : level.getGameTime();
        state.addGeckolibData(POSE, poseOf(panel.getBlockState(), panel.fromOpen(),
            slideProgress(panel.toggledAt(), now, partialTick)));
        // Without a level no neighbours can be read, so all joinery is hidden.
        state.addGeckolibData(JOINERY, level == null
            ? Joinery.NONE
            : joineryOf(level, panel.getBlockPos(), panel.getBlockState()));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        Pose pose = info.getOrDefaultGeckolibData(POSE, Pose.REST);
        Joinery joinery = info.getOrDefaultGeckolibData(JOINERY, Joinery.NONE);
        info.addBoneUpdater((pass, bones) -> {
            // Slide the panel bone along the wall and onto its rail.
            bones.ifPresent("panel", bone -> bone.setTranslation(-pose.slidePx(), 0f, pose.railPx()));
            // Hide the stiles the joinery does not show.
            for (Slide side : SIDES) {
                if (!joinery.stile(side)) {
                    bones.ifPresent(ScreenJoinery.stileBone(side), bone -> bone.skipRender(true));
                }
            }
            // Hide the top tenon unless the joinery shows it.
            if (!joinery.tenonTop()) {
                bones.ifPresent("tenon_top", bone -> bone.skipRender(true));
            }
            // Runs last so subclasses can override anything set above.
            adjustBones(info, pose, bones);
        });
    }

    /** Hook for subclasses to adjust further bones after the shared pose is applied. */
    protected void adjustBones(RenderPassInfo<BlockEntityRenderState> info, Pose pose,
                               BoneSnapshots bones) {
        // The info-free overload is the simpler hook; overriding this one replaces that call.
        adjustBones(pose, bones);
    }

    protected void adjustBones(Pose pose, BoneSnapshots bones) {}

    @Override
    public boolean shouldRenderOffScreen() {
        // A sliding panel can move out of its own cell, so it is kept drawn when that cell is off
        // screen.
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
