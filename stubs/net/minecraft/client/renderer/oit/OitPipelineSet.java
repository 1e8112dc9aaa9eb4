/** Stand-in for Minecraft's OitPipelineSet (not the real class): the pipelines of one effect for order-independent transparency, built from a base pipeline builder. */
package net.minecraft.client.renderer.oit;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;

/** The OIT variants of one effect: accumulate and reveal pipelines. */
public final class OitPipelineSet {
    private final String name;
    private final RenderPipeline accumulate;
    private final RenderPipeline reveal;

    private OitPipelineSet(String name, RenderPipeline accumulate, RenderPipeline reveal) {
        this.name = name;
        this.accumulate = accumulate;
        this.reveal = reveal;
    }

    /** A set named after the effect, built from the base builder with the OIT defines added. */
    public static Builder builder(String name, RenderPipeline.Builder base) {
        return new Builder(name, base);
    }

    public String name() {
        return name;
    }

    public RenderPipeline accumulate() {
        return accumulate;
    }

    public RenderPipeline reveal() {
        return reveal;
    }

    /** Builds the set. */
    public static final class Builder {
        private final String name;
        private final RenderPipeline.Builder base;

        private Builder(String name, RenderPipeline.Builder base) {
            this.name = name;
            this.base = base;
        }

        public OitPipelineSet build() {
            RenderPipeline.Snippet s = base.buildSnippet();
            RenderPipeline accumulate = RenderPipeline.builder(s).withShaderDefine("OIT_ACCUMULATE")
                    .withLocation(Identifier.withDefaultNamespace("pipeline/oit/" + name + "_accumulate")).build();
            RenderPipeline reveal = RenderPipeline.builder(s).withShaderDefine("OIT_REVEAL")
                    .withLocation(Identifier.withDefaultNamespace("pipeline/oit/" + name + "_reveal")).build();
            return new OitPipelineSet(name, accumulate, reveal);
        }
    }
}
