/** Stand-in for Minecraft's RenderPass (not the real class): a render pass that accepts state and draw calls and draws nothing. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.function.Supplier;

/** A render pass: keeps the bound pipeline and counts draws; nothing is drawn. */
public class RenderPass implements AutoCloseable {
    private final String label;
    private final CommandEncoder encoder;
    private CompiledRenderPipeline pipeline;
    private int draws;
    private boolean closed;

    public RenderPass(String label, CommandEncoder encoder) {
        this.label = label;
        this.encoder = encoder;
    }

    public String label() {
        return label;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public CompiledRenderPipeline pipeline() {
        return pipeline;
    }

    public void pushDebugGroup(Supplier<String> name) {
    }

    public void popDebugGroup() {
    }

    public void setUniform(String name, GpuBuffer buffer) {
    }

    public void setUniform(String name, GpuBufferSlice slice) {
    }

    public void setUniform(String name, GpuTextureView view, GpuSampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice slice) {
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, IndexType type) {
    }

    public void enableScissor(int x, int y, int width, int height) {
    }

    public void disableScissor() {
    }

    /**
     * This only counts, with no check for a set pipeline or a closed pass, unlike Minecraft, which
     * validates that state and then draws.
     */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        draws++;
        encoder.countDraw(pipeline);
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        draws++;
        encoder.countDraw(pipeline);
    }

    /** Draw calls taken so far. */
    public int draws() {
        return draws;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Width of index values. */
    public enum IndexType {
        SHORT(2),
        INT(4);

        private final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }

        /** Bytes per index. */
        public int bytes() {
            return bytes;
        }
    }
}
