/*
 * Draws the selected circles as a screen-space decal, using one three-vertex draw over the main
 * colour target. Its fragment shader gets the scene depth and a uniform block holding the inverse
 * view-projection, a clock, and each circle's centre, look and tint. draw is the entry point and
 * is run from END_MAIN when SigilHook.END_MAIN is configured. It runs decal only on the DECAL path
 * and always runs the after callback. The depth copy target and the uniform buffer are created on
 * first use and reused by later frames.
 */
package com.ralvivio.v1.client.sorcery.sigil;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * The depth decal: one full-screen pass that reconstructs each pixel's world position from the
 * scene depth and tests it against the selected circles.
 */
public final class SigilPass {

    private SigilPass() {
    }

    /** Bits for {@link #setControl(int)}. */
    public static final int CONTROL_FLAT_PLANE_ONLY = 1;
    /**
     * The bits combine. Only FLAT_PLANE_ONLY and NO_NORMAL_TEST are forwarded to the shader; the
     * others take effect in decal.
     */
    public static final int CONTROL_NO_NORMAL_TEST = 2;
    public static final int CONTROL_OFF = 4;
    /** Holds the animation clock at zero. */
    public static final int CONTROL_STALE_SECONDS = 8;
    /** Ignores the hide-lightning-flash option. */
    public static final int CONTROL_IGNORE_STEADY = 16;

    /** Staging copy of the uniform block. */
    private static final ByteBuffer DATA = ByteBuffer.allocateDirect(SigilUniforms.BYTES)
            .order(ByteOrder.nativeOrder());

    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static final Matrix4f INVERTED = new Matrix4f();
    private static final float[] MATRIX = new float[16];

    /**
     * copy is created on first use and only when direct depth is off.
     */
    private static @Nullable TextureTarget copy;
    private static @Nullable GpuBuffer uniforms;
    private static @Nullable Runnable after;

    private static int control;
    private static long passes;

    public static void init() {
        LevelRenderEvents.END_MAIN.register(context -> {
            if (SigilConfig.hook() == SigilHook.END_MAIN) draw();
        });
    }

    /** Sets what runs at the end of every {@link #draw()}, whichever path is active. */
    public static void after(Runnable next) {
        after = next;
    }

    public static void setControl(int bits) {
        control = bits;
    }

    public static long passes() {
        return passes;
    }

    public static void draw() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        /* The mesh path reports its own count; with no path active nothing is drawn. */
        SigilPath path = SigilConfig.path();
        // On the DECAL path with no level, this falls through to the else branch and reports zero.
        // On the MESH path nothing is reported here.
        if (level != null && path == SigilPath.DECAL) {
            decal(minecraft, level);
        } else if (path != SigilPath.MESH) {
            SigilField.noteDrawn(0);
        }
        // The callback runs on every draw, even when nothing was drawn or no level is loaded.
        Runnable next = after;
        if (next != null) next.run();
    }

    private static void decal(Minecraft minecraft, ClientLevel level) {
        CameraRenderState camera = minecraft.gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
        if (camera == null || camera.projectionMatrix == null || camera.viewRotationMatrix == null
                || camera.pos == null) {
            // Returns without reporting a drawn count.
            return;
        }
        VIEW_PROJECTION.set(camera.projectionMatrix).mul(camera.viewRotationMatrix);
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) MATRIX[c * 4 + r] = VIEW_PROJECTION.get(c, r);
        }
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        int count = SigilField.select(camera.pos.x, camera.pos.y, camera.pos.z, MATRIX, partialTick);
        if ((control & CONTROL_OFF) != 0) count = 0;
        SigilField.noteDrawn(count);
        if (count == 0) return;

        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        // Overrides the count just reported, since nothing will be drawn.
        if (main.getColorTexture() == null || main.getDepthTexture() == null) {
            SigilField.noteDrawn(0);
            return;
        }

        /* Sample the main depth directly, or a copy of it kept at the main target's size. */
        GpuTextureView depth;
        if (SigilConfig.directDepth()) {
            depth = main.getDepthTextureView();
        } else {
            // The copy follows the main target's size, so depth texels line up with screen pixels.
            if (copy == null) {
                copy = new TextureTarget("ouka sigil depth", main.width, main.height,
                        main.getColorTexture().getFormat(), main.getDepthTexture().getFormat());
            } else if (copy.width != main.width || copy.height != main.height) {
                copy.resize(main.width, main.height);
            }
            // The depth is copied every frame, so the sampled depth is this frame's scene.
            copy.copyDepthFrom(main);
            depth = copy.getDepthTextureView();
        }
        if (uniforms == null) {
            uniforms = RenderSystem.getDevice()
                    .createBuffer(() -> "ouka sigil buffer", 136, (long) SigilUniforms.BYTES);
        }
        /* The shader turns screen position and depth back into world position with this inverse. */
        INVERTED.set(VIEW_PROJECTION).invert();
        // Worked example: game time 24010 with partial tick 0.5 gives 10 / 20 + 0.025 = 0.525. The
        // clock wraps back to 0 every 24000 ticks, which is 1200 seconds.
        float seconds = (control & CONTROL_STALE_SECONDS) != 0
                ? 0.0F
                : (level.getGameTime() % 24000L) / 20.0F + partialTick / 20.0F;
        boolean steady = (control & CONTROL_IGNORE_STEADY) == 0 && minecraft.options.hideLightningFlash().get();
        // clear resets the position to 0 and the limit to capacity, so the whole block, filled by
        // absolute puts, is sent.
        DATA.clear();
        SigilUniforms.write(DATA, INVERTED, seconds, count, steady, control & (CONTROL_FLAT_PLANE_ONLY | CONTROL_NO_NORMAL_TEST),
                SigilField.centreRadius(), SigilField.look(), SigilField.tint());

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.writeToBuffer(uniforms.slice(), DATA);
        // The pass has no depth attachment, matching the pipeline's empty depth state; the shader
        // reads depth only through the SigilDepth sampler.
        try (RenderPass pass = encoder.createRenderPass(() -> "ouka sigil", main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(SigilPipelines.DECAL));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("SigilDepth", depth,
                    RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            pass.setUniform("SigilBuffer", uniforms);
            // Three vertices and one instance make the single full-screen triangle; no vertex
            // buffer is bound.
            pass.draw(3, 1, 0, 0);
        }
        passes++;
    }
}
