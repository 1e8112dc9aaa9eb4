/** Stand-in for Minecraft's TextureSetup (not the real class): the textures a GUI element samples. */
package net.minecraft.client.gui.render;

import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;

/** Up to one texture and sampler for a GUI element. */
public record TextureSetup(GpuTextureView texture0, GpuSampler sampler0) {
    private static final TextureSetup NONE = new TextureSetup(null, null);

    public static TextureSetup noTexture() {
        return NONE;
    }
}
