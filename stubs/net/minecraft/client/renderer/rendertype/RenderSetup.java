/** Stand-in for Minecraft's RenderSetup (not the real class): the state of a render type: pipeline, textures, OIT set and flags. */
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** How a render type draws. */
public final class RenderSetup {
    private final RenderPipeline pipeline;
    private final Map<String, Identifier> textures;
    private final OitPipelineSet oitPipelines;
    private final boolean useLightmap;
    private final boolean useOverlay;
    private final boolean sortOnUpload;

    private RenderSetup(Builder b) {
        this.pipeline = b.pipeline;
        this.textures = Collections.unmodifiableMap(new LinkedHashMap<>(b.textures));
        this.oitPipelines = b.oitPipelines;
        this.useLightmap = b.useLightmap;
        this.useOverlay = b.useOverlay;
        this.sortOnUpload = b.sortOnUpload;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public Map<String, Identifier> textures() {
        return textures;
    }

    public OitPipelineSet oitPipelines() {
        return oitPipelines;
    }

    public boolean useLightmap() {
        return useLightmap;
    }

    public boolean useOverlay() {
        return useOverlay;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** Collects the setup. */
    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private OitPipelineSet oitPipelines;
        private boolean useLightmap;
        private boolean useOverlay;
        private boolean sortOnUpload;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder setOitPipelines(OitPipelineSet set) {
            this.oitPipelines = set;
            return this;
        }

        public Builder useLightmap() {
            this.useLightmap = true;
            return this;
        }

        public Builder useOverlay() {
            this.useOverlay = true;
            return this;
        }

        public Builder sortOnUpload() {
            this.sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this);
        }
    }
}
