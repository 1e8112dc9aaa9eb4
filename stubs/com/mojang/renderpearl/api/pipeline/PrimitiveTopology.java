/** Stand-in for Minecraft's PrimitiveTopology (not the real class): how vertices form primitives, with vertices per primitive. */
package com.mojang.renderpearl.api.pipeline;

/** How vertices are grouped into primitives. */
public enum PrimitiveTopology {
    POINTS(1),
    LINES(2),
    TRIANGLES(3),
    TRIANGLE_STRIP(1),
    QUADS(4);

    private final int vertices;

    PrimitiveTopology(int vertices) {
        this.vertices = vertices;
    }

    /** Vertices per primitive. */
    public int vertices() {
        return vertices;
    }
}
