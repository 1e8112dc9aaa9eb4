package com.ralvivio.v1.client.wonder;

import com.ralvivio.v1.client.firearm.GunFrames;
import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigMath;
import com.ralvivio.v1.oke.rig.RigPose;
import com.ralvivio.v1.wonder.WonderRoster;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * The Wonder muzzle position, taken from the rig rather than estimated from the eye.
 *
 * <p>Every Wonder model places a "{@code muzzle_flash}" bone where its barrel is. That
 * point is transformed like every other rigged part: the pose is sampled from the rig's
 * fire clip, composed into bone matrices, lifted into the first-person camera frame the
 * model is placed with, and aimed by the player's yaw and pitch. If the rig lacks the
 * bone, the offset is reported as absent.</p>
 */
public final class WonderMuzzle {

    /** The bone a Wonder rig carries at its barrel. */
    static final String FLASH_BONE = "muzzle_flash";

    private final WonderRoster roster;

    // The first-person frame is fixed per rig: resolved once and cached.
    private static WonderRigs.Rig cachedRig;
    /**
     * Holds the cached rig's first-person frame, valid only while cachedRig is that same rig; a
     * reload that builds a new Rig record forces a recompute.
     */
    private static final float[] cachedFrame = new float[12];
    /**
     * Shared scratch buffers: every offset call overwrites them, so calls must not overlap across
     * threads and results must be copied out before the next call.
     */
    private static final float[] scratchModel = new float[3];
    private static final float[] scratchView = new float[12];
    private static final float[] scratchWorld = new float[3];

    public WonderMuzzle(WonderRoster roster) {
        this.roster = roster;
    }

    /**
     * The shot's starting point in the world: the player's eye with the rig's
     * barrel offset added to it. A rig without the bone keeps the eye. First person
     * only; otherwise the eye is returned.
     */
    public double[] start(Minecraft minecraft, AbstractClientPlayer player, double eyeX, double eyeY, double eyeZ) {
        // Only the local player in first person uses the rig, because the offset lives in the
        // first-person camera frame.
        boolean firstPerson = player == minecraft.player && minecraft.options.getCameraType().isFirstPerson();
        WonderRigs.Rig rig = WonderRigs.rig(roster);
        if (!firstPerson || rig == null) {
            return new double[]{eyeX, eyeY, eyeZ};
        }
        // The fire clip (or the idle clip when there is none) sampled at its start,
        // composed into the same kind of bone matrices the renderer uses.
        RigClip clip = rig.shoot() != null ? rig.shoot() : rig.staticIdle();
        RigPose posed = new RigPose(rig.model());
        // Sampled at time 0, so the offset is the barrel's position at the first frame of the fire
        // clip, not at any later frame of the shot.
        WonderFirstPerson.sampleOnIdle(clip, rig.staticIdle(), new RigPose(rig.model()), posed, 0.0);
        float[] matrices = new float[rig.model().boneCount() * 12];
        rig.model().compose(posed, matrices, 0);
        double[] at = new double[3];
        if (!muzzleOffset(rig, matrices, player.getYRot(), player.getXRot(), at)) {
            return new double[]{eyeX, eyeY, eyeZ};
        }
        // The offset is relative to the eye.
        return new double[]{
                eyeX + at[0],
                eyeY + at[1],
                eyeZ + at[2]
        };
    }

    /**
     * The camera-relative offset of {@link #FLASH_BONE} at its pivot: the point taken
     * through the given bone matrices, lifted into the rig's first-person frame, then
     * aimed by yaw and pitch. {@code false} (and NaN in {@code out}) when the rig has
     * no such bone.
     */
    public static boolean muzzleOffset(WonderRigs.Rig rig, float[] matrices, float yaw, float pitch, double[] out) {
        int bone = rig.model().boneIndex(FLASH_BONE);
        if (bone < 0) {
            // NaN makes any accidental use of out visibly wrong instead of quietly adding zero to
            // the eye.
            out[0] = out[1] = out[2] = Double.NaN;
            return false;
        }
        // Compared by identity, so the frame is recomputed once per distinct Rig instance, not
        // once per call.
        if (rig != cachedRig) {
            System.arraycopy(WonderFrames.toOke(WonderFrames.firstPerson(rig.placement().idleView())), 0, cachedFrame, 0, 12);
            cachedRig = rig;
        }
        // The pivot is used rather than the bone origin because the flash point sits at the bone's
        // pivot.
        return offsetOf(cachedFrame, matrices, bone, rig.model().bonePivot(bone, 0), rig.model().bonePivot(bone, 1),
                rig.model().bonePivot(bone, 2), yaw, pitch, out);
    }

    /** Pivot-free {@link #offsetOf(float[], float[], int, float, float, float, float, float, double[])}: the
     *  bone's origin. */
    static boolean offsetOf(float[] frame, float[] matrices, int bone, float yaw, float pitch, double[] out) {
        return offsetOf(frame, matrices, bone, 0f, 0f, 0f, yaw, pitch, out);
    }

    /**
     * The offset of a point carried on {@code bone}: the bone-local point
     * ({@code px}, {@code py}, {@code pz}) taken through the given bone matrices,
     * lifted into the given camera frame, then aimed by yaw and pitch.
     */
    static boolean offsetOf(float[] frame, float[] matrices, int bone, float px, float py, float pz,
                            float yaw, float pitch, double[] out) {
        // Each bone takes 12 floats, so bone 3 starts at index 36; the compose buffer in start is
        // sized boneCount * 12 to match.
        int m = bone * 12;
        RigMath.transformPoint(matrices, m, px, py, pz, scratchModel, 0);
        // The model-space point is read from scratchModel and written back to it; the transform
        // receives the three coordinates as values, so the overwrite is harmless here.
        RigMath.transformPoint(frame, 0, scratchModel[0], scratchModel[1], scratchModel[2], scratchModel, 0);
        // The aim matrix is rebuilt on every call because yaw and pitch change every frame; only
        // the first-person frame is cached.
        GunFrames.aim(yaw, pitch, 0f, 0f, 0f, 1f, scratchView, 0);
        RigMath.transformPoint(scratchView, 0, scratchModel[0], scratchModel[1], scratchModel[2], scratchWorld, 0);
        out[0] = scratchWorld[0];
        out[1] = scratchWorld[1];
        out[2] = scratchWorld[2];
        return true;
    }
}
