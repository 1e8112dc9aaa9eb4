/** Stand-in for Minecraft's GpuTexture (not the real class): a texture holder keeping label, usage, format and size; nothing is allocated. */
package com.mojang.renderpearl.api.textures;

import com.mojang.renderpearl.api.GpuFormat;

/** A texture on the (absent) GPU. */
public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;
    public static final int USAGE_CUBEMAP_COMPATIBLE = 16;

    private final String label;
    private final int usage;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private boolean closed;

    public GpuTexture(String label, int usage, GpuFormat format, int width, int height, int depthOrLayers, int mipLevels) {
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    public int usage() {
        return usage;
    }

    public GpuFormat getFormat() {
        return format;
    }

    public int getWidth(int mip) {
        return Math.max(1, width >> mip);
    }

    public int getHeight(int mip) {
        return Math.max(1, height >> mip);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Only sets the flag: nothing is released here, while Minecraft's device textures free
        // their GPU storage when closed.
        closed = true;
    }
}
