/** Stand-in for Minecraft's VertexConsumer (not the real class): receives vertex data; the default methods transform by a pose and forward to the basic ones. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2fc;
import org.joml.Matrix4fc;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Something that takes vertices: position, colour, texture, overlay, light and normal. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    VertexConsumer setLineWidth(float width);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setOverlay(int packed) {
        return setUv1(packed & 0xFFFF, packed >>> 16);
    }

    default VertexConsumer setLight(int packed) {
        return setUv2(packed & 0xFFFF, packed >>> 16);
    }

    default VertexConsumer addVertex(Matrix4fc pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc v) {
        return addVertex(pose.pose(), v.x(), v.y(), v.z());
    }

    default VertexConsumer addVertex(Vector3fc v) {
        return addVertex(v.x(), v.y(), v.z());
    }

    default VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        return addVertex(p.x, p.y, 0.0F);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.transformNormal(x, y, z, new Vector3f());
        return setNormal(n.x, n.y, n.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, Vector3fc n) {
        return setNormal(pose, n.x(), n.y(), n.z());
    }

    /** Adds one full vertex. */
    default void addVertex(float x, float y, float z, int argb, float u, float v, int overlay, int light,
            float nx, float ny, float nz) {
        addVertex(x, y, z);
        setColor(argb);
        setUv(u, v);
        setOverlay(overlay);
        setLight(light);
        setNormal(nx, ny, nz);
    }
}
