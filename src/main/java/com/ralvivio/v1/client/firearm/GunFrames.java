package com.ralvivio.v1.client.firearm;

import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.spring.SpringChannel;

/**
 * Client-render matrices for the first-person hold.
 *
 * <p>These write into caller-supplied float arrays at an offset, so nothing is allocated per call.
 */
public final class GunFrames {
    private GunFrames() {}

    // A 3x4 frame in 12 floats, row-major: rows at 0..2, 4..6 and 8..10, translation at 3/7/11.

    public static final int BOX_FACES = 6;
    public static final int BOX_CORNERS = 24;
    /** Outward normal per face, (faces, 3). */
    public static final float[] BOX_NORMALS = {
        0, 1, 0, 0, -1, 0, 0, 0, 1, 0, 0, -1, 1, 0, 0, -1, 0, 0
    };
    /** Corner signs per face, (faces, 4, 3), in the face order of {@link #BOX_NORMALS}. */
    private static final byte[] BOX_SIGNS = {
        -1, 1, -1, -1, 1, 1, 1, 1, 1, 1, 1, -1,           //+y
        -1, -1, 1, -1, -1, -1, 1, -1, -1, 1, -1, 1,       //-y
        -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1, 1,           //+z
        1, 1, -1, 1, -1, -1, -1, -1, -1, -1, 1, -1,       //-z
        1, 1, 1, 1, -1, 1, 1, -1, -1, 1, 1, -1,           //+x
        -1, 1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1        //-x
    };

    /**
     * Translation plus the rotation {@code rotY(yaw) · rotX(pitch) · rotZ(roll)}, angles in degrees.
     */
    public static void placement(float tx, float ty, float tz, float pitch, float yaw, float roll, float[] out, int at) {
        // The angles are computed in double and stored as floats, so rounding happens only once
        // per entry.
        double ps = RigMath.sinDeg(pitch), pc = RigMath.cosDeg(pitch);
        double ys = RigMath.sinDeg(yaw), yc = RigMath.cosDeg(yaw);
        double rs = RigMath.sinDeg(roll), rc = RigMath.cosDeg(roll);
        // m = rotY * rotX; the roll is multiplied in on the right below.
        double m00 = yc, m01 = ys * ps, m02 = ys * pc;
        double m10 = 0.0, m11 = pc, m12 = -ps;
        double m20 = -ys, m21 = yc * ps, m22 = yc * pc;
        // Each row is the matching row of m multiplied by rotZ(roll), so roll only mixes the first
        // two columns; the third column stays as m's.
        out[at] = (float) (m00 * rc + m01 * rs); out[at + 1] = (float) (-m00 * rs + m01 * rc); out[at + 2] = (float) m02; out[at + 3] = tx;
        out[at + 4] = (float) (m10 * rc + m11 * rs); out[at + 5] = (float) (-m10 * rs + m11 * rc); out[at + 6] = (float) m12; out[at + 7] = ty;
        out[at + 8] = (float) (m20 * rc + m21 * rs); out[at + 9] = (float) (-m20 * rs + m21 * rc); out[at + 10] = (float) m22; out[at + 11] = tz;
    }

    /**
     * The spring channels as a frame rotating about the pivot {@code (bx, by, bz)}, with the kick added
     * along Z.
     */
    public static void spring(float bx, float by, float bz, float[] spring, float[] out, int at) {
        // Channel values are read by enum ordinal, so the spring array must follow the
        // SpringChannel order.
        float kick = spring[SpringChannel.KICK_BACK.ordinal()];
        float rise = spring[SpringChannel.BARREL_RISE.ordinal()] + spring[SpringChannel.SWAY_Y.ordinal()];
        float side = spring[SpringChannel.YAW_JITTER.ordinal()] + spring[SpringChannel.SWAY_X.ordinal()];
        float roll = spring[SpringChannel.ROLL.ordinal()];
        // Yaw and roll are negated before being passed in, so positive side and roll turn the
        // other way from placement's own angles.
        placement(0f, 0f, 0f, rise, -side, -roll, out, at);
        // Translate so the pivot stays where it was.
        float ex = bx - (out[at] * bx + out[at + 1] * by + out[at + 2] * bz);
        float ey = by - (out[at + 4] * bx + out[at + 5] * by + out[at + 6] * bz);
        float ez = bz - (out[at + 8] * bx + out[at + 9] * by + out[at + 10] * bz);
        // Kick is added to Z only after the pivot correction, so it moves the frame without
        // changing the pivot solution.
        out[at + 3] = ex; out[at + 7] = ey; out[at + 11] = ez + kick;
    }

    /**
     * Scaled frame sending local -Z along the look direction for the given yaw and pitch; local X stays
     * horizontal.
     */
    public static void aim(float yaw, float pitch, float ox, float oy, float oz, float scale, float[] out, int base) {
        double sy = RigMath.sinDeg(yaw), cy = RigMath.cosDeg(yaw);
        double sp = RigMath.sinDeg(pitch), cp = RigMath.cosDeg(pitch);
        // Every basis column is multiplied by scale, so the rotation part is not orthonormal
        // unless scale is 1.
        out[base] = (float) (-cy * scale); out[base + 1] = (float) (-sy * sp * scale); out[base + 2] = (float) (sy * cp * scale); out[base + 3] = ox;
        // The X column has a zero Y part, which keeps local X horizontal at any pitch.
        out[base + 4] = 0f; out[base + 5] = (float) (cp * scale); out[base + 6] = (float) (sp * scale); out[base + 7] = oy;
        out[base + 8] = (float) (-sy * scale); out[base + 9] = (float) (cy * sp * scale); out[base + 10] = (float) (-cy * cp * scale); out[base + 11] = oz;
    }

    /** The shoulder offset {@code (sx, sy, sz)} turned about Y by the yaw and scaled. */
    public static void shoulder(float yaw, float sx, float sy, float sz, float scale, float[] out, int at) {
        double s = RigMath.sinDeg(yaw), c = RigMath.cosDeg(yaw);
        // Y passes through unrotated; only the horizontal part of the offset turns with the yaw.
        out[at] = (float) ((-c * sx + s * sz) * scale);
        out[at + 1] = sy * scale;
        out[at + 2] = (float) ((-s * sx - c * sz) * scale);
    }

    /** Applies the rotation part of a frame to {@code (x, y, z)}. */
    public static void rotate(float[] m, int at, float x, float y, float z, float[] out, int outAt) {
        // The translation entries at 3, 7 and 11 are skipped, so this turns directions and offsets
        // only.
        float nx = m[at] * x + m[at + 1] * y + m[at + 2] * z;
        float ny = m[at + 4] * x + m[at + 5] * y + m[at + 6] * z;
        float nz = m[at + 8] * x + m[at + 9] * y + m[at + 10] * z;
        out[outAt] = nx; out[outAt + 1] = ny; out[outAt + 2] = nz;
    }

    /** Four corners per face at {@code center + sign * half}. */
    public static void box(float cx, float cy, float cz, float hx, float hy, float hz,
                           float[] out, int base) {
        // Writes 72 floats from base, three per corner for all 24 corners, so out must have room
        // for them.
        byte[] types = BOX_SIGNS;
        for (int c = 0; c < BOX_CORNERS; c++) {
            int s = c * 3;
            out[base + s] = cx + types[s] * hx;
            out[base + s + 1] = cy + types[s + 1] * hy;
            out[base + s + 2] = cz + types[s + 2] * hz;
        }
    }

    /** Cubic smoothstep of the blend clamped to [0, 1]. */
    public static float smoothstep(float blend) {
        // Blends at or below 0 give 0 and above 1 give 1; at 0.5 the result is 0.5·0.5·(3 − 1) =
        // 0.5.
        float t = blend <= 0f ? 0f : Math.min(blend, 1f);
        return t * t * (3f - 2f * t);
    }

    private static float mix(float dry, float aimed, float blend) {
        return dry + (aimed - dry) * blend;
    }
}
