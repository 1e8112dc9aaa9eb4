/** Stand-in for Minecraft's RenderTarget (not the real class): a frame buffer holder with size and colour/depth texture views; nothing is drawn. */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** A render target: size, a colour texture and an optional depth texture. */
public class RenderTarget {
    public int width;
    public int height;
    private final String label;
    private final GpuFormat colorFormat;
    private final GpuFormat depthFormat;
    private GpuTexture colorTexture;
    private GpuTextureView colorTextureView;
    private GpuTexture depthTexture;
    private GpuTextureView depthTextureView;

    public RenderTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        this.label = label;
        this.colorFormat = colorFormat;
        this.depthFormat = depthFormat;
        resize(width, height);
    }

    public void resize(int width, int height) {
        destroyBuffers();
        this.width = width;
        this.height = height;
        int usage = GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_DST
                | GpuTexture.USAGE_COPY_SRC;
        if (colorFormat != null) {
            colorTexture = new GpuTexture(label + " colour", usage, colorFormat, width, height, 1, 1);
            colorTextureView = new GpuTextureView(colorTexture);
        }
        if (depthFormat != null) {
            depthTexture = new GpuTexture(label + " depth", usage, depthFormat, width, height, 1, 1);
            depthTextureView = new GpuTextureView(depthTexture);
        }
    }

    public void destroyBuffers() {
        if (colorTexture != null) {
            colorTexture.close();
            colorTextureView.close();
        }
        if (depthTexture != null) {
            depthTexture.close();
            depthTextureView.close();
        }
        colorTexture = null;
        colorTextureView = null;
        depthTexture = null;
        depthTextureView = null;
    }

    /**
     * This stub does nothing, unlike Minecraft, where this copies the other target's depth texture
     * into this target's depth texture.
     */
    public void copyDepthFrom(RenderTarget other) {
    }

    public void copyColorFrom(RenderTarget other) {
    }

    public GpuTexture getColorTexture() {
        return colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return depthTextureView;
    }
}
