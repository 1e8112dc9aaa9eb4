/** Stand-in for Minecraft's GpuBufferSlice (not the real class): a range of a GPU buffer. */
package com.mojang.renderpearl.api.buffers;

/** A range (offset and length) of a {@link GpuBuffer}. */
public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
