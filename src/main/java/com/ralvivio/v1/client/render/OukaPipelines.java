/*
 * Registers the custom GPU pipelines declared below when the class is initialized, through
 * RenderPipelines.register, and keeps each returned object in a public constant for renderers to
 * pick. Most world-space effects are built in three steps. A private snippet fixes the shaders,
 * the sampler layout, a POSITION_TEX_COLOR or POSITION_COLOR vertex binding, no culling and QUADS
 * topology. A plain pipeline adds a location, a blend function and a depth state, and an
 * OitPipelineSet reuses the same snippet for order-independent transparency. Two full-screen
 * passes and two instanced pipelines with their own vertex formats stand apart from that pattern.
 * Static fields initialize top to bottom, so each snippet or layout must be declared above the
 * registrations that read it, and nothing is registered until the class loads, which init()
 * forces.
 */
package com.ralvivio.v1.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.vertex.VertexFormat;
import com.ralvivio.v1.OukaMod;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;

/**
 * Holder of static constants only. The pipelines are registered as a side effect of initializing
 * these fields, so reading any one constant or calling init() registers all of them in declaration
 * order.
 */
public final class OukaPipelines {
    /**
     * Private and empty, so the class is never instantiated; all state lives in the static fields.
     */
    private OukaPipelines() {
    }

    /**
     * Built on the vanilla GUI snippet with only a location and the two terminal_glass shaders
     * set, so blending, depth and vertex layout all come from GUI_SNIPPET. Unlike the world-space
     * effects below, it gets no OIT counterpart.
     */
    public static final RenderPipeline TERMINAL_GLASS = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GUI_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/terminal_glass"))
                    .withVertexShader(OukaMod.id("core/terminal_glass"))
                    .withFragmentShader(OukaMod.id("core/terminal_glass"))
                    .build()
    );

    // 每组效果：共享 snippet → 普通管线（固定混合 + 深度测试、不写深度）+ OIT 变体（加色效果带 OIT_ADDITIVE）。
    private static final RenderPipeline.Snippet CIRCLE_GLOW_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/circle_glow"))
            .withFragmentShader(OukaMod.id("core/circle_glow"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Plain variant of the circle glow. It adds a location, LIGHTNING blending, and a depth state
     * comparing with GREATER_THAN_OR_EQUAL with the second flag false. The same depth state is
     * written out again in each world-space pipeline rather than shared, so changing the depth
     * policy means editing every registration separately.
     */
    public static final RenderPipeline CIRCLE_GLOW = RenderPipelines.register(
            RenderPipeline.builder(CIRCLE_GLOW_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/circle_glow"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * OIT counterpart built from the same CIRCLE_GLOW_SNIPPET, so both variants run the
     * circle_glow shaders on the same vertex layout. Only the snippet and the OIT_ADDITIVE define
     * are passed; no location, blend or depth state is set on this builder. Across the class, the
     * define is added exactly where the matching plain pipeline blends with LIGHTNING. It is left
     * off where the blend is TRANSLUCENT, premultiplied or default, so a new additive effect
     * should follow the same pairing.
     */
    public static final OitPipelineSet CIRCLE_GLOW_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_circle_glow",
                    RenderPipeline.builder(CIRCLE_GLOW_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * Photosphere snippet, read by four registrations below (SUN_PHOTO, SUN_PHOTO_OIT, STREAMER
     * and STREAMER_OIT), so editing it changes the streamer as well as the photosphere.
     */
    private static final RenderPipeline.Snippet SUN_PHOTO_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/sun_photosphere"))
            .withFragmentShader(OukaMod.id("core/sun_photosphere"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent plain pipeline for the photosphere; because the blend is TRANSLUCENT, its OIT
     * set below carries no OIT_ADDITIVE define.
     */
    public static final RenderPipeline SUN_PHOTO = RenderPipelines.register(
            RenderPipeline.builder(SUN_PHOTO_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/sun_photosphere"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * OIT set for the photosphere, built from the bare snippet with no define, matching the
     * TRANSLUCENT blend of SUN_PHOTO.
     */
    public static final OitPipelineSet SUN_PHOTO_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_sun_photosphere",
                    RenderPipeline.builder(SUN_PHOTO_SNIPPET))
                    .build()
    );

    /**
     * Same snippet, blend and depth state as SUN_PHOTO; only the location differs, so the two
     * registrations give separate pipeline identities for one identical shader setup.
     */
    public static final RenderPipeline STREAMER = RenderPipelines.register(
            RenderPipeline.builder(SUN_PHOTO_SNIPPET)   // 共用 sun_photosphere shader
                    .withLocation(OukaMod.id("pipeline/sun_streamer"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Differs from SUN_PHOTO_OIT only in its name string, which gives the streamer its own OIT set
     * over identical shader state.
     */
    public static final OitPipelineSet STREAMER_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_sun_streamer",
                    RenderPipeline.builder(SUN_PHOTO_SNIPPET))
                    .build()
    );

    /**
     * Shelter field snippet with the same shape as the circle glow snippet (SAMPLER0 layout,
     * POSITION_TEX_COLOR, no culling, QUADS) but its own shaders.
     */
    private static final RenderPipeline.Snippet SHELTER_FIELD_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/shelter_field"))
            .withFragmentShader(OukaMod.id("core/shelter_field"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Additive plain pipeline using LIGHTNING blending, which is why SHELTER_FIELD_OIT below
     * carries OIT_ADDITIVE.
     */
    public static final RenderPipeline SHELTER_FIELD = RenderPipelines.register(
            RenderPipeline.builder(SHELTER_FIELD_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/shelter_field"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Additive OIT set for the shelter field, paired with the LIGHTNING plain pipeline above.
     */
    public static final OitPipelineSet SHELTER_FIELD_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_shelter_field",
                    RenderPipeline.builder(SHELTER_FIELD_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * Tesla arc snippet using the common textured-quad layout, so vertex data written for it has
     * the same POSITION_TEX_COLOR shape as the other SAMPLER0 effects.
     */
    private static final RenderPipeline.Snippet TESLA_ARC_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/tesla_arc"))
            .withFragmentShader(OukaMod.id("core/tesla_arc"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * LIGHTNING-blended plain pipeline for the arc, sharing the depth state used across the
     * world-space effects.
     */
    public static final RenderPipeline TESLA_ARC = RenderPipelines.register(
            RenderPipeline.builder(TESLA_ARC_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/tesla_arc"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Additive OIT set for the arc, carrying OIT_ADDITIVE to match TESLA_ARC's LIGHTNING blend.
     */
    public static final OitPipelineSet TESLA_ARC_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_tesla_arc",
                    RenderPipeline.builder(TESLA_ARC_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * Transceiver beam snippet with the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet TRANSCEIVER_BEAM_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/transceiver_beam"))
            .withFragmentShader(OukaMod.id("core/transceiver_beam"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * The only pipeline in this class using TRANSLUCENT_PREMULTIPLIED_ALPHA. Its OIT set below
     * carries no define, as for every non-LIGHTNING blend here.
     */
    public static final RenderPipeline TRANSCEIVER_BEAM = RenderPipelines.register(
            RenderPipeline.builder(TRANSCEIVER_BEAM_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/transceiver_beam"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * OIT set for the beam, built from the bare snippet without OIT_ADDITIVE.
     */
    public static final OitPipelineSet TRANSCEIVER_BEAM_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_transceiver_beam",
                    RenderPipeline.builder(TRANSCEIVER_BEAM_SNIPPET))
                    .build()
    );

    // 粒子：普通管线基于原版 PARTICLE_SNIPPET，OIT 变体基于 OIT_PARTICLE_SNIPPET。
    public static final RenderPipeline TACHYON_SPARK = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/tachyon_spark"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Adds OIT_ADDITIVE to match the LIGHTNING blend of TACHYON_SPARK. No shader is overridden on
     * either variant, so each keeps the shaders its vanilla snippet supplies.
     */
    public static final OitPipelineSet TACHYON_SPARK_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_tachyon_spark",
                    RenderPipeline.builder(RenderPipelines.OIT_PARTICLE_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * SMES hologram snippet using the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet SMES_HOLO_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/smes_holo"))
            .withFragmentShader(OukaMod.id("core/smes_holo"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Additive hologram pipeline with LIGHTNING blending.
     */
    public static final RenderPipeline SMES_HOLO = RenderPipelines.register(
            RenderPipeline.builder(SMES_HOLO_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/smes_holo"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Additive OIT set for the hologram, paired with SMES_HOLO's LIGHTNING blend.
     */
    public static final OitPipelineSet SMES_HOLO_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_smes_holo",
                    RenderPipeline.builder(SMES_HOLO_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * SMES glass snippet using the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet SMES_GLASS_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/smes_glass"))
            .withFragmentShader(OukaMod.id("core/smes_glass"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent glass pipeline, the TRANSLUCENT sibling of the additive SMES hologram.
     */
    public static final RenderPipeline SMES_GLASS = RenderPipelines.register(
            RenderPipeline.builder(SMES_GLASS_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/smes_glass"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Translucent OIT set for the glass, with no define.
     */
    public static final OitPipelineSet SMES_GLASS_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_smes_glass",
                    RenderPipeline.builder(SMES_GLASS_SNIPPET))
                    .build()
    );

    /**
     * Unlike the snippets above, this one binds no sampler layout and uses POSITION_COLOR, so its
     * vertices carry only position and colour, with no UV. The plain and crown-cap pipelines below
     * that reuse the hollow_purple shaders keep this same untextured layout.
     */
    private static final RenderPipeline.Snippet HOLLOW_PURPLE_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/hollow_purple"))
            .withFragmentShader(OukaMod.id("core/hollow_purple"))
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent plain pipeline over the untextured hollow_purple snippet.
     */
    public static final RenderPipeline HOLLOW_PURPLE = RenderPipelines.register(
            RenderPipeline.builder(HOLLOW_PURPLE_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_purple"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Translucent OIT set for hollow purple, with no define.
     */
    public static final OitPipelineSet HOLLOW_PURPLE_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_purple",
                    RenderPipeline.builder(HOLLOW_PURPLE_SNIPPET))
                    .build()
    );

    // 穹顶：三角形拓扑，参数经 InfiniteVoidDome uniform buffer 传入。
    public static final RenderPipeline INFINITE_VOID_DOME = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/infinite_void_dome"))
                    .withVertexShader(OukaMod.id("core/infinite_void_dome"))
                    .withFragmentShader(OukaMod.id("core/infinite_void_dome"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("InfiniteVoidDome", UniformType.UNIFORM_BUFFER).build())
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Standalone pipeline that is not built from a snippet. A HollowNuke uniform buffer takes the
     * place of SAMPLER0, vertices are POSITION_COLOR quads, and blending is TRANSLUCENT, so a
     * HollowNuke buffer has to be bound before drawing. Its OIT sets come from HOLLOW_NUKE_SNIPPET
     * further down, which repeats these shader, layout and vertex settings, so a change here has
     * to be mirrored there and in HOLLOW_NUKE_ADD.
     */
    public static final RenderPipeline HOLLOW_NUKE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke"))
                    .withVertexShader(OukaMod.id("core/hollow_nuke"))
                    .withFragmentShader(OukaMod.id("core/hollow_nuke"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("HollowNuke", UniformType.UNIFORM_BUFFER).build())
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    // 与 HOLLOW_NUKE 同 shader/uniform/顶点，仅混合改为 LIGHTNING 加色。
    public static final RenderPipeline HOLLOW_NUKE_ADD = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke_add"))
                    .withVertexShader(OukaMod.id("core/hollow_nuke"))
                    .withFragmentShader(OukaMod.id("core/hollow_nuke"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("HollowNuke", UniformType.UNIFORM_BUFFER).build())
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    // 皇冠盖：复用 hollow_purple shader。
    public static final RenderPipeline HOLLOW_NUKE_CROWN = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke_crown"))
                    .withVertexShader(OukaMod.id("core/hollow_purple"))
                    .withFragmentShader(OukaMod.id("core/hollow_purple"))
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    // 皇冠盖 LIGHTNING 加色版本。
    public static final RenderPipeline HOLLOW_NUKE_CROWN_ADD = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke_crown_add"))
                    .withVertexShader(OukaMod.id("core/hollow_purple"))
                    .withFragmentShader(OukaMod.id("core/hollow_purple"))
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Declared after the plain hollow nuke pipelines, which do not read it. It must stay above
     * HOLLOW_NUKE_OIT and HOLLOW_NUKE_ADD_OIT, because Java rejects reading a static field by
     * simple name in an initializer placed before its declaration.
     */
    private static final RenderPipeline.Snippet HOLLOW_NUKE_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/hollow_nuke"))
            .withFragmentShader(OukaMod.id("core/hollow_nuke"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform("HollowNuke", UniformType.UNIFORM_BUFFER).build())
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();
    /**
     * Translucent OIT set matching HOLLOW_NUKE, with no define.
     */
    public static final OitPipelineSet HOLLOW_NUKE_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke",
                    RenderPipeline.builder(HOLLOW_NUKE_SNIPPET))
                    .build()
    );
    /**
     * Additive OIT set matching HOLLOW_NUKE_ADD: the same snippet as HOLLOW_NUKE_OIT, plus
     * OIT_ADDITIVE.
     */
    public static final OitPipelineSet HOLLOW_NUKE_ADD_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke_add",
                    RenderPipeline.builder(HOLLOW_NUKE_SNIPPET).withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    // 皇冠盖：同源 hollow_purple shader，OIT 变体。
    private static final RenderPipeline.Snippet HOLLOW_NUKE_CROWN_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/hollow_purple"))
            .withFragmentShader(OukaMod.id("core/hollow_purple"))
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();
    /**
     * Translucent OIT set for the crown cap, with no define, matching HOLLOW_NUKE_CROWN's
     * TRANSLUCENT blend.
     */
    public static final OitPipelineSet HOLLOW_NUKE_CROWN_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke_crown",
                    RenderPipeline.builder(HOLLOW_NUKE_CROWN_SNIPPET))
                    .build()
    );
    /**
     * Additive crown OIT set, matching the LIGHTNING blend of HOLLOW_NUKE_CROWN_ADD.
     */
    public static final OitPipelineSet HOLLOW_NUKE_CROWN_ADD_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke_crown_add",
                    RenderPipeline.builder(HOLLOW_NUKE_CROWN_SNIPPET).withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    // 数据纹理版本：参数经 NukeData 采样器读取。
    private static final BindGroupLayout HOLLOW_NUKE_DATA_SAMPLER = BindGroupLayout.builder()
            .withUniform("NukeData", UniformType.COMBINED_IMAGE_SAMPLER).build();
    /**
     * Counterpart to HOLLOW_NUKE that uses the hollow_nuke_oit shaders, reads its parameters
     * through the NukeData combined image sampler in HOLLOW_NUKE_DATA_SAMPLER, and takes
     * POSITION_TEX_COLOR vertices, so UVs are present where the buffer version has none. That one
     * layout object is shared by four registrations, so renaming its binding affects all of them.
     */
    public static final RenderPipeline HOLLOW_NUKE_DATA = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke_data"))
                    .withVertexShader(OukaMod.id("core/hollow_nuke_oit"))
                    .withFragmentShader(OukaMod.id("core/hollow_nuke_oit"))
                    .withBindGroupLayout(HOLLOW_NUKE_DATA_SAMPLER)
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    /**
     * Identical to HOLLOW_NUKE_DATA except for its location and its LIGHTNING blending.
     */
    public static final RenderPipeline HOLLOW_NUKE_DATA_ADD = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/hollow_nuke_data_add"))
                    .withVertexShader(OukaMod.id("core/hollow_nuke_oit"))
                    .withFragmentShader(OukaMod.id("core/hollow_nuke_oit"))
                    .withBindGroupLayout(HOLLOW_NUKE_DATA_SAMPLER)
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Unlike every other snippet here, this one already fixes the depth state. The two OIT sets
     * built from it therefore carry GREATER_THAN_OR_EQUAL with the flag false, while every other
     * OIT builder in the class passes no depth state at all.
     */
    private static final RenderPipeline.Snippet HOLLOW_NUKE_DATA_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/hollow_nuke_oit"))
            .withFragmentShader(OukaMod.id("core/hollow_nuke_oit"))
            .withBindGroupLayout(HOLLOW_NUKE_DATA_SAMPLER)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .buildSnippet();
    /**
     * Translucent OIT set for the data-driven nuke, with no define.
     */
    public static final OitPipelineSet HOLLOW_NUKE_DATA_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke_data",
                    RenderPipeline.builder(HOLLOW_NUKE_DATA_SNIPPET))
                    .build()
    );
    /**
     * Additive OIT set for the data-driven nuke, matching HOLLOW_NUKE_DATA_ADD.
     */
    public static final OitPipelineSet HOLLOW_NUKE_DATA_ADD_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_hollow_nuke_data_add",
                    RenderPipeline.builder(HOLLOW_NUKE_DATA_SNIPPET).withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * Standalone translucent dome using POSITION_COLOR quads and a MalevolentShrineDome uniform
     * buffer; no OIT set is registered for it.
     */
    public static final RenderPipeline MALEVOLENT_SHRINE_DOME = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/malevolent_shrine_dome"))
                    .withVertexShader(OukaMod.id("core/malevolent_shrine_dome"))
                    .withFragmentShader(OukaMod.id("core/malevolent_shrine_dome"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("MalevolentShrineDome", UniformType.UNIFORM_BUFFER).build())
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    /**
     * Shaped like the shrine dome but with POSITION_TEX_COLOR vertices and its own
     * MalevolentShrinePopup buffer; it is also registered without an OIT set.
     */
    public static final RenderPipeline MALEVOLENT_SHRINE_POPUP = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/malevolent_shrine_popup"))
                    .withVertexShader(OukaMod.id("core/malevolent_shrine_popup"))
                    .withFragmentShader(OukaMod.id("core/malevolent_shrine_popup"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("MalevolentShrinePopup", UniformType.UNIFORM_BUFFER).build())
                    .withCull(false)
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Circle shade snippet using the textured-quad layout. It shares only its structure with
     * CIRCLE_GLOW_SNIPPET, not its shaders.
     */
    private static final RenderPipeline.Snippet CIRCLE_SHADE_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/circle_shade"))
            .withFragmentShader(OukaMod.id("core/circle_shade"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent pipeline, the TRANSLUCENT counterpart in structure to the LIGHTNING-blended
     * circle glow.
     */
    public static final RenderPipeline CIRCLE_SHADE = RenderPipelines.register(
            RenderPipeline.builder(CIRCLE_SHADE_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/circle_shade"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Translucent OIT set for the circle shade, with no define.
     */
    public static final OitPipelineSet CIRCLE_SHADE_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_circle_shade",
                    RenderPipeline.builder(CIRCLE_SHADE_SNIPPET))
                    .build()
    );

    // 热流扭曲：全屏 screenquad 后处理，读取 IN_SAMPLER 与 HazeSources uniform buffer。
    public static final RenderPipeline HEAT_HAZE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/heat_haze"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(OukaMod.id("core/heat_haze"))
                    .withBindGroupLayout(BindGroupLayouts.IN_SAMPLER)
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("HazeSources", UniformType.UNIFORM_BUFFER)
                            .build())
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build()
    );

    // 全屏 screenquad 后处理：采样颜色与深度。
    public static final BindGroupLayout LAPSE_BLUE_WARP_SAMPLERS = BindGroupLayout.builder()
            .withUniform("DiffuseSampler", UniformType.COMBINED_IMAGE_SAMPLER)
            .withUniform("DepthSampler", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /**
     * Full-screen pass on GLOBALS_SNIPPET, like HEAT_HAZE, with no depth state, no cull setting
     * and no vertex binding set here. The vertex shader id is a bare string, while the fragment
     * shader goes through OukaMod.id. It declares two bind group layouts: the public
     * LAPSE_BLUE_WARP_SAMPLERS pair of colour and depth samplers, whose field is visible to
     * callers building the bindings, and a LapseBlueWarp uniform buffer. Both must be supplied for
     * a draw.
     */
    public static final RenderPipeline LAPSE_BLUE_WARP = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/lapse_blue_warp"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(OukaMod.id("core/lapse_blue_warp"))
                    .withBindGroupLayout(LAPSE_BLUE_WARP_SAMPLERS)
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withUniform("LapseBlueWarp", UniformType.UNIFORM_BUFFER)
                            .build())
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build()
    );

    // ===== 熔金 =====
    private static final RenderPipeline.Snippet MOLTEN_METAL_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/molten_metal"))
            .withFragmentShader(OukaMod.id("core/molten_metal"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * The only registration in this class that sets DepthStencilState.DEFAULT. It also uses
     * ColorTargetState.DEFAULT rather than a named blend function.
     */
    public static final RenderPipeline MOLTEN_METAL = RenderPipelines.register(
            RenderPipeline.builder(MOLTEN_METAL_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/molten_metal"))
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withDepthStencilState(DepthStencilState.DEFAULT)
                    .build()
    );

    /**
     * OIT set for molten metal with no define. The builder receives the snippet only, so the
     * default colour and depth states set on MOLTEN_METAL are not passed to it.
     */
    public static final OitPipelineSet MOLTEN_METAL_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_molten_metal",
                    RenderPipeline.builder(MOLTEN_METAL_SNIPPET))
                    .build()
    );

    // ===== 反应堆蓝辉 =====
    private static final RenderPipeline.Snippet CHERENKOV_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/cherenkov"))
            .withFragmentShader(OukaMod.id("core/cherenkov"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Additive plain pipeline for the Cherenkov glow. Its OIT set is registered further down,
     * after the culture and pool water groups.
     */
    public static final RenderPipeline CHERENKOV = RenderPipelines.register(
            RenderPipeline.builder(CHERENKOV_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/cherenkov"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    /**
     * Culture snippet using the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet CULTURE_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/culture"))
            .withFragmentShader(OukaMod.id("core/culture"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent culture pipeline.
     */
    public static final RenderPipeline CULTURE = RenderPipelines.register(
            RenderPipeline.builder(CULTURE_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/culture"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Translucent culture OIT set, with no define.
     */
    public static final OitPipelineSet CULTURE_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_culture",
                    RenderPipeline.builder(CULTURE_SNIPPET))
                    .build()
    );

    /**
     * Pool water snippet using the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet POOL_WATER_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/pool_water"))
            .withFragmentShader(OukaMod.id("core/pool_water"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent water pipeline.
     */
    public static final RenderPipeline POOL_WATER = RenderPipelines.register(
            RenderPipeline.builder(POOL_WATER_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/pool_water"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Translucent water OIT set, with no define.
     */
    public static final OitPipelineSet POOL_WATER_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_pool_water",
                    RenderPipeline.builder(POOL_WATER_SNIPPET))
                    .build()
    );
    /**
     * Cherenkov's OIT set, placed apart from CHERENKOV but still after CHERENKOV_SNIPPET, which is
     * all the declaration order requires. OIT_ADDITIVE pairs with CHERENKOV's LIGHTNING blend.
     */
    public static final OitPipelineSet CHERENKOV_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_cherenkov",
                    RenderPipeline.builder(CHERENKOV_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    // ===== 探照灯体积光 =====
    private static final RenderPipeline.Snippet SUNBEAM_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/sunbeam"))
            .withFragmentShader(OukaMod.id("core/sunbeam"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Additive sunbeam pipeline with LIGHTNING blending.
     */
    public static final RenderPipeline SUNBEAM = RenderPipelines.register(
            RenderPipeline.builder(SUNBEAM_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/sunbeam"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );

    /**
     * Additive sunbeam OIT set, carrying OIT_ADDITIVE.
     */
    public static final OitPipelineSet SUNBEAM_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_sunbeam",
                    RenderPipeline.builder(SUNBEAM_SNIPPET)
                            .withShaderDefine("OIT_ADDITIVE"))
                    .build()
    );

    /**
     * Blueprint ghost snippet using the textured-quad layout and SAMPLER0 binding.
     */
    private static final RenderPipeline.Snippet BLUEPRINT_GHOST_SNIPPET = RenderPipeline.builder(RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/blueprint_ghost"))
            .withFragmentShader(OukaMod.id("core/blueprint_ghost"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Translucent ghost pipeline.
     */
    public static final RenderPipeline BLUEPRINT_GHOST = RenderPipelines.register(
            RenderPipeline.builder(BLUEPRINT_GHOST_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/blueprint_ghost"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    /**
     * Translucent ghost OIT set, with no define.
     */
    public static final OitPipelineSet BLUEPRINT_GHOST_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_blueprint_ghost",
                    RenderPipeline.builder(BLUEPRINT_GHOST_SNIPPET))
                    .build()
    );

    // 线香烟：粒子管线，替换为自带的 incense_smoke shader。
    public static final RenderPipeline INCENSE_SMOKE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/incense_smoke"))
                    .withVertexShader(OukaMod.id("core/incense_smoke"))
                    .withFragmentShader(OukaMod.id("core/incense_smoke"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build()
    );
    /**
     * Starts from OIT_PARTICLE_SNIPPET and overrides both shaders with incense_smoke, as
     * INCENSE_SMOKE does on PARTICLE_SNIPPET, so both smoke variants run this mod's shaders.
     * TACHYON_SPARK_OIT, by contrast, keeps the snippet's shaders. There is no define here,
     * matching the plain pipeline's TRANSLUCENT blend.
     */
    public static final OitPipelineSet INCENSE_SMOKE_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_incense_smoke",
                    RenderPipeline.builder(RenderPipelines.OIT_PARTICLE_SNIPPET)
                            .withVertexShader(OukaMod.id("core/incense_smoke"))
                            .withFragmentShader(OukaMod.id("core/incense_smoke")))
                    .build()
    );

    // ===== 传送带物品（实例化绘制）=====
    // 绑定 0：共享网格顶点；绑定 1：每实例数据（3 行模型矩阵、法线矩阵行、光照）。
    public static final VertexFormat BELT_ITEM_MESH = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Normal", GpuFormat.RGB32_FLOAT)
            .addAttribute("Emission", GpuFormat.R32_FLOAT)
            .build();

    /**
     * Per-instance layout on binding 1: three RGBA32_FLOAT rows (48 bytes), three RGB32_FLOAT
     * normal rows (36 bytes) and an RG16_SINT pair (4 bytes), for 88 bytes of attributes per
     * instance before any padding. The mesh format on binding 0 adds up the same way to 12 + 8 +
     * 12 + 4 = 36 bytes per vertex. Whatever fills these buffers has to write the fields in
     * exactly this order and width.
     */
    public static final VertexFormat BELT_ITEM_INSTANCE = VertexFormat.builder(1)
            .addAttribute("Row0", GpuFormat.RGBA32_FLOAT)
            .addAttribute("Row1", GpuFormat.RGBA32_FLOAT)
            .addAttribute("Row2", GpuFormat.RGBA32_FLOAT)
            .addAttribute("NormalRow0", GpuFormat.RGB32_FLOAT)
            .addAttribute("NormalRow1", GpuFormat.RGB32_FLOAT)
            .addAttribute("NormalRow2", GpuFormat.RGB32_FLOAT)
            .addAttribute("Light", GpuFormat.RG16_SINT)
            .build();

    /**
     * Starts from ITEM_SNIPPET but swaps in the belt_item vertex shader and feeds it from the two
     * formats above. The fragment shader is not overridden, so it comes from the snippet.
     * ALPHA_CUTOUT is passed as a shader define with value 0.1. The binding indices 0 and 1 here
     * must match the indices given to VertexFormat.builder for the mesh and instance formats.
     */
    public static final RenderPipeline BELT_ITEM = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ITEM_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/belt_item"))
                    .withVertexShader(OukaMod.id("core/belt_item"))
                    .withVertexBinding(0, BELT_ITEM_MESH)
                    .withVertexBinding(1, BELT_ITEM_INSTANCE)
                    .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build()
    );

    // ===== 机器外壳（实例化绘制）=====
    public static final VertexFormat OKE_MACHINE_MESH = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Normal", GpuFormat.RGB32_FLOAT)
            .build();

    /**
     * Machine instance layout: the same three RGBA32_FLOAT rows (48 bytes) and RG16_SINT pair (4
     * bytes) as the belt, with no normal rows but one R32_FLOAT Glow (4 bytes), for 56 bytes per
     * instance. Its mesh drops Emission, giving 12 + 8 + 12 = 32 bytes per vertex. Because the
     * formats differ, buffers packed for belt items do not fit OKE_MACHINE.
     */
    public static final VertexFormat OKE_MACHINE_INSTANCE = VertexFormat.builder(1)
            .addAttribute("Row0", GpuFormat.RGBA32_FLOAT)
            .addAttribute("Row1", GpuFormat.RGBA32_FLOAT)
            .addAttribute("Row2", GpuFormat.RGBA32_FLOAT)
            .addAttribute("Light", GpuFormat.RG16_SINT)
            .addAttribute("Glow", GpuFormat.R32_FLOAT)
            .build();

    /**
     * Mirrors BELT_ITEM's setup (ITEM_SNIPPET, its own vertex shader, the snippet's fragment
     * shader, ALPHA_CUTOUT 0.1, default colour target) over the machine mesh and instance formats.
     */
    public static final RenderPipeline OKE_MACHINE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ITEM_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/oke_machine"))
                    .withVertexShader(OukaMod.id("core/oke_machine"))
                    .withVertexBinding(0, OKE_MACHINE_MESH)
                    .withVertexBinding(1, OKE_MACHINE_INSTANCE)
                    .withShaderDefine("ALPHA_CUTOUT", 0.1f)
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .build()
    );

    /** 调用即触发类加载，从而注册上面所有管线。 */
    public static void init() {
    }
}
