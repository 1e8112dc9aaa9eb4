/** Stand-in for Minecraft's PoseStack (not the real class): a real stack of pose and normal matrices on joml. */
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of poses: each holds a model matrix and the matching normal matrix. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** The top pose. */
    public Pose last() {
        return stack.peek();
    }

    public void pushPose() {
        stack.push(last().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack underflow");
        }
        stack.pop();
    }

    /** True when only the base pose is left. */
    public boolean isEmpty() {
        return stack.size() == 1;
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(Vector3f v) {
        translate(v.x, v.y, v.z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) {
                p.normal.scale(-1.0F);
            }
            return;
        }
        p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
    }

    public void mulPose(Quaternionfc rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        Pose p = last();
        p.pose.mul(matrix);
        p.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    public void rotate(Quaternionfc rotation) {
        mulPose(rotation);
    }

    /** Rotates by degrees around an axis. */
    public void rotateDegrees(Axis axis, float degrees) {
        mulPose(axis.rotationDegrees(degrees));
    }

    public void rotateAround(Quaternionfc rotation, float x, float y, float z) {
        Pose p = last();
        p.pose.rotateAround(rotation, x, y, z);
        p.normal.rotate(rotation);
    }

    /** One entry: the model matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        public Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }

        /** Transforms a normal by the normal matrix and normalises it into {@code out}. */
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            return normal.transform(x, y, z, out).normalize();
        }

        public void translate(float x, float y, float z) {
            pose.translate(x, y, z);
        }

        public void rotate(Quaternionfc rotation) {
            pose.rotate(rotation);
            normal.rotate(rotation);
        }

        public void scale(float x, float y, float z) {
            pose.scale(x, y, z);
            normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }
}
