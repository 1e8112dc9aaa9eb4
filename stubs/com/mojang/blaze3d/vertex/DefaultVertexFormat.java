/** Stand-in for Minecraft's DefaultVertexFormat (not the real class): the game's common vertex layouts. */
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.vertex.VertexFormat;

/** Common vertex layouts on binding 0. */
public final class DefaultVertexFormat {
    public static final VertexFormat POSITION = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT).build();
    public static final VertexFormat POSITION_COLOR = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT).addAttribute("Color", GpuFormat.RGBA8_UNORM).build();
    public static final VertexFormat POSITION_TEX_COLOR = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT).addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM).build();

    private DefaultVertexFormat() {
    }
}
