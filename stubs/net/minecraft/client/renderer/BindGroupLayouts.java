/** Stand-in for Minecraft's BindGroupLayouts (not the real class): the game's common bind group layouts. */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

/** Shared bind group layouts. */
public final class BindGroupLayouts {
    public static final BindGroupLayout GLOBALS = BindGroupLayout.builder()
            .withUniform("Globals", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout MATRICES_FOG = BindGroupLayout.builder()
            .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .withUniform("Fog", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder()
            .withUniform("Sampler0", UniformType.COMBINED_IMAGE_SAMPLER).build();
    public static final BindGroupLayout IN_SAMPLER = BindGroupLayout.builder()
            .withUniform("InSampler", UniformType.COMBINED_IMAGE_SAMPLER).build();

    private BindGroupLayouts() {
    }
}
