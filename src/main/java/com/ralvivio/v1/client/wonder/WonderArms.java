/*
 * Draws the local player's two first-person arms by turning the rig's bone matrices into JOML
 * poses and handing them to the player's own avatar renderer. submit receives the rig model, a
 * flat array of per-bone 3x4 matrices and a 3x4 frame, and armPose combines frame, bone matrix and
 * bone pivot for each hand bone. The pose stack is pushed and popped around each hand so one
 * hand's transform never carries into the other. Each draw records the matrices it used in static
 * fields and bumps a counter, which the getters expose as copies; with the debug property set,
 * coloured cubes also mark selected bones.
 */
package com.ralvivio.v1.client.wonder;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.oke.rig.RigModel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerSkin;

import org.joml.Matrix4f;

/**
 * The player's arms, drawn in first person at the rig's hand bones with the
 * player's own renderer, skin and sleeves.
 */
public final class WonderArms {

    /**
     * Arms submitted since the class loaded: two per call to submit that finds a local player,
     * none when the player is null.
     */
    private static int drawn;
    // The matrices of the last draw, kept for inspection.
    private static Matrix4f lastBase, lastRight, lastLeft, lastLeftEye, lastRightEye;

    /**
     * The left hand's pose in view space (model-view stack times current pose times bone pose), or
     * null before any draw; a copy is returned so callers cannot alter the stored matrix.
     */
    public static Matrix4f lastLeftEye() {
        return lastLeftEye == null ? null : new Matrix4f(lastLeftEye);
    }

    /**
     * The right hand's counterpart of lastLeftEye, also returned as a copy.
     */
    public static Matrix4f lastRightEye() {
        return lastRightEye == null ? null : new Matrix4f(lastRightEye);
    }

    /** The last left arm pose. */
    public static Matrix4f lastLeft() {
        return lastLeft == null ? null : new Matrix4f(lastLeft);
    }

    /** The model-view stack times the pose at the last draw. */
    public static Matrix4f lastBase() {
        return lastBase == null ? null : new Matrix4f(lastBase);
    }

    public static Matrix4f lastRight() {
        return lastRight == null ? null : new Matrix4f(lastRight);
    }

    private WonderArms() {
    }

    public static int drawn() {
        return drawn;
    }

    /**
     * Draw the right and left arms at the rig's hand bones, plus debug markers when
     * they are switched on.
     */
    public static void submit(final PoseStack pose, final SubmitNodeCollector submit,
                              final RigModel model, final float[] matrices, final float[] frame,
                              final int light) {
        // Without a local player nothing is drawn, the counter stays put and the last-draw
        // matrices keep their previous values.
        final LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Cast through Object: the dispatcher's return type does not convert directly.
        final AvatarRenderer<?> renderer = (AvatarRenderer<?>) (Object)
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player);
        final PlayerSkin skin = player.getSkin();
        final boolean sleeve = player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
        final Matrix4f right = armPose(frame, matrices, model, model.requireBone("righthand_pos"));
        // Captured once per draw and reused for both eye-space matrices below, so both hands are
        // measured against the same base.
        lastBase = new Matrix4f(RenderSystem.getModelViewStack()).mul(pose.last().pose());
        lastRight = new Matrix4f(right);
        // Pushing and popping around each hand keeps the right bone transform from composing into
        // the left hand's pose.
        pose.pushPose();
        pose.mulPose(right);
        renderer.renderRightHand(pose, submit, light, skin.body().texturePath(), sleeve);
        pose.popPose();
        drawn++;
        final boolean leftSleeve = player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        final Matrix4f left = armPose(frame, matrices, model, model.requireBone("lefthand_pos"));
        lastLeft = new Matrix4f(left);
        lastLeftEye = new Matrix4f(lastBase).mul(left);
        lastRightEye = new Matrix4f(lastBase).mul(right);
        pose.pushPose();
        pose.mulPose(left);
        renderer.renderLeftHand(pose, submit, light, skin.body().texturePath(), leftSleeve);
        pose.popPose();
        drawn++;

        if (DEBUG_MARKERS) {
            // A cube at the left hand bone and at each magazine bone.
            markerAt(pose, submit, frame, matrices, model, "lefthand_pos", 0xFF00FF00);
            markerAt(pose, submit, frame, matrices, model, "additional_magazine", 0xFFFF2020);
            markerAt(pose, submit, frame, matrices, model, "mag_and_bullet", 0xFF2050FF);
        }
    }

    /**
     * Read once when the class initialises, so changing the system property later in the session
     * has no effect.
     */
    static final boolean DEBUG_MARKERS = Boolean.getBoolean("ouka.debugHandMarkers");
    private static final float MARKER_HALF = 0.03f;
    private static final Identifier MARKER_TEXTURE =
            Identifier.parse("minecraft:textures/block/white_concrete.png");

    private static void markerAt(final PoseStack pose, final SubmitNodeCollector submit,
                                 final float[] frame, final float[] matrices, final RigModel model,
                                 final String bone, final int argb) {
        final int index = model.boneIndex(bone);
        // A negative index is skipped, so a rig lacking one of the marker bones still draws the
        // arms and the other markers.
        if (index >= 0) {
            drawMarker(pose, submit, armPose(frame, matrices, model, index), argb);
        }
    }

    private static void drawMarker(final PoseStack pose, final SubmitNodeCollector submit,
                                   final Matrix4f matrix, final int argb) {
        pose.pushPose();
        pose.mulPose(matrix);
        final RenderType type = RenderTypes.entityTranslucent(MARKER_TEXTURE);
        submit.submitCustomGeometry(pose, type, (entry, consumer) -> emitCube(entry, consumer, argb));
        pose.popPose();
    }

    private static void emitCube(final PoseStack.Pose entry, final VertexConsumer consumer, final int argb) {
        final float h = MARKER_HALF;
        final float[][] p = {
                {-h, -h, -h}, {h, -h, -h}, {h, h, -h}, {-h, h, -h},
                {-h, -h, h}, {h, -h, h}, {h, h, h}, {-h, h, h}
        };
        // Each row holds a face's four corner indices into p; six faces, each sent twice, give 48
        // vertices per cube.
        final int[][] faces = {{0, 1, 2, 3}, {5, 4, 7, 6}, {4, 0, 3, 7},
                {1, 5, 6, 2}, {3, 2, 6, 7}, {4, 5, 1, 0}};
        for (final int[] face : faces) {
            // Each face both ways round, so it shows from either side.
            for (int tri = 0; tri < 2; tri++) {
                for (int i = 0; i < 4; i++) {
                    // On the second pass the order reverses, so face {0, 1, 2, 3} is sent as 3, 2,
                    // 1, 0, with the opposite winding.
                    final int index = face[tri == 0 ? i : 3 - i];
                    final float[] v = p[index];
                    // UV (0.5, 0.5) samples the middle of the white texture, so the vertex colour
                    // alone decides the cube's colour.
                    consumer.addVertex(entry, v[0], v[1], v[2])
                            .setColor(argb)
                            .setUv(0.5f, 0.5f)
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(15728880) // full bright
                            .setNormal(entry, 0f, 1f, 0f);
                }
            }
        }
    }

    /**
     * One bone's pose: the frame, then the bone's 3x4 matrix widened to 4x4, then a
     * translation to the bone's pivot.
     */
    static Matrix4f armPose(final float[] frame, final float[] matrices, final RigModel model, final int bone) {
        // The frame arrives as 12 row-major floats; widening it to 16 puts (0, 0, 0, 1) in the
        // last row so it can be multiplied as a 4x4.
        final double[] f = WonderFrames.toDouble(withBottomRow(frame, 0));
        final double[] m = new double[16];
        // Each bone owns 12 consecutive floats, its three rows in order; bone 3, for example,
        // reads matrices[36] to matrices[47].
        final int off = bone * 12;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                m[r * 4 + c] = matrices[off + r * 4 + c];
            }
        }
        m[12] = 0.0;
        m[13] = 0.0;
        m[14] = 0.0;
        m[15] = 1.0;
        final double[] pivot = WonderFrames.translate(model.bonePivot(bone, 0), model.bonePivot(bone, 1),
                model.bonePivot(bone, 2));
        // The pivot is the rightmost factor of frame times bone times pivot, so with column
        // vectors it moves a point first and the bone matrix and frame then act on the moved
        // point.
        final double[] product = WonderFrames.mul(WonderFrames.mul(f, m), pivot);
        // JOML's 16-float constructor takes columns, so the row-major product is transposed on the
        // way in: product[0], [4], [8] and [12] form the first column, and the translation in
        // product[3], [7] and [11] lands in the fourth column, where JOML keeps it.
        return new Matrix4f(
                (float) product[0], (float) product[4], (float) product[8], (float) product[12],
                (float) product[1], (float) product[5], (float) product[9], (float) product[13],
                (float) product[2], (float) product[6], (float) product[10], (float) product[14],
                (float) product[3], (float) product[7], (float) product[11], (float) product[15]);
    }

    /** A 3x4 pose widened to 4x4, bottom row (0, 0, 0, 1). */
    private static float[] withBottomRow(final float[] frame3x4, final int off) {
        // Entries 12 to 14 stay 0 from allocation; off picks where the 12 floats start in
        // frame3x4, and the only caller here passes 0.
        final float[] out = new float[16];
        System.arraycopy(frame3x4, off, out, 0, 12);
        out[15] = 1f;
        return out;
    }
}
