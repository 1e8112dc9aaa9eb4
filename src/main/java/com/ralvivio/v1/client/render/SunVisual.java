package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * Emits the Sun's billboards: the cross-faded photosphere disc, the streamer layers and the conduit
 * line, all submitted as custom geometry from a round-robin pool of emitters.
 *
 * <p>All geometry is computed from plain doubles supplied by the caller, so no Minecraft {@code Vec3}
 * value types are involved.</p>
 */
public final class SunVisual {

    /** Beyond this distance from the eye only the photosphere disc is drawn. */
    public static final double CORONA_NEAR = 48.0;

    /** Gain applied to the photosphere disc's alpha. */
    public static final float DISC_GAIN = 1.0f;

    /** Reference colour temperature in kelvin; tints are taken relative to its blackbody colour. */
    private static final double SUN_K = 5772.0;

    /**
     * Emitters are reused round-robin, so more than this many emits before the collector renders
     * would overwrite pending geometry; one full Sun submit takes at most five.
     */
    private static final int POOL = 128;

    private SunVisual() {
    }

    /**
     * Submits the Sun centred on {@code (cx, cy, cz)} as seen from the eye at {@code (eyeX, eyeY, eyeZ)}.
     * Nothing is drawn unless {@code burning} is set and {@code radius} is positive. The disc is oriented
     * towards the eye; {@code framePhase} selects and cross-fades the photosphere animation frames and
     * {@code spin} turns the streamer layers.
     */
    public static void submit(PoseStack pose, SubmitNodeCollector collector, double cx, double cy, double cz,
                              double eyeX, double eyeY, double eyeZ, float radius, double ratio, boolean burning,
                              double spin, double framePhase, double nowTicks) {
        if (!burning || radius <= 0.0f) {
            return;
        }
        // Eye minus centre, so the derived forward axis points from the Sun towards the eye.
        double dx = eyeX - cx;
        double dy = eyeY - cy;
        double dz = eyeZ - cz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // An eye at the Sun's centre leaves no direction to face, so nothing is drawn rather than
        // dividing by zero.
        if (dist < 1e-6) {
            return;
        }
        // Unit vector from the sun towards the eye.
        double fx = dx / dist;
        double fy = dy / dist;
        double fz = dz / dist;
        // Horizontal right axis perpendicular to the line of sight, falling back to +X when looking
        // straight up or down.
        double rx = fz;
        double rz = -fx;
        double rl = Math.sqrt(rx * rx + rz * rz);
        if (rl < 1e-6) {
            rx = 1.0;
            rz = 0.0;
        } else {
            rx /= rl;
            rz /= rl;
        }
        // Up axis = forward x right.
        double ux = fy * rz;
        double uy = fz * rx - fx * rz;
        double uz = -fy * rx;
        double cosS = Math.cos(spin);
        double sinS = Math.sin(spin);
        double brightness = Math.clamp(ratio, 0.0, 1.0);
        // Right/up basis rolled by the spin angle.
        double prx = rx * cosS + ux * sinS;
        double pry = uy * sinS;
        double prz = rz * cosS + uz * sinS;
        double pux = -rx * sinS + ux * cosS;
        double puy = uy * cosS;
        double puz = -rz * sinS + uz * cosS;
        float half0 = 2.0f * radius;
        // With DISC_GAIN at 1.0 and brightness 0.5, alphaDisc is round(127.5) = 128; the clamp
        // only matters if the gain rises above 1.
        int alphaDisc = Math.clamp(Math.round(brightness * DISC_GAIN * 255.0), 0, 255);
        int alphaCorona = Math.clamp(Math.round(brightness * 0.55 * 255.0), 0, 255);
        int alphaProm = Math.clamp(Math.round(brightness * 0.9 * 255.0), 0, 255);
        DISC_ARGB[0] = (alphaDisc << 24) | 0xffffff;
        tintArgb(ratio, 0.55, alphaCorona, CORONA_ARGB);
        tintArgb(ratio, 0.9, alphaProm, PROMINENCE_ARGB);

        // Photosphere: frame k at full alpha, the next frame on top faded in by the fractional phase.
        int k = Math.min(OukaRenderTypes.SUN_PHOTO_GLOW.length - 1, (int) Math.floor(framePhase));
        // With a capped k, t can exceed 1; aNext is clamped to 255 so the packed alpha cannot
        // overflow.
        float t = (float) (framePhase - k);
        // The next frame wraps to 0, so the cross-fade loops from the last frame back to the
        // first.
        int k1 = (k + 1) % OukaRenderTypes.SUN_PHOTO_GLOW.length;
        // Alpha saturates at a quarter of full brightness: brightness 0.1 gives alpha round(0.4 *
        // 255) = 102.
        int aOpaque = Math.clamp(Math.round(Math.min(1.0, brightness * 4.0) * 255.0), 0, 255);
        int grey = Math.clamp(Math.round(brightness * 255.0), 0, 255);
        int rgbDisc = (grey << 16) | (grey << 8) | grey;
        int aNow = aOpaque;
        // Frame k stays at full alpha while the next frame fades in on top, so the disc never dips
        // in opacity mid-fade.
        int aNext = Math.clamp(Math.round(aOpaque * t), 0, 255);
        Emit disc = nextEmit();
        // The disc quads pass ry = 0, matching the horizontal right axis, and use the unspun
        // basis; only the streamers use the spin.
        disc.set(cx, cy, cz, rx, 0.0, rz, ux, uy, uz, (float) (radius * DISC_MARGIN), (aNow << 24) | rgbDisc,
                0.0f, 1.0f);
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUN_PHOTO_GLOW[k], disc);
        Emit disc2 = nextEmit();
        disc2.set(cx, cy, cz, rx, 0.0, rz, ux, uy, uz, (float) (radius * DISC_MARGIN), (aNext << 24) | rgbDisc,
                0.0f, 1.0f);
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUN_PHOTO_GLOW[k1], disc2);

        // Distance here is the eye-to-centre distance computed above, in blocks.
        if (dist > CORONA_NEAR) {
            return;
        }

        // Two streamer layers turning in opposite directions at different rates.
        Emit corona = nextEmit();
        int alphaStreamer = Math.clamp(Math.round(brightness * 0.7 * 255.0), 0, 255);
        corona.set(cx, cy, cz, rx, 0.0, rz, ux, uy, uz, radius * 2.2f, (alphaStreamer << 24) | 0xfff2d9,
                0.0f, 1.0f);
        // The streamer textures turn through their UVs, while the quad itself stays facing the
        // eye.
        corona.angle = (float) (spin * 0.02);
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUN_STREAMER_GLOW, corona);
        Emit streamer2 = nextEmit();
        int alphaStreamer2 = Math.clamp(Math.round(brightness * 0.45 * 255.0), 0, 255);
        streamer2.set(cx, cy, cz, rx, 0.0, rz, ux, uy, uz, radius * 2.7f, (alphaStreamer2 << 24) | 0xffe6c0,
                0.0f, 1.0f);
        streamer2.angle = (float) (-spin * 0.031 + 1.3);
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUN_STREAMER_GLOW, streamer2);

        // Glow billboard pulled 6.5 blocks towards the eye.
        double inv = 6.5 / dist;
        Emit glow = nextEmit();
        int alphaGlow = Math.clamp(Math.round(brightness * 0.25 * 255.0), 0, 255);
        // This emitter is configured but no submitCustomGeometry call follows it.
        glow.set(cx + dx * inv, cy + dy * inv, cz + dz * inv, rx, 0.0, rz, ux, uy, uz, radius * 3.0f,
                (alphaGlow << 24) | 0xffffff, 0.0f, 1.0f);
    }

    /** Submits a unit conduit quad centred on {@code (cx, cy, cz)} spanned by the given half-axes. */
    public static void conduit(PoseStack pose, SubmitNodeCollector collector, double cx, double cy, double cz,
                               double hx, double hy, double hz, double vx, double vy, double vz, int argb) {
        // Conduit quads have half-size 1, so the given axes set the quad's full extent directly.
        Emit e = nextEmit();
        e.set(cx, cy, cz, hx, hy, hz, vx, vy, vz, 1.0f, argb, 0.0f, 1.0f);
        collector.submitCustomGeometry(pose, OukaRenderTypes.SUN_CONDUIT_GLOW, e);
    }

    /* Emitters are reused round-robin so submitting allocates nothing. */
    private static final Emit[] EMITS = new Emit[POOL];
    private static int nextEmit;

    private static final double DISC_MARGIN = 1.45;

    private static final int[] BLACKBODY_NOW = new int[3];
    private static final int[] BLACKBODY_BASE = new int[3];

    private static final int[] DISC_ARGB = new int[1];
    private static final int[] CORONA_ARGB = new int[1];
    private static final int[] PROMINENCE_ARGB = new int[1];

    static {
        // All emitters are built once at class load, so nextEmit never returns null.
        for (int i = 0; i < POOL; i++) EMITS[i] = new Emit();
        // The reference colour is computed once, and every tint divides by it.
        SunPhysics.blackbodyRgbInto(SUN_K, BLACKBODY_BASE);
    }

    private static Emit nextEmit() {
        Emit e = EMITS[nextEmit];
        // The pool index wraps after POOL emits, so an emitter is reused 128 submissions later.
        nextEmit = (nextEmit + 1) % POOL;
        return e;
    }

    /* ---- assembly (doubles only) ---- */

    private static final class Emit implements SubmitNodeCollector.CustomGeometryRenderer {
        private double cx, cy, cz, rx, ry, rz, ux, uy, uz;
        private float half;
        private int argb;
        private float v0, v1, angle;

        void set(double cx, double cy, double cz, double rx, double ry, double rz,
                 double ux, double uy, double uz, float half, int argb,
                 float v0, float v1) {
            this.v0 = v0;
            this.v1 = v1;
            // The angle is reset on every set, so a reused emitter does not keep the previous
            // user's UV rotation.
            this.angle = 0.0f;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.ux = ux;
            this.uy = uy;
            this.uz = uz;
            this.half = half;
            this.argb = argb;
        }

        @Override
        public void render(PoseStack.Pose entry, VertexConsumer consumer) {
            quad(entry, consumer, cx, cy, cz, rx, ry, rz, ux, uy, uz, half, argb, v0, v1, angle);
        }
    }

    /**
     * Rotates the corner {@code (x, y)} of the unit square by the angle given as cosine/sine and maps
     * it to texture space.
     */
    private static float uvU(int x, int y, double ca, double sa) {
        double rx = x * ca - y * sa;
        // The corner lies in [-1, 1], mapped to [0, 1]; when rotated, corners can fall outside
        // that range.
        return (float) (0.5 + 0.5 * rx);
    }

    private static float uvV(int x, int y, double ca, double sa, float v0, float v1) {
        double ry = x * sa + y * ca;
        // Larger ry moves towards v0, so the +1 (up) corners take v0 and the -1 corners take v1.
        return (float) (v1 + (v0 - v1) * (0.5 + 0.5 * ry));
    }

    /**
     * Emits one quad of half-size {@code half} spanned by the right and up axes. {@code angle} rotates
     * the UVs about the quad centre; 0 leaves them unrotated.
     */
    private static void quad(PoseStack.Pose entry, VertexConsumer consumer,
                             double cx, double cy, double cz, double rx, double ry, double rz,
                             double ux, double uy, double uz, float half, int argb,
                             float v0, float v1, float angle) {
        double ca = Math.cos(angle), sa = Math.sin(angle);
        double h = half;
        // Corners run counter-clockwise in the right/up plane: (-1,-1), (+1,-1), (+1,+1), (-1,+1).
        consumer.addVertex(entry, (float) (cx - rx * h - ux * h), (float) (cy - ry * h - uy * h), (float) (cz - rz * h - uz * h))
                .setUv(uvU(-1, -1, ca, sa), uvV(-1, -1, ca, sa, v0, v1)).setColor(argb);
        consumer.addVertex(entry, (float) (cx + rx * h - ux * h), (float) (cy + ry * h - uy * h), (float) (cz + rz * h - uz * h))
                .setUv(uvU(+1, -1, ca, sa), uvV(+1, -1, ca, sa, v0, v1)).setColor(argb);
        consumer.addVertex(entry, (float) (cx + rx * h + ux * h), (float) (cy + ry * h + uy * h), (float) (cz + rz * h + uz * h))
                .setUv(uvU(+1, +1, ca, sa), uvV(+1, +1, ca, sa, v0, v1)).setColor(argb);
        consumer.addVertex(entry, (float) (cx - rx * h + ux * h), (float) (cy - ry * h + uy * h), (float) (cz - rz * h + uz * h))
                .setUv(uvU(-1, +1, ca, sa), uvV(-1, +1, ca, sa, v0, v1)).setColor(argb);
    }

    /**
     * Writes into {@code out[0]} the blackbody colour for {@code ratio}, taken relative to the
     * reference temperature's colour and scaled by {@code gain}, with the given alpha.
     */
    static void tintArgb(double ratio, double gain, int alpha, int[] out) {
        // BLACKBODY_NOW is shared scratch, so this method cannot run on more than one thread at
        // once.
        SunPhysics.blackbodyRgbInto(SunPhysics.colourTemperature(ratio), BLACKBODY_NOW);
        // Each channel is a ratio to the reference colour; at the reference temperature with gain
        // 0.55 this gives round(0.55 * 255) = 140.
        int r = (int) Math.round(Math.clamp(BLACKBODY_NOW[0] / (double) BLACKBODY_BASE[0] * gain, 0, 1) * 255);
        int g = (int) Math.round(Math.clamp(BLACKBODY_NOW[1] / (double) BLACKBODY_BASE[1] * gain, 0, 1) * 255);
        int b = (int) Math.round(Math.clamp(BLACKBODY_NOW[2] / (double) BLACKBODY_BASE[2] * gain, 0, 1) * 255);
        out[0] = (Math.clamp(alpha, 0, 255) << 24) | (r << 16) | (g << 8) | b;
    }
}
