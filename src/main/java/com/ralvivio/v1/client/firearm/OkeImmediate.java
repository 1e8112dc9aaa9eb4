package com.ralvivio.v1.client.firearm;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.rig.RigModel;
import com.ralvivio.v1.oke.rig.RigPose;

import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Immediate-mode rig drawing: compose the bone transforms with the frame, skin the mesh, and stream the quads
 * of visible bones straight into a {@link VertexConsumer}.
 *
 * <ul>
 *   <li>{@link #transform}: one point through a transform.
 *   <li>{@link #skin}: frame times each bone into a caller-owned scratch, then skinned positions and normals.
 *   <li>{@link #emit}: position, colour, uv, overlay, light and normal per vertex, for every visible bone.
 * </ul>
 */
public final class OkeImmediate {

    private OkeImmediate() {
    }

    /**
     * Multiplies the frame by each bone's transform (twelve floats per bone) into {@code scratch}, then skins
     * positions and normals from it.
     */
    public static void skin(RigModel model, float[] local, float[] frame,
                            float[] scratch, float[] positions, int posOff, float[] normals, int nrmOff) {
        int bones = model.boneCount();
        for (int bone = 0; bone < bones; bone++) {
            // Twelve floats per bone, so the scratch must hold boneCount times twelve, and local
            // the same layout.
            int at = bone * 12;
            RigMath.multiply(frame, 0, local, at, scratch, at);
        }
        // Skinning reads the composed transforms, so the loop above must finish first.
        model.skinPositions(scratch, 0, positions, posOff);
        model.skinNormals(scratch, 0, normals, nrmOff);
    }

    /** Transforms one point through the transform at {@code frame[frameAt]}. */
    public static void transform(float[] frame, int frameAt, float x, float y, float z,
                                 float[] out, int outAt) {
        RigMath.transformPoint(frame, frameAt, x, y, z, out, outAt);
    }

    /**
     * Copies each bone's visibility into {@code out[off..off+bones)}.
     */
    public static void captureVisibility(RigPose pose, boolean[] out, int off) {
        int bones = pose.model().boneCount();
        for (int b = 0; b < bones; b++) {
            out[off + b] = pose.isVisible(b);
        }
    }

    /**
     * Streams the skinned mesh, quad by quad; an invisible bone emits nothing.
     */
    public static void emit(PoseStack.Pose pose, VertexConsumer consumer,
                            RigModel model, boolean[] visible, int visOff,
                            float[] positions, int posOff, float[] normals, int nrmOff,
                            int light) {
        int bones = model.boneCount();
        for (int bone = 0; bone < bones; bone++) {
            // Visibility is indexed from visOff by bone, as laid out by captureVisibility.
            if (!visible[visOff + bone]) {
                continue;
            }
            int first = model.boneFirstQuad(bone);
            int end = first + model.boneQuadCount(bone);
            for (int quad = first; quad < end; quad++) {
                // Normals are stored once per quad, while positions are stored per corner, four
                // per quad.
                int n = nrmOff + quad * 3;
                float nx = normals[n];
                float ny = normals[n + 1];
                float nz = normals[n + 2];
                // Four corners, sharing the quad's normal.
                for (int corner = 0; corner < 4; corner++) {
                    int vertex = quad * 4 + corner;
                    int p = posOff + vertex * 3;
                    consumer.addVertex(pose, positions[p], positions[p + 1], positions[p + 2])
                            .setColor(-1)
                            .setUv(model.vertexUv(vertex, 0), model.vertexUv(vertex, 1))
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, nx, ny, nz);
                }
            }
        }
    }
}
