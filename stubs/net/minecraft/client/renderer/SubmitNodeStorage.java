/** Stand-in for Minecraft's SubmitNodeStorage (not the real class): a submit collector that runs each custom geometry renderer into a vertex sink and counts submissions. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The frame's collector: geometry callbacks run against a sink that counts vertices and keeps nothing. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private int submissions;
    private final CountingConsumer sink = new CountingConsumer();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return this;
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        submissions++;
        renderer.render(pose.last(), sink);
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        submissions++;
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float lineWidth,
            boolean translucent) {
        submissions++;
    }

    public int submissions() {
        return submissions;
    }

    public int vertices() {
        return sink.vertices;
    }

    /** Counts vertices. */
    static final class CountingConsumer implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
