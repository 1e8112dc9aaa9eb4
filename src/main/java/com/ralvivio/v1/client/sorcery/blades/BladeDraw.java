/*
 * Each frame, submit caches the camera position, game time, partial tick, blast radius and the
 * reduced-flash option in static fields, then hands emit to the node collector as custom geometry
 * for the lightning render type. emit reads those fields and walks the BladePools arrays. Flying
 * blades are moved forward by their speed times the partial tick. Planted blades are pushed out
 * along their surface normal and point back into it with a pulsing alpha. Flashes become three
 * expanding rings, and gates are drawn last by GateDraw. Every face is emitted in both windings.
 */
package com.ralvivio.v1.client.sorcery.blades;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.client.sorcery.SorceryClientData;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

/**
 * Renders flying and planted blades, impact flashes and gates with
 * {@link RenderTypes#lightning()}. All geometry is world-space with the
 * camera subtracted.
 */
final class BladeDraw {
    /** Beyond this distance a flying blade is drawn as two crossed strips. */
    static final double LOD_DISTANCE = 24.0;
    /**
     * Fraction of BladeShapes.LENGTH that a planted blade's tip sinks past its plant point; see
     * the offset computed in emit.
     */
    static final double PLANT_EMBED = 0.3;
    /**
     * Each flash ring is built from 16 quads, one per 22.5-degree step.
     */
    static final int RING_SEGMENTS = 16;
    /**
     * Half the width of a far strip, so each strip is 0.1 wide.
     */
    static final double FAR_HALF_WIDTH = 0.05;

    /** Per-class model extents along the blade axis. */
    private static final double[] TIP = new double[8];
    private static final double[] TAIL = new double[8];

    static {
        // Class indices 0..7 match the cls & 7 masking in BladePools. Odd entries of each quad
        // array are the along-axis coordinates. Both extents start at 0, so TIP is at least 0 and
        // TAIL at most 0, which keeps the blade origin inside its span.
        for (int cls = 0; cls < 8; cls++) {
            float[] quads = BladeShapes.QUADS[cls];
            double tip = 0, tail = 0;
            for (int k = 1; k < quads.length; k += 2) {
                tip = Math.max(tip, quads[k]);
                tail = Math.min(tail, quads[k]);
            }
            TIP[cls] = tip;
            TAIL[cls] = tail;
        }
    }

    /** Debug knob: bit 0 hides everything, bit 1 hides planted blades. */
    static int control;

    /**
     * Set by submit and read by emit. Subtracting the camera from every world position keeps the
     * float-cast vertex coordinates small.
     */
    private static double camX, camY, camZ;
    private static long now;
    private static float partial;
    private static float flashRadius;
    /**
     * True when the hideLightningFlash option is on; it halves flash alpha and stops planted
     * pulsing.
     */
    private static boolean steady;

    private BladeDraw() {}

    static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || context.levelState().cameraRenderState == null) return;
        if ((control & 1) != 0) return;
        // Skips submitting geometry when every pool is empty.
        if (BladePools.flyCount + BladePools.plantCount
                + BladePools.gateTotal + BladePools.flashCount == 0) return;
        Vec3 camera = context.levelState().cameraRenderState.pos;
        camX = camera.x;
        camY = camera.y;
        camZ = camera.z;
        now = level.getGameTime();
        partial = context.levelState().worldPartialTicks;
        flashRadius = SorceryClientData.current().rain().blastRadius();
        steady = minecraft.options.hideLightningFlash().get();
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(),
                RenderTypes.lightning(), BladeDraw::emit);
    }

    private static void emit(PoseStack.Pose pose, VertexConsumer consumer) {
        for (int i = 0; i < BladePools.flyCount; i++) {
            int m = i * 3;
            double ax = BladePools.FLY_DIR[m], ay = BladePools.FLY_DIR[m + 1],
                    az = BladePools.FLY_DIR[m + 2];
            // BladePools.tick moves a blade dir times speed per tick, so adding speed times
            // partial extends that between ticks. For example, speed 2 and partial 0.5 draw it 1
            // block ahead of its stored position.
            double lead = BladePools.FLY_SPEED[i] * partial;
            double ox = BladePools.FLY_POS[m] + ax * lead - camX;
            double oy = BladePools.FLY_POS[m + 1] + ay * lead - camY;
            double oz = BladePools.FLY_POS[m + 2] + az * lead - camZ;
            int cls = BladePools.FLY_CLASS[i];
            // Compares squared distance with 576 to avoid a square root.
            if (ox * ox + oy * oy + oz * oz > LOD_DISTANCE * LOD_DISTANCE) {
                farBlade(pose, consumer, ox, oy, oz, ax, ay, az, cls);
            } else {
                blade(pose, consumer, ox, oy, oz, ax, ay, az, cls, 0xFF);
            }
        }
        if ((control & 2) == 0) for (int i = 0; i < BladePools.plantCount; i++) {
            int m = i * 3;
            double nx = BladePools.PLANT_NORMAL[m], ny = BladePools.PLANT_NORMAL[m + 1],
                    nz = BladePools.PLANT_NORMAL[m + 2];
            int cls = BladePools.PLANT_CLASS[i];
            // The blade is drawn along minus the normal, so its tip lands at pos minus normal
            // times 0.3 LENGTH. With LENGTH 1, the tip sits 0.3 past the plant point into the
            // surface.
            double out = TIP[cls] - PLANT_EMBED * BladeShapes.LENGTH[cls];
            double ox = BladePools.PLANT_POS[m] + nx * out - camX;
            double oy = BladePools.PLANT_POS[m + 1] + ny * out - camY;
            double oz = BladePools.PLANT_POS[m + 2] + nz * out - camZ;
            blade(pose, consumer, ox, oy, oz, -nx, -ny, -nz, cls,
                    BladePools.plantAlpha(BladePools.PLANT_BORN[i], BladePools.PLANT_DUE[i],
                            now, partial, steady));
        }
        for (int f = 0; f < BladePools.flashCount; f++) {
            // Fraction of the flash's life elapsed. For example, 3 ticks plus partial 0.5 over 6
            // ticks gives about 0.583.
            double t = (now - BladePools.FLASH_BORN[f] + partial)
                    / (float) BladePools.FLASH_TICKS;
            // Frames between ticks can still see a flash that is not yet born or already over;
            // those are skipped here because tick only removes it at the next tick.
            if (t < 0 || t >= 1) continue;
            // The radius grows linearly to the blast radius, with a floor of 0.25. With a radius
            // of 4 and t 0.583 it is about 2.33.
            double radius = Math.max(0.25, flashRadius * t);
            // Fades linearly to 0. At t 0.583, alpha is 106, or 53 when steady.
            int alpha = (int) ((steady ? 127.0 : 255.0) * (1.0 - t));
            int colour = (alpha << 24) | 0xFFFFFF;
            double cx = BladePools.FLASH_POS[f * 3] - camX;
            double cy = BladePools.FLASH_POS[f * 3 + 1] - camY;
            double cz = BladePools.FLASH_POS[f * 3 + 2] - camZ;
            // Ring half-thickness shrinks from 0.15 at birth to 0.05.
            double half = 0.05 + 0.10 * (1.0 - t);
            // The three rings lie in the XY, XZ and YZ planes, giving a sphere-like burst.
            ring(pose, consumer, cx, cy, cz, 1, 0, 0, 0, 0, 1, radius, half, colour);
            ring(pose, consumer, cx, cy, cz, 1, 0, 0, 0, 1, 0, radius, half, colour);
            ring(pose, consumer, cx, cy, cz, 0, 1, 0, 0, 0, 1, radius, half, colour);
        }
        GateDraw.emit(pose, consumer, camX, camY, camZ, now, partial);
    }

    /**
     * Full-detail blade: the model's quads laid out along the axis on two
     * crossed planes, each quad in both windings.
     */
    private static void blade(PoseStack.Pose pose, VertexConsumer consumer,
                              double ox, double oy, double oz,
                              double ax, double ay, double az, int cls, int alpha) {
        // Side vector is the axis crossed with world Y, giving (-az, 0, ax). Near vertical that
        // cross product shrinks towards zero, so the axis is crossed with X instead, giving (0,
        // az, -ay).
        double sx, sy, sz;
        if (Math.abs(ay) < 0.9) {
            sx = -az; sy = 0; sz = ax;
        } else {
            sx = 0; sy = az; sz = -ay;
        }
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A zero axis leaves no side vector, so nothing is drawn.
        if (sl <= 1.0e-9) return;
        sx /= sl; sy /= sl; sz /= sl;
        // Second plane direction is the axis crossed with the side. It is perpendicular to both
        // and has unit length when the axis is unit length.
        double tx = ay * sz - az * sy, ty = az * sx - ax * sz, tz = ax * sy - ay * sx;
        float[] quads = BladeShapes.QUADS[cls];
        byte[] shades = BladeShapes.SHADES[cls];
        for (int plane = 0; plane < 2; plane++) {
            double px = plane == 0 ? sx : tx, py = plane == 0 ? sy : ty,
                    pz = plane == 0 ? sz : tz;
            // Each quad takes 8 floats (x, y for 4 corners) and one shade byte, so the shade count
            // sets the quad count.
            for (int q = 0; q < shades.length; q++) {
                // The low two bits of the shade pick the palette entry, and the palette's own
                // alpha is replaced by the given alpha.
                int colour = (alpha << 24) | (BladeShapes.PALETTE[shades[q] & 3] & 0xFFFFFF);
                int at = q * 8;
                for (int v = 0; v < 4; v++) {
                    // Model x runs across the current plane and model y along the blade axis.
                    double x = quads[at + v * 2], y = quads[at + v * 2 + 1];
                    vertex(pose, consumer, ox + ax * y + px * x, oy + ay * y + py * x,
                            oz + az * y + pz * x, colour);
                }
                // The same corners in reverse order form the back face.
                for (int v = 3; v >= 0; v--) {
                    double x = quads[at + v * 2], y = quads[at + v * 2 + 1];
                    vertex(pose, consumer, ox + ax * y + px * x, oy + ay * y + py * x,
                            oz + az * y + pz * x, colour);
                }
            }
        }
    }

    /** One crossed pair of flat strips for past {@link #LOD_DISTANCE}. */
    private static void farBlade(PoseStack.Pose pose, VertexConsumer consumer,
                                 double ox, double oy, double oz,
                                 double ax, double ay, double az, int cls) {
        double sx, sy, sz;
        if (Math.abs(ay) < 0.9) {
            sx = -az; sy = 0; sz = ax;
        } else {
            sx = 0; sy = az; sz = -ay;
        }
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (sl <= 1.0e-9) return;
        // Scales the side vector straight to FAR_HALF_WIDTH instead of to unit length.
        sx *= FAR_HALF_WIDTH / sl; sy *= FAR_HALF_WIDTH / sl; sz *= FAR_HALF_WIDTH / sl;
        // Because the side vector already has length FAR_HALF_WIDTH, this cross product has that
        // length too when the axis is unit length.
        double tx = ay * sz - az * sy, ty = az * sx - ax * sz, tz = ax * sy - ay * sx;
        // The strip spans the class's model extent, from tail to tip.
        double x0 = ox + ax * TAIL[cls], y0 = oy + ay * TAIL[cls], z0 = oz + az * TAIL[cls];
        double x1 = ox + ax * TIP[cls], y1 = oy + ay * TIP[cls], z1 = oz + az * TIP[cls];
        // Opaque colours, with the body shade at the tail and the edge shade at the tip, blended
        // along the strip.
        int body = 0xFF000000 | (BladeShapes.PALETTE[1] & 0xFFFFFF);
        int edge = 0xFF000000 | (BladeShapes.PALETTE[0] & 0xFFFFFF);
        strip(pose, consumer, x0, y0, z0, x1, y1, z1, sx, sy, sz, body, edge);
        strip(pose, consumer, x0, y0, z0, x1, y1, z1, tx, ty, tz, body, edge);
    }

    private static void strip(PoseStack.Pose pose, VertexConsumer consumer,
                              double x0, double y0, double z0, double x1, double y1, double z1,
                              double wx, double wy, double wz, int from, int to) {
        // Four corners, then the same four reversed for the back face.
        vertex(pose, consumer, x0 - wx, y0 - wy, z0 - wz, from);
        vertex(pose, consumer, x1 - wx, y1 - wy, z1 - wz, to);
        vertex(pose, consumer, x1 + wx, y1 + wy, z1 + wz, to);
        vertex(pose, consumer, x0 + wx, y0 + wy, z0 + wz, from);
        vertex(pose, consumer, x0 + wx, y0 + wy, z0 + wz, from);
        vertex(pose, consumer, x1 + wx, y1 + wy, z1 + wz, to);
        vertex(pose, consumer, x1 - wx, y1 - wy, z1 - wz, to);
        vertex(pose, consumer, x0 - wx, y0 - wy, z0 - wz, from);
    }

    /** Thick ring in the plane spanned by {@code (ux,uy,uz)} and {@code (vx,vy,vz)}. */
    static void ring(PoseStack.Pose pose, VertexConsumer consumer,
                     double cx, double cy, double cz,
                     double ux, double uy, double uz, double vx, double vy, double vz,
                     double radius, double half, int colour) {
        // Inner is clamped at 0, so a thin ring becomes a disc. For example, radius 0.25 and half
        // 0.15 give an inner of 0.10 and an outer of 0.40.
        double inner = Math.max(0, radius - half), outer = radius + half;
        // Starts at angle 0 and carries each step's cosine and sine forward, so each step computes
        // only one new angle.
        double c0 = 1, s0 = 0;
        // Running k up to 16 inclusive ends at exactly 2π, closing the ring.
        for (int k = 1; k <= RING_SEGMENTS; k++) {
            double angle = 2.0 * Math.PI * k / RING_SEGMENTS;
            double c1 = Math.cos(angle), s1 = Math.sin(angle);
            double ax0 = ux * c0 + vx * s0, ay0 = uy * c0 + vy * s0, az0 = uz * c0 + vz * s0;
            double ax1 = ux * c1 + vx * s1, ay1 = uy * c1 + vy * s1, az1 = uz * c1 + vz * s1;
            quad(pose, consumer,
                    cx + ax0 * inner, cy + ay0 * inner, cz + az0 * inner,
                    cx + ax0 * outer, cy + ay0 * outer, cz + az0 * outer,
                    cx + ax1 * outer, cy + ay1 * outer, cz + az1 * outer,
                    cx + ax1 * inner, cy + ay1 * inner, cz + az1 * inner, colour);
            c0 = c1;
            s0 = s1;
        }
    }

    /** Emits the quad in both windings so it shows from either side. */
    static void quad(PoseStack.Pose pose, VertexConsumer consumer,
                     double x0, double y0, double z0, double x1, double y1, double z1,
                     double x2, double y2, double z2, double x3, double y3, double z3,
                     int colour) {
        vertex(pose, consumer, x0, y0, z0, colour);
        vertex(pose, consumer, x1, y1, z1, colour);
        vertex(pose, consumer, x2, y2, z2, colour);
        vertex(pose, consumer, x3, y3, z3, colour);
        vertex(pose, consumer, x3, y3, z3, colour);
        vertex(pose, consumer, x2, y2, z2, colour);
        vertex(pose, consumer, x1, y1, z1, colour);
        vertex(pose, consumer, x0, y0, z0, colour);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer,
                               double x, double y, double z, int argb) {
        // No texture coordinates, a fixed upward normal and full-bright light 0xF000F0, so blades
        // ignore world lighting.
        consumer.addVertex(pose, (float) x, (float) y, (float) z)
                .setColor(argb)
                .setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0, 1, 0);
    }
}
