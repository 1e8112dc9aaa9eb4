/** Stand-in for Minecraft's GpuBuffer (not the real class): a GPU buffer that only keeps its label, usage and size; nothing is uploaded. */
package com.mojang.renderpearl.api.buffers;

/** A buffer on the (absent) GPU: label, usage flags and size. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1;
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_HINT_CLIENT_STORAGE = 4;
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_COPY_SRC = 16;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    public static final int USAGE_UNIFORM_TEXEL_BUFFER = 256;

    private final String label;
    private final int usage;
    private final long size;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        this.label = label;
        this.usage = usage;
        this.size = size;
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public long size() {
        return size;
    }

    public boolean isClosed() {
        return closed;
    }

    /** A slice covering the whole buffer. */
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    /** A slice of the buffer. */
    public GpuBufferSlice slice(long offset, long length) {
        // There is no range check here, unlike Minecraft, which throws when the slice falls
        // outside the buffer.
        return new GpuBufferSlice(this, offset, length);
    }

    @Override
    public void close() {
        closed = true;
    }
}
