/** Stand-in for Minecraft's FilterMode (not the real class): texture filtering modes. */
package com.mojang.renderpearl.api.textures;

/** How a sampler filters texels. */
public enum FilterMode {
    NEAREST,
    LINEAR
}
