/*
 * Registers a callback after the sigil pass that paints a full-screen tinted overlay onto the main
 * colour target. SightClient drives it on each client tick. tick moves fade one step toward 1 or
 * 0, and reset zeroes both fade values. draw then blends fadeBefore and fade by the partial tick,
 * so the strength changes smoothly between ticks. Each frame it fills DATA through
 * SightAuraUniforms, uploads it into a lazily created GPU buffer and issues one three-vertex draw
 * with no vertex buffer bound.
 */
package com.ralvivio.v1.client.sorcery.sight;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.sorcery.sigil.SigilPass;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;

import org.jspecify.annotations.Nullable;

// Whole-screen aura drawn while sight is active, after the sigil pass. It
// fades in and out over RAMP_TICKS and is tinted gold while KEEN.
public final class SightAura {
    private SightAura() {}

    // A single full-screen triangle drawn with the screenquad vertex shader.
    public static final RenderPipeline PIPELINE = RenderPipelines.register(
        RenderPipeline.builder()
            .withLocation(OukaMod.id("pipeline/sight_aura"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(OukaMod.id("core/sight_aura"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayout.builder()
                .withUniform("SightAuraBuffer", UniformType.UNIFORM_BUFFER)
                .build())
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
            .withDepthStencilState(Optional.empty())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build());

    /**
     * Each tick moves fade by 1/6, so a full fade in or out takes six ticks.
     */
    static final float RAMP_TICKS = 6.0f;
    // inner radius passed to the shader
    static final float INNER = 0.55f;

    /**
     * fade holds this tick's strength and fadeBefore the previous tick's. draw interpolates
     * between them.
     */
    private static float fade;
    private static float fadeBefore;
    private static boolean keenTint;
    private static boolean enabled = true;
    /**
     * Counts the draws that reached the render pass. passes() exposes it.
     */
    private static long passes;

    /**
     * This buffer is reused every frame. write uses absolute puts that leave the position alone,
     * so the clear before each write restores the position and limit, and the full 32 bytes get
     * uploaded.
     */
    private static final ByteBuffer DATA = ByteBuffer.allocateDirect(SightAuraUniforms.BYTES)
        .order(ByteOrder.nativeOrder());
    private static @Nullable GpuBuffer uniforms;

    static void init() {
        if (PIPELINE == null) throw new IllegalStateException("the sight aura pipeline is missing");
        SigilPass.after(SightAura::draw);
    }

    // Only drawing is switched off; the fade ramp keeps ticking regardless.
    public static void setEnabled(final boolean on) {
        enabled = on;
    }

    static void tick(final boolean on, final boolean keen) {
        fadeBefore = fade;
        final float step = 1.0f / RAMP_TICKS;
        fade = on ? Math.min(1.0f, fade + step) : Math.max(0.0f, fade - step);
        // The tint only updates while on, so a fade-out keeps the colour the aura last had.
        if (on) keenTint = keen;
    }

    static void reset() { fade = 0.0f; fadeBefore = 0.0f; }

    public static float fade() {
        return fade;
    }

    public static long passes() {
        return passes;
    }

    private static void draw() {
        if (!enabled) return;
        // Skips only when both ends are zero, so the tick that reaches zero still draws a fade
        // down from fadeBefore.
        if (fade <= 0.0f && fadeBefore <= 0.0f) return;
        // control bit 8 suppresses the aura
        if ((SightHud.control() & 8) != 0) return;
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;

        final float partial = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // For example, fadeBefore 0.5, fade 0.667 and partial 0.5 give a strength of about 0.583.
        final float strength = fadeBefore + (fade - fadeBefore) * partial;
        if (strength <= 0.0f) return;
        final RenderTarget main = minecraft.gameRenderer.mainRenderTarget();

        // The buffer is created on the first frame that gets this far and reused afterwards.
        if (uniforms == null) {
            uniforms = RenderSystem.getDevice().createBuffer(() -> "ouka sight aura",
                136, SightAuraUniforms.BYTES);
        }
        // ivory tint, gold while KEEN
        final float aura_r = keenTint ? 0.949f : 1.0f;
        final float aura_g = keenTint ? 0.780f : 0.973f;
        final float aura_b = keenTint ? 0.361f : 0.902f;
        // Game time wraps every 24000 ticks, which is every 1200 seconds. For example, game time
        // 24010 with partial 0.5 gives 10 / 20 + 0.5 / 20 = 0.525.
        final float seconds = minecraft.level.getGameTime() % 24000L / 20.0f + partial / 20.0f;
        // hold the aura steady when lightning flashes are hidden, unless
        // control bit 0x10 is set
        final boolean steady = minecraft.options.hideLightningFlash().get()
            && (SightHud.control() & 0x10) == 0;

        DATA.clear();
        SightAuraUniforms.write(DATA, aura_r, aura_g, aura_b,
            strength, seconds, INNER, steady);
        final CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The uniforms are uploaded before the pass opens, so the pass binds this frame's values.
        encoder.writeToBuffer(uniforms.slice(), DATA);

        try (RenderPass pass = encoder.createRenderPass(() -> "ouka sight aura",
            main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(PIPELINE));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("SightAuraBuffer", uniforms);
            pass.draw(3, 1, 0, 0);
        }
        // Counted only after the pass closes without throwing.
        passes++;
    }
}
