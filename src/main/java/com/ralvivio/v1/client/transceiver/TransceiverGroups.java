package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.oke.rig.RigMath;

/**
 * The pure mapping from a transceiver to its per-group world matrices, used by
 * {@link TransceiverDraw#collect}'s GPU instanced path. Ring groups take the
 * composed local matrix then the frame; the rest take the frame alone.
 */
public final class TransceiverGroups {
    private TransceiverGroups() {
    }

    /**
     * Writes each group's world placement into {@code out} at {@code outOffset}, at a 12-float
     * stride.
     *
     * @param composed the composed bone transforms (the ring groups' local transforms)
     * @param frame    the {@link TransceiverFrame#frame} output
     * @param out      the destination buffer
     * @param outOffset offset of this model's first matrix in {@code out}
     */
    public static void matrices(final TransceiverRigs.Rig rig, final float[] composed, final float[] frame, final float[] out,
            final int outOffset) {
        // Non-spinning groups: world = frame; one bulk arraycopy.
        System.arraycopy(frame, 0, out, outOffset, 12);
        // Ring group world = frame × the ring bone's composed local transform, read at its bone
        // index times 12.
        RigMath.multiply(frame, 0, composed, rig.ringOuter * 12, out, outOffset + 12);
        // Group order in out must stay frame, outer, inner, the order TransceiverRigs.GROUPS gives
        // to the instanced batch.
        RigMath.multiply(frame, 0, composed, rig.ringInner * 12, out, outOffset + 24);
    }
}
