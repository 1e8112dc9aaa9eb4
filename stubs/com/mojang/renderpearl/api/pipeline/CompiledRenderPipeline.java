/** Stand-in for Minecraft's CompiledRenderPipeline (not the real class): the compiled form of a pipeline; only keeps the pipeline. */
package com.mojang.renderpearl.api.pipeline;

/** A pipeline "compiled" for the device: just the description. */
public record CompiledRenderPipeline(RenderPipeline info) {
    /**
     * This is always true here, unlike Minecraft, which reports false when the shaders failed to
     * compile.
     */
    public boolean isValid() {
        return true;
    }
}
