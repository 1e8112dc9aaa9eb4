package com.ralvivio.v1.client.renderer;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoBlockRenderer;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralvivio.v1.client.model.SmesBatteryModel;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.industry.smes.SmesBatteryBlockEntity;
import com.ralvivio.v1.industry.smes.SmesTier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * SMES renderer: the geo model plus, on each horizontal side, a tier-tinted glass pane and a holo
 * panel whose alpha follows the fill. Percent and status text is drawn on every side that faces
 * the camera.
 */
public class SmesBatteryRenderer extends GeoBlockRenderer<SmesBatteryBlockEntity, BlockEntityRenderState> {

    /** Text draw distance (squared-checked against the camera). */
    public static final double TEXT_DISTANCE = 12.0;

    /** Mode: 0 idle, 1 positive flow, 2 negative flow, 3 offline — picks the holo/text colour and strip. */
    public record Display(int permille, int flow, boolean online, SmesTier tier) {
        /**
         * Offline wins over any flow, so a stored flow value is ignored while offline; a positive
         * flow is mode 1, a negative flow mode 2, zero flow mode 0.
         */
        public int mode() {
            return !online ? 3 : flow > 0 ? 1 : flow < 0 ? 2 : 0;
        }
    }
    /** Mode accent colours, RGB. */
    public static final int[] MODE_RGB = {0x6FE8FF, 0x5CFFD8, 0xFFB347, 0xFF4D5E};
    /**
     * Carries the captured Display from the capture step to submit; submit draws nothing extra
     * when it is absent.
     */
    public static final DataTicket<Display> DISPLAY =
            DataTicket.create("ouka_smes_display", Display.class);

    private final Font font;

    public SmesBatteryRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new SmesBatteryModel());
        this.font = ctx.font();
        this.withRenderLayer(AutoGlowingGeoLayer::new);
    }

    @Override
    public void captureDefaultRenderState(SmesBatteryBlockEntity be, Void ud, BlockEntityRenderState s, float pt) {
        super.captureDefaultRenderState(be, ud, s, pt);
        s.addGeckolibData(SmesBatteryModel.TIER, be.tier());
        s.addGeckolibData(DISPLAY,
                new Display(be.permille(), be.flowStrength(), be.online(), be.tier()));
    }

    @Override
    public void submit(BlockEntityRenderState s, PoseStack poseStack, SubmitNodeCollector bufferSource,
                       CameraRenderState ci) {
        super.submit(s, poseStack, bufferSource, ci);
        Display d = s.getGeckolibData(DISPLAY);
        if (d == null) return;
        final int mode = d.mode();
        // Permille to a 0..1 fraction, e.g. 734 gives 0.734; values outside 0..1000 are clamped
        // only where the alpha byte is built.
        final float fill = d.permille() / 1000f;

        // Tier-tinted glass pane on each side, set slightly into the casing.
        bufferSource.submitCustomGeometry(poseStack, OukaRenderTypes.SMES_GLASS, (pose, vc) -> {
            int glass = CircleQuads.argb(d.tier().accentRgb(), 0.16f);
            for (Direction h : Direction.Plane.HORIZONTAL) {
                faceQuad(pose, vc, h, -GLASS_INSET, -0.375f, 0.375f, 0.125f, 0.875f, 0f, glass);
            }
        });

        // Holo panel just in front of each side; the alpha byte is the fill and the U offset
        // selects the mode's strip.
        bufferSource.submitCustomGeometry(poseStack, OukaRenderTypes.SMES_HOLO, (pose, vc) -> {
            // The clamp keeps the alpha within one byte so it cannot spill into the RGB bits, e.g.
            // fill 0.734 gives round(187.17) = 187.
            int a = Math.clamp(Math.round(fill * 255f), 0, 255);
            // MODE_RGB entries have a zero top byte, so OR-ing in the shifted alpha gives a full
            // ARGB value.
            int argb = (a << 24) | MODE_RGB[mode];
            for (Direction h : Direction.Plane.HORIZONTAL) {
                // A U offset of 2 per mode moves each mode to its own strip, e.g. mode 2 spans U
                // 4..5.
                faceQuad(pose, vc, h, HOLO_LIFT, -0.3125f, 0.3125f, 0.1875f, 0.84375f,
                        2f * mode, argb);
            }
        });

        // ===== Percent + status text on each side that faces the camera, within TEXT_DISTANCE =====
        if (ci.pos != null && !(ci.pos.distanceToSqr(s.blockPos.getX() + 0.5,
                s.blockPos.getY() + 0.5, s.blockPos.getZ() + 0.5) > TEXT_DISTANCE * TEXT_DISTANCE)) {
            // Integer division drops the tenths, e.g. 999 permille shows as 99%, and only 1000
            // shows 100%.
            FormattedCharSequence percent = Component.literal((d.permille() / 10) + "%").getVisualOrderText();
            Component st = d.online()
                    ? Component.literal(mode == 1 ? "▲" : mode == 2 ? "▼" : "■")
                    : Component.translatable("ouka.smes.holo.offline");
            FormattedCharSequence status = st.getVisualOrderText();
            // This forces full opacity on the mode colour so the text does not take the holo's
            // fill alpha.
            int txtC = 0xFF000000 | MODE_RGB[mode];
            int outC = outlineOf(MODE_RGB[mode]);
            for (Direction h : Direction.Plane.HORIZONTAL) {
                if (!facesViewer(s.blockPos, h, ci.pos)) continue;
                poseStack.pushPose();
                poseStack.translate(0.5f, 0f, 0.5f);
                // The rotation turns local +Z toward side h, so each pass of the loop draws on its
                // own face.
                poseStack.rotateDegrees(Axis.YP, -h.toYRot());
                poseStack.translate(0f, 0f, 0.55f);
                drawText(poseStack, bufferSource, percent, GLASS_INSET, PERCENT_Y, 0.017857144f, txtC, outC);
                // Offline text uses a smaller scale than the arrow glyphs, presumably so the
                // longer translated word fits the panel.
                drawText(poseStack, bufferSource, status, GLASS_INSET, STATUS_Y,
                        d.online() ? 0.015625f : 0.009090909f, txtC, outC);
                poseStack.popPose();
            }
            // Nothing follows the text block, so this return has no effect on what is drawn.
            return;
        }
    }

    /** True if the given side's outward normal points at the camera closely enough for its text to show. */
    static boolean facesViewer(BlockPos pos, Direction face, Vec3 cam) {
        // Measures from the centre of the side face, not from the block centre, so a camera level
        // with that face gets a true angle.
        double lx = cam.x - (pos.getX() + 0.5 + face.getStepX() * 0.5);
        double ly = cam.y - (pos.getY() + 0.5);
        double lz = cam.z - (pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        double dist = Math.sqrt(lx * lx + ly * ly + lz * lz);
        // A camera at the face centre has no direction; it counts as facing so the text still
        // draws.
        if (dist < 1.0e-6) return true;
        // Only the horizontal part of the offset enters the dot product, but dist includes Y, so
        // looking from steeply above or below lowers the cosine and hides the text.
        return (lx * face.getStepX() + lz * face.getStepZ()) / dist >= TEXT_MIN_FACING;
    }

    static int outlineOf(int rgb) {
        // Each channel is divided by 5 to give a dark outline of the same hue, e.g. 0x6FE8FF gives
        // 0x162E33.
        return 0xFF000000 | ((((rgb >> 16) & 0xFF) / 5) << 16) | ((((rgb >> 8) & 0xFF) / 5) << 8) | ((rgb & 0xFF) / 5);
    }

    private void drawText(PoseStack ps, SubmitNodeCollector bs, FormattedCharSequence seq,
                          float x, float y, float scale, int fill, int outline) {
        ps.pushPose();
        ps.translate(x, y, 0f);
        // Y is negated because font glyphs grow downward while the pose's +Y points up.
        ps.scale(scale, -scale, scale);
        float w = font.width(seq);
        // Shifting by half the width and half the line height centres the text on (x, y).
        bs.submitText(ps, -w / 2f, -font.lineHeight / 2f, seq, false,
                Font.DisplayMode.POLYGON_OFFSET, 15728880, fill, 0, outline);
        ps.popPose();
    }

    /** One horizontal face quad (4 verts) in the cell's local space. {@code lift} is in block units
     *  pushed outward from the face; {@code lateral0/1} span along the face; {@code y0/y1} span
     *  vertically; {@code u} offsets the U coordinate. */
    static void faceQuad(PoseStack.Pose p, VertexConsumer vc, Direction h, float lift,
                         float lateral0, float lateral1, float y0, float y1, float u, int argb) {
        float nx = h.getStepX(), nz = h.getStepZ();
        // For north (0,-1) this gives the lateral axis (-1,0); the sign keeps the winding of the
        // four vertices the same on every side.
        float lx = nz, lz = -nx; // lateral axis (cross of +Y and the face normal)
        float dist = 0.5f + lift; // half-block to the face plane, plus the outward lift
        float cx = 0.5f + nx * dist, cz = 0.5f + nz * dist; // face-plane centre
        vc.addVertex(p, cx + lx * lateral0, y0, cz + lz * lateral0).setUv(u, 0f).setColor(argb);
        vc.addVertex(p, cx + lx * lateral1, y0, cz + lz * lateral1).setUv(1f + u, 0f).setColor(argb);
        vc.addVertex(p, cx + lx * lateral1, y1, cz + lz * lateral1).setUv(1f + u, 1f).setColor(argb);
        vc.addVertex(p, cx + lx * lateral0, y1, cz + lz * lateral0).setUv(u, 1f).setColor(argb);
    }

    public static final int VIEW_DISTANCE = 64;

    /** How far the holo panel sits in front of each side face. */
    public static final float HOLO_LIFT = 0.0375f;
    /** How far the glass pane sits inside each side face; also the text's horizontal offset. */
    public static final float GLASS_INSET = 0.09375f;

    /** Vertical positions of the percent and status text. */
    public static final float PERCENT_Y = 0.73125f, STATUS_Y = 0.3125f;
    /** Minimum cosine between a side's normal and the direction to the camera for its text to draw. */
    public static final double TEXT_MIN_FACING = 0.34;

    @Override
    public int getViewDistance() {
        return VIEW_DISTANCE;
    }
}
