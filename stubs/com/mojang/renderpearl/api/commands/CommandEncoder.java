/** Stand-in for Minecraft's CommandEncoder (not the real class): accepts buffer writes, copies and render passes and does nothing with them. */
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

/** Records GPU commands; the stand-in accepts them and does nothing. */
public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor) {
        return new RenderPass(label.get());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get());
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
    }

    public void writeToTexture(GpuTexture texture, ByteBuffer data, int mip, int depth, int x, int y, int width,
            int height) {
    }
}
