/*
 * Collects heat sources each frame as screen-space centres and radii by projecting camera-relative
 * positions, keeping at most MAX_SOURCES of them and evicting the smallest on-screen one when
 * allowed. The registered END_MAIN callback takes the collected slots and resets the count. It
 * then copies the main colour target into a cached texture, packs every slot into one uniform
 * block and draws a fullscreen triangle that samples the copy. The static arrays are filled by
 * offer and read by apply, so sources must be offered during the same frame's rendering, before
 * the end of the main pass.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Heat haze around world-space heat sources.
 *
 * <p>Sources are offered for one rendered frame. At the end of the main pass the world is copied
 * once and a fullscreen pass samples that copy, distorted around each projected source.
 */
public final class HeatHaze {

    public static final int MAX_SOURCES = 32;
    public static final float STRENGTH = 0.060f;

    /**
     * 32 centre vec4s (512 bytes), then 32 radius vec4s (512 bytes), then one 16-byte tail of
     * count, time and padding: 512 + 512 + 16 = 1040.
     */
    private static final int BYTES = 1040;
    /**
     * Slot i keeps u and v at 2i and 2i+1; RADII uses the same layout for ru and rv, and SIZES
     * repeats ru alone for eviction. Only slots below count are valid.
     */
    private static final float[] CENTRES = new float[MAX_SOURCES * 2];
    private static final float[] RADII = new float[MAX_SOURCES * 2];
    private static final float[] SIZES = new float[MAX_SOURCES];
    private static int count;
    /**
     * Created on first use and rebuilt whenever the main target's size changes.
     */
    private static TextureTarget copy;
    private static GpuBuffer uniforms;
    private static final ByteBuffer DATA = ByteBuffer.allocateDirect(BYTES).order(ByteOrder.nativeOrder());
    /**
     * Scratch values that every offer call overwrites.
     */
    private static final Vector4f POINT = new Vector4f();
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();

    private static boolean enabled = true;

    private HeatHaze() {
    }

    public static void init() {
        LevelRenderEvents.END_MAIN.register((LevelRenderEvents.EndMain) context -> apply());
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public enum Offer {
        ADDED,
        OUTSIDE,
        FULL
    }

    /** Offers a source, replacing the smallest one when the buffer is full. */
    public static void add(CameraRenderState camera, double x, double y, double z, float radius) {
        offer(camera, x, y, z, radius, true);
    }

    /**
     * Offers a heat source by projecting its world-space bound onto the screen. When the buffer is
     * full and eviction is allowed, only a source larger on screen than the current smallest one
     * replaces it.
     */
    public static Offer offer(CameraRenderState camera, double x, double y, double z, float radius,
            boolean evictSmaller) {
        // Without both matrices nothing can be projected, so the source is reported as OUTSIDE and
        // not stored.
        if (!enabled || camera.projectionMatrix == null || camera.viewRotationMatrix == null) {
            return Offer.OUTSIDE;
        }
        // Only the view rotation is combined, so no camera offset is subtracted from the given
        // point.
        VIEW_PROJECTION.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        POINT.set((float) x, (float) y, (float) z, 1);
        VIEW_PROJECTION.transform(POINT);
        // A clip w at or below 0.05 means the point is behind or almost at the camera, where
        // dividing by w would flip or blow up.
        if (POINT.w <= 0.05f) {
            return Offer.OUTSIDE;
        }

        // Maps normalized device coordinates from -1..1 to 0..1; for example x/w = 0.5 gives u =
        // 0.75.
        float u = POINT.x / POINT.w * 0.5f + 0.5f;
        float v = POINT.y / POINT.w * 0.5f + 0.5f;
        // Example: radius 1, m00 1.5 and w 10 give ru = 1 × 1.5 / 10 × 0.5 = 0.075.
        float ru = radius * camera.projectionMatrix.m00() / POINT.w * 0.5f;
        float rv = radius * camera.projectionMatrix.m11() / POINT.w * 0.5f;
        // Rejects sources whose screen box lies wholly off-screen, or whose horizontal screen
        // radius is under 0.002.
        if (u + ru < 0 || u - ru > 1 || v + rv < 0 || v - rv > 1 || ru < 0.002f) return Offer.OUTSIDE;
        int slot = count;
        if (count == MAX_SOURCES) {
            if (!evictSmaller) return Offer.FULL;
            slot = 0;
            // Linear scan for the smallest stored size, which keeps the first slot on ties; the
            // newcomer replaces it only if strictly larger.
            for (int i = 1; i < MAX_SOURCES; ++i) if (SIZES[i] < SIZES[slot]) slot = i;
            if (SIZES[slot] >= ru) return Offer.FULL;
        } else {
            ++count;
        }
        CENTRES[slot * 2] = u;
        CENTRES[slot * 2 + 1] = v;
        RADII[slot * 2] = ru;
        RADII[slot * 2 + 1] = rv;
        SIZES[slot] = ru;
        return Offer.ADDED;
    }

    public static int sources() {
        return count;
    }

    private static void apply() {
        // The count is reset before the enabled check, so sources never carry into the next frame,
        // even when nothing is drawn.
        int sources = count;
        count = 0;
        if (!enabled || sources == 0) return;

        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.gameRenderer.mainRenderTarget();
        // The pass writes into main's colour while sampling, so it reads a same-sized copy
        // instead.
        if (copy == null || copy.width != main.width || copy.height != main.height) {
            if (copy != null) copy.destroyBuffers();
            copy = new TextureTarget("ouka heat haze copy", main.width, main.height, GpuFormat.RGBA8_UNORM, null);
        }
        copy.copyColorFrom(main);
        if (uniforms == null) {
            uniforms = RenderSystem.getDevice().createBuffer(() -> "ouka heat haze sources", 136, BYTES);
        }

        DATA.clear();
        for (int i = 0; i < MAX_SOURCES; ++i) {
            // Unused slots get zero strength here, and radius 1 in the next block.
            DATA.putFloat(i < sources ? CENTRES[i * 2] : 0)
                    .putFloat(i < sources ? CENTRES[i * 2 + 1] : 0)
                    .putFloat(i * 1.618f)
                    .putFloat(i < sources ? STRENGTH : 0);
        }
        for (int i = 0; i < MAX_SOURCES; ++i) DATA.putFloat(i < sources ? RADII[i * 2] : 1)
                .putFloat(i < sources ? RADII[i * 2 + 1] : 1).putFloat(0).putFloat(0);
        // Ticks wrap every 24000, so seconds run from 0 to 1200. Example: game time 24010 with
        // partial 0.5 gives 10/20 + 0.5/20 = 0.525.
        float seconds = (mc.level == null ? 0L : mc.level.getGameTime() % 24000L) / 20f
                + mc.getDeltaTracker().getGameTimeDeltaPartialTick(false) / 20f;
        // The float time goes in as raw bits, so the tail is written as four 4-byte ints.
        DATA.putInt(sources).putInt(Float.floatToRawIntBits(seconds)).putInt(0).putInt(0);
        DATA.flip();

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.writeToBuffer(uniforms.slice(), DATA);
        try (RenderPass pass = encoder.createRenderPass(() -> "ouka heat haze", main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(OukaPipelines.HEAT_HAZE));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("InSampler", copy.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setUniform("HazeSources", uniforms);
            pass.draw(3, 1, 0, 0);
        }
    }
}
