package com.ralvivio.v1.oke.rig;

/**
 * Per-bone local transforms (rotation in degrees, offset, scale) and hide flags for one {@link RigModel},
 * plus the visibility filled in when the pose is composed.
 */
public final class RigPose {

    /** Floats per bone in the pose-local array: rotation, offset and scale, three each. */
    public static final int LOCAL_FLOATS = 9;
    /**
     * Offsets within a bone's nine floats; for example bone 2's offset Y is at 2 * 9 + 3 + 1 = 22.
     */
    public static final int ROTATION = 0, OFFSET = 3, SCALE = 6;

    /**
     * Bit flags held together in one byte per bone, so hiding a bone's self and hiding its
     * children are independent.
     */
    static final byte HIDE_SELF = 1, HIDE_CHILDREN = 2;

    private final RigModel model;
    /**
     * Nine floats per bone, laid out rotation, offset, scale; see the slot constants.
     */
    final float[] local;
    final byte[] hidden;

    /** Per-bone visibility as of the last compose. */
    final boolean[] visible;
    /**
     * Filled in by composing together with visible.
     */
    final boolean[] cutOff;

    /** True while {@link #visible}/{@link #cutOff} match the current pose. Cleared by every write. */
    boolean composed;

    public RigPose(RigModel model) {
        this.model = model;
        int bones = model.boneCount();
        local = new float[bones * LOCAL_FLOATS];
        hidden = new byte[bones];
        visible = new boolean[bones];
        cutOff = new boolean[bones];
        // Starts in the rest pose, not composed.
        reset();
    }

    public RigModel model() { return model; }

    /** Reset to the rest pose: zero rotation, zero offset, unit scale, nothing hidden. */
    public void reset() {
        for (int i = 0; i < local.length; i += LOCAL_FLOATS) {
            local[i] = 0; local[i + 1] = 0; local[i + 2] = 0;
            local[i + 3] = 0; local[i + 4] = 0; local[i + 5] = 0;
            local[i + 6] = 1; local[i + 7] = 1; local[i + 8] = 1;
        }
        for (int b = 0; b < hidden.length; b++) hidden[b] = 0;
        // Every write clears composed, so visible and cutOff are never read as current after an
        // edit.
        composed = false;
    }

    /** Copy another pose's local transforms and hide flags. Both poses must belong to the same {@link RigModel}. */
    public void copyFrom(RigPose other) {
        // The arrays are sized by the model's bone count, so copying across models could overrun
        // or mix up bones.
        if (other.model != model) throw new IllegalArgumentException(
                "cannot copy a pose of " + other.model.source() + " into one of " + model.source());
        System.arraycopy(other.local, 0, local, 0, local.length);
        System.arraycopy(other.hidden, 0, hidden, 0, hidden.length);
        composed = false;
    }

    // -- rotation writes -------------------------------------------------------------------------------

    public void setRotation(int bone, float x, float y, float z) {
        int i = bone * LOCAL_FLOATS + ROTATION;
        local[i] = x; local[i + 1] = y; local[i + 2] = z;
        composed = false;
    }

    /**
     * The single-axis setters and the add methods clear composed exactly as the whole-triple
     * setters do.
     */
    public void setRotX(int bone, float degrees) { local[bone * LOCAL_FLOATS + ROTATION] = degrees; composed = false; }

    public void setRotY(int bone, float degrees) { local[bone * LOCAL_FLOATS + ROTATION + 1] = degrees; composed = false; }

    public void setRotZ(int bone, float degrees) { local[bone * LOCAL_FLOATS + ROTATION + 2] = degrees; composed = false; }

    public void addRotation(int bone, float x, float y, float z) {
        int i = bone * LOCAL_FLOATS + ROTATION;
        local[i] += x; local[i + 1] += y; local[i + 2] += z;
        composed = false;
    }

    // -- offset and scale writes -----------------------------------------------------------------------

    public void setOffset(int bone, float x, float y, float z) {
        int i = bone * LOCAL_FLOATS + OFFSET;
        local[i] = x; local[i + 1] = y; local[i + 2] = z;
        composed = false;
    }

    public void addOffset(int bone, float x, float y, float z) {
        int i = bone * LOCAL_FLOATS + OFFSET;
        local[i] += x; local[i + 1] += y; local[i + 2] += z;
        composed = false;
    }

    public void setScale(int bone, float x, float y, float z) {
        int i = bone * LOCAL_FLOATS + SCALE;
        local[i] = x; local[i + 1] = y; local[i + 2] = z;
        composed = false;
    }

    // -- hiding ----------------------------------------------------------------------------------------

    public void hide(int bone, boolean hide) {
        // Sets both flags together; the two calls below can also set them separately.
        hideSelf(bone, hide);
        hideChildren(bone, hide);
    }

    public void hideSelf(int bone, boolean hide) {
        // Only the HIDE_SELF bit changes; HIDE_CHILDREN keeps its value.
        hidden[bone] = (byte) (hide ? hidden[bone] | HIDE_SELF : hidden[bone] & ~HIDE_SELF);
        composed = false;
    }

    /** Sets or clears the flag that hides this bone's children. */
    public void hideChildren(int bone, boolean hide) {
        hidden[bone] = (byte) (hide ? hidden[bone] | HIDE_CHILDREN : hidden[bone] & ~HIDE_CHILDREN);
        composed = false;
    }

    // -- reads -----------------------------------------------------------------------------------------

    /** {@code slot} is one of {@link #ROTATION}, {@link #OFFSET}, {@link #SCALE}, plus 0-2 within one. */
    public float local(int bone, int slot) { return local[bone * LOCAL_FLOATS + slot]; }

    public float rotX(int bone) { return local[bone * LOCAL_FLOATS + ROTATION]; }

    public float rotY(int bone) { return local[bone * LOCAL_FLOATS + ROTATION + 1]; }

    public float rotZ(int bone) { return local[bone * LOCAL_FLOATS + ROTATION + 2]; }

    public boolean isHiddenSelf(int bone) { return (hidden[bone] & HIDE_SELF) != 0; }

    public boolean isHidingChildren(int bone) { return (hidden[bone] & HIDE_CHILDREN) != 0; }

    /** Whether the bone is visible as of the last compose; throws if the pose changed since. */
    public boolean isVisible(int bone) {
        // Refuses rather than returning stale visibility from before the last edit.
        if (!composed) throw new IllegalStateException(
                "the pose changed after the last compose; compose it before asking what is visible");
        return visible[bone];
    }

    public boolean isComposed() { return composed; }
}
