/*
 * Registers the render pipelines used by SigilPass and SigilMesh, and the render type that carries
 * mesh vertices into them. Everything is built in static initialisers, so registration happens
 * when the class is first initialised. The decal pipeline's bind group layouts name the SigilDepth
 * and SigilBuffer uniforms that SigilPass binds by those names. The mesh snippet's
 * POSITION_TEX_COLOR format and QUADS topology match the position, UV and colour, four vertices
 * per cell, that SigilMesh writes. Culling is off, so the grid shows whatever its winding.
 */
package com.ralvivio.v1.client.sorcery.sigil;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.render.OukaRenderTypes;

import java.util.Optional;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/** The pipelines and render type for both sigil paths. */
public final class SigilPipelines {

    private SigilPipelines() {
    }

    /** The sampled scene depth. */
    public static final BindGroupLayout SAMPLERS = BindGroupLayout.builder()
            .withUniform("SigilDepth", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /** The per-frame uniform block. */
    public static final BindGroupLayout BUFFER = BindGroupLayout.builder()
            .withUniform("SigilBuffer", UniformType.UNIFORM_BUFFER)
            .build();

    /** The decal: a full-screen triangle with no depth state. */
    public static final RenderPipeline DECAL = RenderPipelines.register(
            RenderPipeline.builder()
                    .withLocation(OukaMod.id("pipeline/sigil"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(OukaMod.id("core/ouka_sigil"))
                    .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                    .withBindGroupLayout(SAMPLERS)
                    .withBindGroupLayout(BUFFER)
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    .withDepthStencilState(Optional.empty())
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .build());

    /** Shared state of the mesh pipelines: textured, coloured quads with no culling. */
    private static final RenderPipeline.Snippet MESH_SNIPPET = RenderPipeline.builder(
                    RenderPipelines.MATRICES_FOG_SNIPPET)
            .withVertexShader(OukaMod.id("core/sigil_mesh"))
            .withFragmentShader(OukaMod.id("core/sigil_mesh"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .buildSnippet();

    /**
     * Because depth is not written, the grid does not occlude later geometry or other sigils, yet
     * it is still hidden behind scene geometry by the depth test.
     */
    public static final RenderPipeline MESH = RenderPipelines.register(
            RenderPipeline.builder(MESH_SNIPPET)
                    .withLocation(OukaMod.id("pipeline/sigil_mesh"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
                    /* Depth is tested but not written. */
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .build());

    /** The mesh's OIT pipelines, built with the additive define. */
    public static final OitPipelineSet MESH_OIT = RenderPipelines.register(
            OitPipelineSet.builder("ouka_sigil_mesh",
                    RenderPipeline.builder(MESH_SNIPPET).withShaderDefine("OIT_ADDITIVE")).build());

    /**
     * SigilMesh.submit uses this type. Sampler0 is the texture the mesh shader samples with the
     * UVs from emit, and MESH_OIT is attached for order-independent transparency.
     */
    public static final RenderType MESH_TYPE = RenderType.create("ouka_sigil_mesh",
            RenderSetup.builder(MESH)
                    .withTexture("Sampler0", OukaRenderTypes.CORE)
                    .setOitPipelines(MESH_OIT)
                    .createRenderSetup());

    public static void init() {
        // Reading the fields runs the static initialisers that register the pipelines; if any came
        // back null, this throws.
        if (DECAL == null || MESH == null || MESH_OIT == null || MESH_TYPE == null) {
            throw new IllegalStateException("the sigil pipelines are missing");
        }
    }
}
