/** Stand-in for Minecraft's GpuFormat (not the real class): the pixel and vertex attribute formats, with their byte sizes. */
package com.mojang.renderpearl.api;

/** A GPU data format, with the number of bytes one element takes. */
public enum GpuFormat {
    R32_FLOAT(4),
    RG32_FLOAT(8),
    RGB32_FLOAT(12),
    RGBA32_FLOAT(16),
    RG16_SINT(4),
    RGBA8_UNORM(4);

    private final int size;

    GpuFormat(int size) {
        this.size = size;
    }

    /** Bytes per element. */
    public int size() {
        return size;
    }
}
