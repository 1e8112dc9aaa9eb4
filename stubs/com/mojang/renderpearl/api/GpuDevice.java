/** Stand-in for Minecraft's GpuDevice (not the real class): creates buffer, texture and encoder holders; nothing touches a GPU. */
package com.mojang.renderpearl.api;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/** The (absent) GPU: hands out holders for buffers, textures and command encoders. */
public class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        // Only the remaining byte count is kept and the bytes are dropped, unlike Minecraft, which
        // fills the new buffer with them.
        return new GpuBuffer(label.get(), usage, data.remaining());
    }

    public GpuTexture createTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers,
            int mipLevels) {
        return new GpuTexture(label, usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height,
            int depthOrLayers, int mipLevels) {
        return createTexture(label.get(), usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }
}
