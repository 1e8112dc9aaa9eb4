/** Stand-in for Minecraft's TextureTarget (not the real class): an off-screen render target. */
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

/** An off-screen {@link RenderTarget}. */
public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        super(label, width, height, colorFormat, depthFormat);
    }
}
