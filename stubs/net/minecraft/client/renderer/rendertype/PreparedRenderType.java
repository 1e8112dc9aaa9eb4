/** Stand-in for Minecraft's PreparedRenderType (not the real class): a render type resolved for a draw: the textures to bind and the transform slice. */
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A render type ready for drawing. */
public record PreparedRenderType(RenderType renderType, List<Texture> textures, GpuBufferSlice dynamicTransforms) {
    /** Resolves each texture of the type through the texture manager. */
    public static PreparedRenderType of(RenderType type) {
        List<Texture> textures = new ArrayList<>();
        for (Map.Entry<String, Identifier> e : type.setup().textures().entrySet()) {
            AbstractTexture t = Minecraft.getInstance().getTextureManager().getTexture(e.getValue());
            GpuSampler sampler = t != null && t.getSampler() != null ? t.getSampler()
                    : RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
            textures.add(new Texture(e.getKey(), t == null ? null : t.getTextureView(), sampler));
        }
        return new PreparedRenderType(type, List.copyOf(textures),
                RenderSystem.getDynamicUniforms().writeTransform(new Matrix4f()));
    }

    /** One sampler binding. */
    public record Texture(String name, GpuTextureView textureView, GpuSampler sampler) {
    }
}
