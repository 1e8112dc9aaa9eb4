/** Stand-in for Minecraft's DepthStencilState (not the real class): depth test and write settings. */
package com.mojang.renderpearl.api.pipeline;

/** Depth test and depth write of a pipeline. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
}
