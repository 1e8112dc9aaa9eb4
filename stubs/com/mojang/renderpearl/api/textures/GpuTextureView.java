/** Stand-in for Minecraft's GpuTextureView (not the real class): a view of a texture. */
package com.mojang.renderpearl.api.textures;

/** A view of a {@link GpuTexture}. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return texture;
    }

    public int getWidth(int mip) {
        return texture.getWidth(mip);
    }

    public int getHeight(int mip) {
        return texture.getHeight(mip);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
