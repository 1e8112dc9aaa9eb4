/** Stand-in for Minecraft's SubmitNodeStorage (not the real class): a submit collector that runs each custom geometry renderer into a vertex sink, counts submissions and records each one (kind, render type, model or part, pose). */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Matrix4f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The frame's collector: geometry callbacks run against a sink that counts vertices and keeps nothing. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private int submissions;
    private final CountingConsumer sink = new CountingConsumer();
    private final List<Node> nodes = new ArrayList<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        // Every order gets this same collector, so all orders share one list in call order; the
        // game's storage keeps a collection per order.
        return this;
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        submissions++;
        nodes.add(new Node("custom_geometry", type, null, null, pose));
        // Runs the renderer at once into a counting sink; the game stores the submission and
        // builds it later.
        renderer.render(pose.last(), sink);
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode mode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        submissions++;
        nodes.add(new Node("text", null, null, null, pose));
    }

    @Override
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float lineWidth,
            boolean translucent) {
        submissions++;
        nodes.add(new Node("shape_outline", type, null, null, pose));
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int lightCoords,
            int overlayCoords, int outlineColor) {
        submissions++;
        nodes.add(new Node("model", type, model, state, pose));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int lightCoords, int overlayCoords) {
        submissions++;
        nodes.add(new Node("model_part", type, part, null, pose));
    }

    /** Everything submitted so far, in order. */
    public List<Node> nodes() {
        return Collections.unmodifiableList(nodes);
    }

    public int submissions() {
        return submissions;
    }

    public int vertices() {
        return sink.vertices;
    }

    /**
     * One submission: its kind ({@code custom_geometry}, {@code text}, {@code shape_outline}, {@code model},
     * {@code model_part}), render type, the model or part and the model's state (null for the other kinds), and the
     * pose it was submitted at.
     */
    public record Node(String kind, RenderType type, Object subject, Object state, Matrix4f pose) {
        Node(String kind, RenderType type, Object subject, Object state, PoseStack pose) {
            this(kind, type, subject, state, new Matrix4f(pose.last().pose()));
        }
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
