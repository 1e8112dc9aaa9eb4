package com.ralvivio.v1.oke.rig;

/**
 * Packs a composed {@link RigPose} into bone palette texels: one 3x4 transform per bone, three RGBA texels each.
 */
public final class RigPalette {

    /** Texels per bone. */
    public static final int TEXELS_PER_BONE = 3;

    /** Floats per texel: R, G, B, A. */
    public static final int FLOATS_PER_TEXEL = 4;

    /**
     * Equal to RigMath.MATRIX_FLOATS, so a palette slot receives one matrix from RigMath.multiply
     * directly.
     */
    public static final int FLOATS_PER_BONE = TEXELS_PER_BONE * FLOATS_PER_TEXEL; // 12

    private RigPalette() {}

    /**
     * Write {@code instance * bone} for every bone of the pose into the palette, returning the offset just past the last float written.
     * Bones the pose does not show get an all-zero matrix.
     *
     * @param instance   the instance transform.
     * @param bones      one 12-float matrix per bone.
     * @param pose       a pose that has been composed since its last edit.
     * @param texels     the palette, packed three texels per bone.
     * @param texelOff   where this instance's first bone starts.
     */
    public static int pack(float[] instance, int instanceOff, float[] bones, int bonesOff, RigPose pose, float[] texels, int texelOff) {
        // Visibility is only filled in by composing, so packing an edited pose would zero or show
        // the wrong bones.
        if (!pose.composed) {
            throw new IllegalStateException("the pose changed after its last compose; compose it before packing, "
                    + "or hidden bones would be stale");
        }
        int count = pose.model().boneCount();
        return write(instance, instanceOff, bones, bonesOff, count, pose.visible, texels, texelOff);
    }

    /** The same packing for {@code count} bones without a pose; every bone is written. */
    public static int pack(float[] instance, int instanceOff, float[] bones, int bonesOff,
                           int count, float[] texels, int texelOff) {
        // With no visibility array, no bone is zeroed.
        return write(instance, instanceOff, bones, bonesOff, count, null, texels, texelOff);
    }

    private static int write(float[] instance, int instanceOff, float[] bones, int bonesOff,
                             int count, boolean[] visible, float[] texels, int texelOff) {
        // Bounds are checked up front so a bad count fails before any float is written, leaving
        // the palette untouched.
        if (count < 0 || texelOff < 0 || texelOff + count * FLOATS_PER_BONE > texels.length) {
            throw new IndexOutOfBoundsException("packing " + count + " bones needs "
                    + (count * FLOATS_PER_BONE) + " floats from " + texelOff
                    + " in an array of " + texels.length);
        }
        if (bonesOff < 0 || bonesOff + count * FLOATS_PER_BONE > bones.length) {
            throw new IndexOutOfBoundsException(count + " bone matrices need "
                    + (count * FLOATS_PER_BONE) + " floats from " + bonesOff
                    + " in an array of " + bones.length);
        }
        for (int bone = 0; bone < count; bone++) {
            int dst = texelOff + bone * FLOATS_PER_BONE;
            // The visibility array is indexed by bone, so it must hold at least count entries.
            if (visible != null && !visible[bone]) {
                // Hidden bones get an all-zero matrix.
                for (int i = 0; i < FLOATS_PER_BONE; i++) texels[dst + i] = 0;
            } else {
                RigMath.multiply(instance, instanceOff,
                        bones, bonesOff + bone * FLOATS_PER_BONE,
                        texels, dst);
            }
        }
        // Callers can chain instances: the returned offset is where the next instance starts.
        return texelOff + count * FLOATS_PER_BONE;
    }
}
