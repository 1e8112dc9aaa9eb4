/** Stand-in for Minecraft's CommandEncoder (not the real class): accepts buffer writes, copies and render passes and counts the draws of its render passes by pipeline. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import net.minecraft.resources.Identifier;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/** Records GPU commands; the stand-in accepts them, counts the draws by pipeline and draws nothing. */
public class CommandEncoder {
    private final Map<Identifier, Integer> draws = new ConcurrentHashMap<>();

    /** Draw calls issued so far in this encoder's render passes, by the location of the pipeline bound. */
    public Map<Identifier, Integer> drawsByPipeline() {
        return Map.copyOf(draws);
    }

    void countDraw(CompiledRenderPipeline pipeline) {
        if (pipeline != null) {
            draws.merge(pipeline.info().getLocation(), 1, Integer::sum);
        }
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor) {
        return new RenderPass(label.get(), this);
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get(), this);
    }

    /**
     * This and writeToTexture drop the data, unlike Minecraft, which copies it to the buffer or
     * texture.
     */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mip, int depth, int x, int y, int width,
            int height) {
    }
}
