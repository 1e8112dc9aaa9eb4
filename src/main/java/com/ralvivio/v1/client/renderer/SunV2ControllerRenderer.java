/*
 * Renders the sun controller block entity in three stages that share state only through GeckoLib
 * data tickets. captureDefaultRenderState copies the controller's slot, ratio, facing, game time
 * and partial tick into the render state, and advances a smoothed glow value kept per block
 * position. adjustRenderPose reads those tickets to hide model bones, so only the facing group's
 * indicators show. submit then draws the conduit light bands near the camera and the sun sphere at
 * the slot's centre. Capture must run before the other two stages, which fall back to defaults or
 * skip drawing when a ticket is missing.
 */
package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.ralvivio.v1.client.model.SunV2CoreModel;
import com.ralvivio.v1.client.render.SunFadeTable;
import com.ralvivio.v1.client.render.SunMotion;
import com.ralvivio.v1.client.render.SunVisual;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlock;
import com.ralvivio.v1.industry.heavy.sunv2.SunV2ControllerBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * 太阳 V2 控制器 BE 渲染。
 * <p>
 * 按控制器朝向只显示对应那一组指示条/指示灯；点亮时在近处绘制导线光带，并在槽位中心绘制日球。
 */
public class SunV2ControllerRenderer
        extends GeoBlockRenderer<SunV2ControllerBlockEntity, BlockEntityRenderState> {

    /**
     * Returned by getViewDistance. This is larger than the 96-block limit that submit applies to
     * the conduit bands, so beyond 96 blocks only the sun sphere is still drawn.
     */
    public static final int VIEW_DISTANCE = 160;

    /**
     * Sun slot index. submit uses it to index CENTRES, so it must be 0..3, and a null or negative
     * value skips all custom drawing.
     */
    static final DataTicket<Integer> SLOT = DataTicket.create("ouka_sun_v2_slot", Integer.class);
    static final DataTicket<Boolean> LIT = DataTicket.create("ouka_sun_v2_lit", Boolean.class);
    /**
     * Output ratio, which every use divides by 1000. It drives the glow target, the indicator bar
     * count, the yellow lamp and the conduit pulse.
     */
    static final DataTicket<Integer> RATIO = DataTicket.create("ouka_sun_v2_ratio", Integer.class);
    /**
     * Game time and partial tick together give a continuous time in ticks for the conduit pulse
     * and for the sun's spin and photosphere phase.
     */
    static final DataTicket<Long> GAME_TICK = DataTicket.create("ouka_sun_v2_game_tick", Long.class);
    static final DataTicket<Float> PARTIAL = DataTicket.create("ouka_sun_v2_partial", Float.class);
    // 控制器水平朝向（2D 索引 0..3），决定显示哪一组指示条与导线方向
    static final DataTicket<Integer> FACING_K = DataTicket.create("ouka_sun_v2_facing_k", Integer.class);
    /**
     * Smoothed brightness. adjustRenderPose treats values above 1e-3 as lit, and submit draws
     * nothing custom below 1e-3.
     */
    static final DataTicket<Double> GLOW = DataTicket.create("ouka_sun_v2_glow", Double.class);

    public SunV2ControllerRenderer(BlockEntityRendererProvider.Context context) {
        super(context, new SunV2CoreModel());
        // 自发光贴图层
        withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SunV2ControllerBlockEntity controller, Void related,
                                          BlockEntityRenderState state, float partialTick) {
        super.captureDefaultRenderState(controller, related, state, partialTick);
        state.addGeckolibData(SLOT, controller.renderSlot());
        state.addGeckolibData(LIT, controller.lit());
        state.addGeckolibData(RATIO, controller.renderRatio());
        // Stores the facing as its horizontal 2D index (vanilla order: south 0, west 1, north 2,
        // east 3). This index selects rows of NORMALS and TANGENTS and picks the con0..con3 bone
        // group.
        state.addGeckolibData(FACING_K, controller.getBlockState().getValue(SunV2ControllerBlock.FACING).get2DDataValue());
        // Without a level, time falls back to 0, so the fade and pulse still receive a defined
        // value.
        state.addGeckolibData(GAME_TICK, controller.getLevel() == null ? 0L : controller.getLevel().getGameTime());
        state.addGeckolibData(PARTIAL, partialTick);
        // 亮度缓升降：按方块坐标记录，逐帧向目标值趋近
        long gt = controller.getLevel() == null ? 0L : controller.getLevel().getGameTime();
        // 目标亮度：点亮时 0.9 → 1.0（随输出比例），熄灭时 0
        double targetBloom = controller.lit() ? 0.9 + 0.1 * controller.renderRatio() / 1000.0 : 0.0;
        // The fade is keyed by block position, so each controller keeps its own brightness between
        // frames, and time is passed as fractional ticks. For example, lit at ratio 500 gives a
        // target of 0.9 + 0.1 * 500 / 1000 = 0.95, and going dark moves the target to 0.
        double glow = SunFadeTable.step(
                state.blockPos.asLong(), targetBloom, (double) gt + partialTick);
        state.addGeckolibData(GLOW, glow);
    }

    @Override
    public void adjustRenderPose(RenderPassInfo<BlockEntityRenderState> info) {
        super.adjustRenderPose(info);
        // slot 当前不参与骨骼显隐
        @SuppressWarnings("unused") int slot = info.getOrDefaultGeckolibData(SLOT, -1);
        // Lit here comes from the smoothed glow, not the LIT ticket. Green lamps therefore follow
        // the fade and only show once glow rises above 1e-3.
        boolean lit = info.getOrDefaultGeckolibData(GLOW, 0.0) > 1e-3;
        // 点亮核心骨骼一律隐藏
        info.addBoneUpdater((p, b) -> b.ifPresent("core_n_lit", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_s_lit", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_w_lit", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_e_lit", bone -> bone.skipRender(true)));
        int faceK = info.getOrDefaultGeckolibData(FACING_K, 0);
        int r = info.getOrDefaultGeckolibData(RATIO, 0);
        // Integer division, capped at 7. Ratio 500 gives 500 * 8 / 1000 = 4, showing bar0..bar3.
        // Ratio 124 gives 0, so no bars show. Ratio 1000 gives 8, capped to 7, showing bar0..bar6.
        int steps = Math.min(7, r * 8 / 1000);
        // 输出比例达到 500‰ 时亮黄灯
        boolean lampYellow = r >= 500;
        // 只有朝向 faceK 那一组可见：索引小于 steps 的 bar、绿灯（亮度未熄）、黄灯；其余各组全部隐藏
        if (faceK != 0 || 0 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar0", bone -> bone.skipRender(true)));
        if (faceK != 0 || 1 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar1", bone -> bone.skipRender(true)));
        if (faceK != 0 || 2 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar2", bone -> bone.skipRender(true)));
        if (faceK != 0 || 3 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar3", bone -> bone.skipRender(true)));
        if (faceK != 0 || 4 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar4", bone -> bone.skipRender(true)));
        if (faceK != 0 || 5 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar5", bone -> bone.skipRender(true)));
        if (faceK != 0 || 6 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar6", bone -> bone.skipRender(true)));
        if (faceK != 0 || 7 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con0_bar7", bone -> bone.skipRender(true)));
        if (faceK != 0 || !lit) info.addBoneUpdater((p, b) -> b.ifPresent("con0_lampg", bone -> bone.skipRender(true)));
        if (faceK != 0 || !lampYellow) info.addBoneUpdater((p, b) -> b.ifPresent("con0_lampy", bone -> bone.skipRender(true)));
        if (faceK != 1 || 0 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar0", bone -> bone.skipRender(true)));
        if (faceK != 1 || 1 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar1", bone -> bone.skipRender(true)));
        if (faceK != 1 || 2 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar2", bone -> bone.skipRender(true)));
        if (faceK != 1 || 3 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar3", bone -> bone.skipRender(true)));
        if (faceK != 1 || 4 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar4", bone -> bone.skipRender(true)));
        if (faceK != 1 || 5 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar5", bone -> bone.skipRender(true)));
        if (faceK != 1 || 6 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar6", bone -> bone.skipRender(true)));
        if (faceK != 1 || 7 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con1_bar7", bone -> bone.skipRender(true)));
        if (faceK != 1 || !lit) info.addBoneUpdater((p, b) -> b.ifPresent("con1_lampg", bone -> bone.skipRender(true)));
        if (faceK != 1 || !lampYellow) info.addBoneUpdater((p, b) -> b.ifPresent("con1_lampy", bone -> bone.skipRender(true)));
        if (faceK != 2 || 0 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar0", bone -> bone.skipRender(true)));
        if (faceK != 2 || 1 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar1", bone -> bone.skipRender(true)));
        if (faceK != 2 || 2 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar2", bone -> bone.skipRender(true)));
        if (faceK != 2 || 3 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar3", bone -> bone.skipRender(true)));
        if (faceK != 2 || 4 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar4", bone -> bone.skipRender(true)));
        if (faceK != 2 || 5 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar5", bone -> bone.skipRender(true)));
        if (faceK != 2 || 6 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar6", bone -> bone.skipRender(true)));
        if (faceK != 2 || 7 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con2_bar7", bone -> bone.skipRender(true)));
        if (faceK != 2 || !lit) info.addBoneUpdater((p, b) -> b.ifPresent("con2_lampg", bone -> bone.skipRender(true)));
        if (faceK != 2 || !lampYellow) info.addBoneUpdater((p, b) -> b.ifPresent("con2_lampy", bone -> bone.skipRender(true)));
        if (faceK != 3 || 0 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar0", bone -> bone.skipRender(true)));
        if (faceK != 3 || 1 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar1", bone -> bone.skipRender(true)));
        if (faceK != 3 || 2 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar2", bone -> bone.skipRender(true)));
        if (faceK != 3 || 3 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar3", bone -> bone.skipRender(true)));
        if (faceK != 3 || 4 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar4", bone -> bone.skipRender(true)));
        if (faceK != 3 || 5 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar5", bone -> bone.skipRender(true)));
        if (faceK != 3 || 6 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar6", bone -> bone.skipRender(true)));
        if (faceK != 3 || 7 >= steps) info.addBoneUpdater((p, b) -> b.ifPresent("con3_bar7", bone -> bone.skipRender(true)));
        if (faceK != 3 || !lit) info.addBoneUpdater((p, b) -> b.ifPresent("con3_lampg", bone -> bone.skipRender(true)));
        if (faceK != 3 || !lampYellow) info.addBoneUpdater((p, b) -> b.ifPresent("con3_lampy", bone -> bone.skipRender(true)));
        // 暗核心骨骼一律隐藏
        info.addBoneUpdater((p, b) -> b.ifPresent("core_n_dark", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_s_dark", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_w_dark", bone -> bone.skipRender(true)));
        info.addBoneUpdater((p, b) -> b.ifPresent("core_e_dark", bone -> bone.skipRender(true)));
    }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack poseStack,
                       SubmitNodeCollector entityBufferSource,
                       CameraRenderState cameraState) {
        // The GeckoLib model is submitted first. Everything below adds bands and the sphere on
        // top, and each early return leaves just the model.
        super.submit(state, poseStack, entityBufferSource, cameraState);
        Integer slot = state.getGeckolibData(SLOT);
        // Besides marking "no sun", this check guards the CENTRES lookup further down.
        if (slot == null || slot < 0) return;
        // 亮度过低（已熄灭或淡出完毕）时不绘制
        Double gRaw = state.getGeckolibData(GLOW);
        // The camera position is needed both for the conduit distance test and for the eye offset
        // passed to SunVisual.
        if (gRaw == null || cameraState.pos == null) return;
        Long tickRaw = state.getGeckolibData(GAME_TICK);
        Float partialRaw = state.getGeckolibData(PARTIAL);
        if (gRaw < 1e-3) return;
        // Missing time tickets fall back to zero, so the pulse, spin and phase still get a defined
        // time.
        long gt = tickRaw == null ? 0L : tickRaw;
        float pt = partialRaw == null ? 0f : partialRaw;
        // 导线光带只在 96 格内绘制
        double dist2 = Math.pow(cameraState.pos.x - state.blockPos.getX(), 2.0)
                + Math.pow(cameraState.pos.y - state.blockPos.getY(), 2.0)
                + Math.pow(cameraState.pos.z - state.blockPos.getZ(), 2.0);
        // 9216 is 96 squared, so the test needs no square root. Distance is measured from the
        // block's minimum corner, not its centre.
        if (dist2 <= 9216.0) {
            Integer faceRaw = state.getGeckolibData(FACING_K);
            int faceK = faceRaw == null ? 0 : faceRaw;
            Integer ratioRaw = state.getGeckolibData(RATIO);
            double out = (ratioRaw == null ? 0 : ratioRaw) / 1000.0;
            // 脉动周期随输出比例缩短（400 → 100 tick）
            double period = 400.0 - 300.0 * out;
            // The pulse swings between 0.2 and 1.0. At ratio 500, out is 0.5, the period is 400 -
            // 150 = 250 ticks, and with glow 0.95 the peak alpha is min(1, 4 * 0.5 * 0.95 * 1.0) =
            // 1.
            double pulse = 0.6 + 0.4 * Math.sin(2.0 * Math.PI * ((gt + pt) / period));
            double alpha = Math.min(1.0, 4.0 * out * gRaw * pulse);
            // At ratio 100, glow 0.91 and the pulse at its 0.6 low, alpha = 4 * 0.1 * 0.91 * 0.6 ≈
            // 0.218, giving ca = 56. Ratio 0 gives ca 0, so no band is drawn.
            int ca = Math.clamp((int) Math.round(alpha * 255.0), 0, 255);
            if (ca > 0) {
                double[] n = NORMALS[faceK];
                double[] t = TANGENTS[faceK];
                // Alpha goes in the top byte over the fixed RGB 0x78E6D2.
                int argb = ca << 24 | 0x78E6D2;
                for (double side : CONDUIT_ROWS) {
                    // Each band starts 0.51 from the block centre against the NORMALS row and runs
                    // 8 blocks along the TANGENTS row, with (0, 0.09, 0) as its second vector. For
                    // faceK 0 the start is (0.5, 0.5 + side, 1.01), running toward +x. The two
                    // CONDUIT_ROWS place bands at y -9.0 and 0.0.
                    SunVisual.conduit(poseStack, entityBufferSource,
                            0.5 - 0.51 * n[0], 0.5 + side, 0.5 - 0.51 * n[2],
                            t[0] * 8.0, 0.0, t[2] * 8.0, 0.0, 0.09, 0.0,
                            argb);
                }
            }
        }
        // The sphere is drawn whenever the glow checks pass, regardless of the 96-block band
        // limit. ex, ey and ez are the camera position relative to the block origin.
        double[] c = CENTRES[slot];
        double ex = cameraState.pos.x - state.blockPos.getX();
        double ey = cameraState.pos.y - state.blockPos.getY();
        double ez = cameraState.pos.z - state.blockPos.getZ();
        // Spin and photosphere phase come from SunMotion using the same tick and partial tick as
        // the conduit pulse.
        double rot = SunMotion.spinRadians(gt, pt);
        SunVisual.submit(poseStack, entityBufferSource, c[0], c[1], c[2], ex, ey, ez,
                SUN_RADIUS, gRaw, true, rot, SunMotion.photosphereFramePhase(gt, pt),
                gt + (double) pt);
    }

    /**
     * Sphere radius passed to SunVisual.submit. Around a centre 5 below and 7 blocks out, the
     * sphere stays well clear of the controller block itself.
     */
    public static final float SUN_RADIUS = 3.6F;

    /** 各槽位的日球中心（相对控制器方块）。 */
    private static final double[][] CENTRES = {
            {0.5, -5.0, 7.5},
            {0.5, -5.0, -7.5},
            {7.5, -5.0, 0.5},
            {-7.5, -5.0, 0.5},
    };

    /** 各朝向的面法线，导线起点沿其反向偏移 0.51。 */
    private static final double[][] NORMALS = {
            {0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0},
    };

    /** 各朝向的横向方向，导线沿此方向延伸 8 格。 */
    private static final double[][] TANGENTS = {
            {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 0, -1},
    };

    /** 导线的竖直偏移，每个值绘制一条。 */
    private static final double[] CONDUIT_ROWS = {-9.5, -0.5};

    /**
     * Returns true so drawing does not depend on the block's own bounds being on screen. The
     * sphere centre sits about 9 blocks from the block origin, and bands reach 8 blocks sideways
     * and 9 down.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
