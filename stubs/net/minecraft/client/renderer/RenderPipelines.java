/** Stand-in for Minecraft's RenderPipelines (not the real class): the game's pipelines and snippets, and the list of registered pipelines. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Well-known pipelines and snippets; {@link #register} keeps every pipeline and OIT set it is given. */
public final class RenderPipelines {
    private static final List<RenderPipeline> PIPELINES = new ArrayList<>();
    private static final List<OitPipelineSet> OIT_SETS = new ArrayList<>();

    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = RenderPipeline.builder()
            .withBindGroupLayout(BindGroupLayouts.GLOBALS).buildSnippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.MATRICES_FOG).buildSnippet();
    public static final RenderPipeline.Snippet GUI_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader("core/gui").withFragmentShader("core/gui")
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR).withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).buildSnippet();
    public static final RenderPipeline.Snippet ITEM_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader("core/item").withFragmentShader("core/item")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0).withPrimitiveTopology(PrimitiveTopology.QUADS).buildSnippet();
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader("core/particle").withFragmentShader("core/particle")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0).withPrimitiveTopology(PrimitiveTopology.QUADS).buildSnippet();
    public static final RenderPipeline.Snippet OIT_PARTICLE_SNIPPET = RenderPipeline.builder(PARTICLE_SNIPPET)
            .withShaderDefine("OIT").buildSnippet();
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withVertexShader("core/entity").withFragmentShader("core/entity")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0).withPrimitiveTopology(PrimitiveTopology.QUADS).buildSnippet();

    /**
     * Only these few pipelines are declared and registered, so getStaticPipelines lists just
     * these; the game's class has many more, such as its terrain, sky and text pipelines.
     */
    public static final RenderPipeline GUI = register(RenderPipeline.builder(GUI_SNIPPET)
            .withLocation("pipeline/gui").build());
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(GUI_SNIPPET)
            .withLocation("pipeline/gui_textured").withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR).build());
    public static final RenderPipeline ITEM_CUTOUT = register(RenderPipeline.builder(ITEM_SNIPPET)
            .withLocation("pipeline/item_cutout").withShaderDefine("ALPHA_CUTOUT", 0.1F).build());
    public static final RenderPipeline ITEM_TRANSLUCENT = register(RenderPipeline.builder(ITEM_SNIPPET)
            .withLocation("pipeline/item_translucent")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());
    public static final RenderPipeline ENTITY_CUTOUT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/entity_cutout").withShaderDefine("ALPHA_CUTOUT", 0.1F).build());
    public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/entity_translucent")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());
    public static final RenderPipeline EYES = register(RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation("pipeline/eyes").withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE)).build());
    public static final RenderPipeline LIGHTNING = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/lightning").withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING)).build());
    public static final RenderPipeline LINES = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/lines").withPrimitiveTopology(PrimitiveTopology.LINES).build());
    public static final RenderPipeline LINES_TRANSLUCENT = register(RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation("pipeline/lines_translucent").withPrimitiveTopology(PrimitiveTopology.LINES)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT)).build());
    public static final OitPipelineSet OIT_ENTITY = register(
            OitPipelineSet.builder("entity", RenderPipeline.builder(ENTITY_SNIPPET)).build());

    private RenderPipelines() {
    }

    /** Keeps a pipeline and returns it. */
    public static synchronized RenderPipeline register(RenderPipeline pipeline) {
        PIPELINES.add(pipeline);
        return pipeline;
    }

    /** Keeps an OIT set and returns it. */
    public static synchronized OitPipelineSet register(OitPipelineSet set) {
        OIT_SETS.add(set);
        return set;
    }

    public static synchronized List<RenderPipeline> getStaticPipelines() {
        return Collections.unmodifiableList(new ArrayList<>(PIPELINES));
    }

    public static synchronized List<OitPipelineSet> getOitPipelineSets() {
        return Collections.unmodifiableList(new ArrayList<>(OIT_SETS));
    }

    static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }
}
