package com.ralvivio.v1.client.firearm;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.spring.SpringJitter;

import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * The muzzle flash -- three cards: two crossed along the beam axis and one facing down it, rolled per shot.
 *
 * <p>The beam axis is the muzzle bone's -Z and the card "up" is its +Y, orthogonalised against the axis; both are
 * walked through the bone and then through the frame with {@link GunFrames}.
 */
public final class MuzzleFlash {

    /** Three quads per flash. */
    public static final int QUADS = 3;
    /** 3 quads * 4 corners * xyz. */
    public static final int FLOATS = 3 * 4 * 3;

    /** Per-shot roll stream salt. */
    static final int ROLL_SALT = 11;

    private static final float[] AXIS = new float[3];
    private static final float[] SIDE = new float[3];
    private static final float[] UP = new float[3];
    private static final float[] AT = new float[3];

    private static final float[] U = {0, 1, 1, 0};
    private static final float[] V = {0, 0, 1, 1};

    private MuzzleFlash() {
    }

    /**
     * Builds the cards into {@code out[off..off+FLOATS)}.
     *
     * @param frame   frame transform applied after the bone
     * @param bones   bone palette the muzzle bone is read from
     * @param restX   muzzle rest position, model units
     * @param size    the quad edge
     * @param shot    roll stream index
     */
    public static void build(float[] frame, float[] bones, int bonesAt,
                             float restX, float restY, float restZ,
                             float size, int shot, float[] out, int off) {
        // AT = the muzzle rest point through the bone, then through the frame.
        RigMath.transformPoint(bones, bonesAt, restX, restY, restZ, AT, 0);
        // The output array is also the input; the coordinates are read as arguments before the
        // call writes AT.
        RigMath.transformPoint(frame, 0, AT[0], AT[1], AT[2], AT, 0);

        // beam = bone(0,0,-1); up = bone(0,1,0) with its along-beam component removed. Both are walked through the frame.
        GunFrames.rotate(bones, bonesAt, 0.0f, 0.0f, -1.0f, AXIS, 0);
        GunFrames.rotate(frame, 0, AXIS[0], AXIS[1], AXIS[2], AXIS, 0);
        GunFrames.rotate(bones, bonesAt, 0.0f, 1.0f, 0.0f, UP, 0);
        GunFrames.rotate(frame, 0, UP[0], UP[1], UP[2], UP, 0);
        normalise(AXIS);
        // Removes the part of up lying along the beam so the cards stay square to it after a
        // skewed frame.
        float along = UP[0] * AXIS[0] + UP[1] * AXIS[1] + UP[2] * AXIS[2];
        UP[0] -= along * AXIS[0];
        UP[1] -= along * AXIS[1];
        UP[2] -= along * AXIS[2];
        normalise(UP);
        // side = axis x up
        SIDE[0] = AXIS[1] * UP[2] - AXIS[2] * UP[1];
        SIDE[1] = AXIS[2] * UP[0] - AXIS[0] * UP[2];
        SIDE[2] = AXIS[0] * UP[1] - AXIS[1] * UP[0];

        // Per-shot roll about the beam, in [0, 90] degrees.
        double roll = (1.0 + SpringJitter.signed(shot, shot, ROLL_SALT)) * 45.0;
        float cosTheta = (float) RigMath.cosDeg(roll);
        float sinTheta = (float) RigMath.sinDeg(roll);

        float ux = UP[0] * cosTheta + SIDE[0] * sinTheta;
        float uy = UP[1] * cosTheta + SIDE[1] * sinTheta;
        float uz = UP[2] * cosTheta + SIDE[2] * sinTheta;
        float sx = SIDE[0] * cosTheta - UP[0] * sinTheta;
        float sy = SIDE[1] * cosTheta - UP[1] * sinTheta;
        float sz = SIDE[2] * cosTheta - UP[2] * sinTheta;

        float half = size * 0.5f;
        float forward = size;

        int i = off;
        // Each crossed card runs from the muzzle forward one size along the beam and is one size
        // wide.
        corner(out, i, 0, AT[0] - ux * half, AT[1] - uy * half, AT[2] - uz * half);
        corner(out, i, 1, AT[0] - ux * half + AXIS[0] * forward, AT[1] - uy * half + AXIS[1] * forward, AT[2] - uz * half + AXIS[2] * forward);
        corner(out, i, 2, AT[0] + ux * half + AXIS[0] * forward, AT[1] + uy * half + AXIS[1] * forward, AT[2] + uz * half + AXIS[2] * forward);
        corner(out, i, 3, AT[0] + ux * half, AT[1] + uy * half, AT[2] + uz * half);

        corner(out, i, 4, AT[0] - sx * half, AT[1] - sy * half, AT[2] - sz * half);
        corner(out, i, 5, AT[0] - sx * half + AXIS[0] * forward, AT[1] - sy * half + AXIS[1] * forward, AT[2] - sz * half + AXIS[2] * forward);
        corner(out, i, 6, AT[0] + sx * half + AXIS[0] * forward, AT[1] + sy * half + AXIS[1] * forward, AT[2] + sz * half + AXIS[2] * forward);
        corner(out, i, 7, AT[0] + sx * half, AT[1] + sy * half, AT[2] + sz * half);

        // The third quad faces down the beam, spanned by up and side, shifted a little along the beam.
        float bx = AT[0] + AXIS[0] * size * 0.15f;
        float by = AT[1] + AXIS[1] * size * 0.15f;
        float bz = AT[2] + AXIS[2] * size * 0.15f;
        corner(out, i, 8, bx - ux * half - sx * half, by - uy * half - sy * half, bz - uz * half - sz * half);
        corner(out, i, 9, bx - ux * half + sx * half, by - uy * half + sy * half, bz - uz * half + sz * half);
        corner(out, i, 10, bx + ux * half + sx * half, by + uy * half + sy * half, bz + uz * half + sz * half);
        corner(out, i, 11, bx + ux * half - sx * half, by + uy * half - sy * half, bz + uz * half - sz * half);
    }

    private static void corner(float[] out, int i, int c, float x, float y, float z) {
        // Each flash takes twelve corners of three floats, matching FLOATS.
        int at = i + c * 3;
        out[at] = x;
        out[at + 1] = y;
        out[at + 2] = z;
    }

    private static void normalise(float[] v) {
        double length = Math.sqrt((double) v[0] * v[0] + (double) v[1] * v[1] + (double) v[2] * v[2]);
        // A zero or near-zero vector cannot be scaled to unit length, so a fixed direction
        // replaces it.
        if (length > 1.0e-9) {
            v[0] = (float) (v[0] / length);
            v[1] = (float) (v[1] / length);
            v[2] = (float) (v[2] / length);
        } else {
            // Degenerate vector: fall back to -Z.
            v[0] = 0.0f;
            v[1] = 0.0f;
            v[2] = -1.0f;
        }
    }

    /**
     * Draws {@code count} flashes, each of {@link #QUADS} quads, full bright.
     */
    public static void emit(PoseStack.Pose pose, VertexConsumer consumer, float[] quads, int off, int count) {
        for (int n = 0; n < count; n++) {
            int i = off + n * FLOATS;
            for (int q = 0; q < QUADS; q++) {
                // Twelve floats per quad: four corners of xyz.
                int at = i + q * 12;
                // Both windings, so a card cannot be culled from either side.
                for (int c = 0; c < 4; c++) {
                    vertex(pose, consumer, quads, at + c * 3, U[c], V[c]);
                }
                for (int c = 3; c >= 0; c--) {
                    vertex(pose, consumer, quads, at + c * 3, U[c], V[c]);
                }
            }
        }
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, float[] quads, int at, float u, float v) {
        consumer.addVertex(pose, quads[at], quads[at + 1], quads[at + 2])
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }
}
