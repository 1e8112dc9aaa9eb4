/** Stand-in for Minecraft's UniformType (not the real class): kinds of pipeline uniforms. */
package com.mojang.renderpearl.api.pipeline;

/** The kind of a uniform a pipeline declares. */
public enum UniformType {
    UNIFORM_BUFFER,
    TEXEL_BUFFER,
    COMBINED_IMAGE_SAMPLER
}
