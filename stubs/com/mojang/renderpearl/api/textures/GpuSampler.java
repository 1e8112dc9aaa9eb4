/** Stand-in for Minecraft's GpuSampler (not the real class): a sampler holder with its filter mode. */
package com.mojang.renderpearl.api.textures;

/** A sampler: its filter mode and whether it clamps to the edge. */
public class GpuSampler {
    private final FilterMode filter;
    private final boolean clampToEdge;

    public GpuSampler(FilterMode filter, boolean clampToEdge) {
        this.filter = filter;
        this.clampToEdge = clampToEdge;
    }

    public FilterMode filter() {
        return filter;
    }
}
