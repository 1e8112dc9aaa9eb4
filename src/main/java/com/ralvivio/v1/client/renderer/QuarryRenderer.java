package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedBlockGeoModel;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.ralvivio.v1.client.model.QuarryModel;
import com.ralvivio.v1.industry.quarry.QuarryBlockEntity;
import com.ralvivio.v1.industry.quarry.QuarrySpec;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The one renderer for every quarry tier — the {@link #spec() spec} is the only
 * per-tier seam.
 * <ul>
 *   <li>the whole pose is captured as one packed ticket, read back by the bone
 *       updater;</li>
 *   <li>while working, the screen shakes with {@link QuarryBlockEntity#load}.</li>
 * </ul>
 */
public class QuarryRenderer extends GeoBlockRenderer<QuarryBlockEntity, BlockEntityRenderState> {

    public static final int VIEW_DISTANCE = 128;

    public record Pose(float drillAngle, float drillDepth, float screenShift) {}

    public static final DataTicket<Pose> POSE = DataTicket.create("ouka_quarry_pose", Pose.class);

    private static final Pose REST = new Pose(0F, 0F, 0F);

    public QuarryRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new QuarryModel());
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    /** For tier subclasses that bring their own model. */
    protected QuarryRenderer(BlockEntityRendererProvider.Context context, DefaultedBlockGeoModel<QuarryBlockEntity> model) {
        super(context, model);
    }

    /** The tier this renderer draws. */
    protected QuarrySpec spec() {
        return QuarrySpec.V1;
    }

    @Override
    public void captureDefaultRenderState(QuarryBlockEntity quarry, Void related, BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(quarry, related, state, partialTick);
        // Time in seconds from game ticks plus the partial tick. It stays at zero with no level,
        // so the screen rests.
        double t = quarry.getLevel() == null ? 0 : ((double) quarry.getLevel().getGameTime() + partialTick) / 20.0;
        // Six shakes per second, scaled by load.
        float shudder = (float) (0.5 * quarry.load() * Math.sin(2 * Math.PI * 6 * t));
        state.addGeckolibData(POSE, new Pose(
                (float) quarry.drillAngle(partialTick),
                (float) quarry.drillDepth(partialTick),
                shudder));
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // Falls back to REST when no pose was captured, so the bones sit at zero.
        Pose pose = info.getOrDefaultGeckolibData(POSE, REST);
        info.addBoneUpdater((boneInfo, bones) -> {
            bones.ifPresent("drill", bone -> {
                bone.setRotY((float) Math.toRadians(pose.drillAngle()));
                // The drill sinks by the tier's stroke times its depth. With a stroke of 4 and a
                // depth of 0.5, it drops by 2.
                bone.setTranslateY((float) (-spec().drillStroke() * pose.drillDepth()));
            });
            // The top drive rides the same hoist as the drill.
            bones.ifPresent("top_drive", bone ->
                    bone.setTranslateY((float) (-spec().drillStroke() * pose.drillDepth())));
            // The rotary table turns with the drill but doesn't sink with it.
            bones.ifPresent("rotary_table", bone ->
                    bone.setRotY((float) Math.toRadians(pose.drillAngle())));
            // Only X moves; the shudder is sideways.
            bones.ifPresent("screen", bone -> bone.setTranslation(pose.screenShift(), 0F, 0F));
        });
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
