/** Stand-in for Minecraft's AbstractTexture (not the real class): a texture holding its GPU texture, view and sampler. */
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A texture known to the texture manager. */
public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler;

    public GpuTexture getTexture() {
        return texture;
    }

    public GpuTextureView getTextureView() {
        return textureView;
    }

    public GpuSampler getSampler() {
        return sampler;
    }

    @Override
    public void close() {
        if (texture != null) {
            texture.close();
        }
        if (textureView != null) {
            textureView.close();
        }
    }
}
