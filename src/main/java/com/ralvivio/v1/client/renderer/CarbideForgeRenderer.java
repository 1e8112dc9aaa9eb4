package com.ralvivio.v1.client.renderer;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.ralvivio.v1.client.model.CarbideForgeModel;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeBlockEntity;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeMotion;
import com.ralvivio.v1.industry.heavy.tier3.CarbideForgeMotionState;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * The carbide forge's renderer. The body is tinted toward the blackbody colour of its heat, a glow
 * layer picks a texture by heat, and the crucible, ram and lamps are posed from the machine's
 * motion state.
 */
public class CarbideForgeRenderer extends GeoBlockRenderer<CarbideForgeBlockEntity, BlockEntityRenderState> {
    /**
     * Distance in blocks within which the forge is still rendered.
     */
    public static final int VIEW_DISTANCE = 96;

    /** How far the body is tinted toward the blackbody colour at full heat. */
    public static final double TINT_STRENGTH = 0.3;

    /** The glow layer reads the same ticket to pick its heat bucket. */
    static final DataTicket<CarbideForgeMotionState> MOTION = DataTicket.create("ouka_carbide_motion",
            CarbideForgeMotionState.class);

    /** Motion state used when none was captured. */
    static final CarbideForgeMotionState REST_MOTION = new CarbideForgeMotionState();

    public CarbideForgeRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new CarbideForgeModel());
        withRenderLayer(CarbideForgeGlowLayer::new);
    }

    @Override
    public void captureDefaultRenderState(CarbideForgeBlockEntity machine, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(machine, related, state, partialTick);
        // The block entity's own motion object is updated and shared, not copied, so the render
        // state points at mutable state.
        CarbideForgeMotionState motion = machine.renderMotion;
        // Advanced with time in seconds, so easing follows game time plus the partial tick.
        motion.update(seconds(machine, partialTick), machine.running(), machine.state().waiting());
        state.addGeckolibData(MOTION, motion);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        info.addBoneUpdater(CarbideForgeRenderer::moveBones);
    }

    private static void moveBones(RenderPassInfo<BlockEntityRenderState> pass, BoneSnapshots bones) {
        CarbideForgeMotionState motion = pass.getOrDefaultGeckolibData(MOTION, REST_MOTION);

        BoneSnapshot crucible = bones.get("crucible").orElse(null);
        if (crucible != null) crucible.setRotZ((float) motion.angleNow());

        BoneSnapshot ram = bones.get("ram").orElse(null);
        // The ram moves down by 4 model units at full travel, for example ramNow 0.5 gives -2.
        if (ram != null) ram.setTranslateY((float) (-4 * motion.ramNow()));

        // Lamp brightness is shown as bone scale; negative levels clamp to zero.
        BoneSnapshot run = bones.get("lamp_run").orElse(null);
        if (run != null) {
            float scale = (float) Math.max(0, motion.lampRunNow());
            run.setScale(scale, scale, scale);
        }

        BoneSnapshot wait = bones.get("lamp_wait").orElse(null);
        if (wait != null) {
            float scale = (float) Math.max(0, motion.lampWaitNow());
            wait.setScale(scale, scale, scale);
        }
    }

    /**
     * White when cold, blending toward the blackbody colour of the current heat, up to
     * {@link #TINT_STRENGTH} at full heat.
     */
    @Override
    public int getRenderColor(CarbideForgeBlockEntity machine, Void related, float partialTick) {
        // Reads heat from the block entity's motion for the same moment as capture, so the tint
        // and the glow bucket agree.
        double heat = machine.renderMotion.heatAt(seconds(machine, partialTick));
        int rgb = CarbideForgeMotion.blackbodyRgb(CarbideForgeMotion.kelvin(heat));
        // Heat is clamped to 0..1 before scaling, so the blend never goes past TINT_STRENGTH.
        double strength = TINT_STRENGTH * Math.min(1, Math.max(0, heat));
        return 0xFF000000 | mix(rgb >> 16 & 0xFF, strength) << 16
                | mix(rgb >> 8 & 0xFF, strength) << 8
                | mix(rgb & 0xFF, strength);
    }

    private static int mix(int channel, double strength) {
        // Linear blend from 255 toward the channel: with strength 0.3 and a channel of 55, 255 -
        // 200 × 0.3 = 195.
        return (int) Math.round(255 + (channel - 255) * strength);
    }

    private static double seconds(CarbideForgeBlockEntity machine, float partialTick) {
        // With no level, time is 0 plus the partial tick, so the motion uses a near-zero time.
        long now = machine.getLevel() == null ? 0 : machine.getLevel().getGameTime();
        return (now + partialTick) / 20.0;
    }

    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
