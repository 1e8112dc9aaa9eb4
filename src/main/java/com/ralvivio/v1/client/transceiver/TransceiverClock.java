package com.ralvivio.v1.client.transceiver;

import com.ralvivio.v1.oke.rig.RigClip;
import com.ralvivio.v1.oke.rig.RigPose;

/**
 * Ring rotation clock for transceivers: plays the active or idle clip and
 * blends between them when the moving state changes.
 */
public final class TransceiverClock {

    private TransceiverClock() {}

    /** Blend duration in ticks. */
    public static final double TRANSITION_TICKS = 6.0;

    public static final double TICKS_PER_SECOND = 20.0;

    /**
     * This is the float value nearest 6.0 widened to double, so it sits just above 6.
     */
    static final double STAGE_TICKS = 6.000000238418579;
    /** Blend divisor, equal to the blend duration. */
    static final double BLEND_TICKS = STAGE_TICKS;

    /** Per-ring animation state. */
    public static final class State {
        /** Rendered geometry rotation in degrees. */
        public float outerDegrees;
        public float innerDegrees;
        boolean started;
        boolean active;
        /** Game-time at which the clip starts playing after the blend. */
        double animStart;
        /** Game-time at which the current transition was triggered. */
        double transitionStart;
        /** Rendered angle at the moment the blend began. */
        float fromOuter;
        float fromInner;
    }

    /** Advance {@code state} for the given {@code moving} flag, sampling {@code rig}'s
     *  active or idle clip into its rendered angles. A change of state blends from the
     *  current angles to the new clip's first pose over {@link #STAGE_TICKS}, after
     *  which the clip plays from its start. */
    public static void step(State state, TransceiverRigs.Rig rig, RigPose scratch,
                            boolean moving, double now) {
        boolean want = moving;
        // The first step blends from angle 0 into the first pose of whichever clip matches, rather
        // than snapping.
        if (!state.started) {
            state.started = true;
            state.active = want;
            state.fromOuter = 0F;
            state.fromInner = 0F;
            state.transitionStart = now;
            state.animStart = now + STAGE_TICKS;
        } else if (want != state.active) {
            // A reversal during a blend restarts from the old clip's first pose, not from the
            // half-blended angles.
            if (now < state.animStart) {
                // Still blending: start from the old clip's first pose.
                (state.active ? rig.active : rig.idle).sample(0.0, scratch);
                state.fromOuter = (float) wrapDegrees(scratch.rotZ(rig.ringOuter));
                state.fromInner = (float) wrapDegrees(scratch.rotZ(rig.ringInner));
            } else {
                // Snapshot the rendered geometry rotations for wrap-minimized
                // interpolation.
                state.fromOuter = (float) wrapDegrees(state.outerDegrees);
                state.fromInner = (float) wrapDegrees(state.innerDegrees);
            }
            // The switch resets both times, so each reversal costs a full STAGE_TICKS before a
            // clip plays.
            state.active = want;
            state.transitionStart = now;
            state.animStart = now + STAGE_TICKS;
        }

        RigClip clip = state.active ? rig.active : rig.idle;
        if (now < state.animStart) {
            // Blend toward the clip's first pose.
            clip.sample(0.0, scratch);
            double t = (now - state.transitionStart) / BLEND_TICKS;
            float toOuter = scratch.rotZ(rig.ringOuter);
            float toInner = scratch.rotZ(rig.ringInner);
            state.outerDegrees = (float) (state.fromOuter + (toOuter - state.fromOuter) * t);
            state.innerDegrees = (float) (state.fromInner + (toInner - state.fromInner) * t);
        } else {
            // The clip is sampled in seconds, converted from game ticks at 20 per second; 40 ticks
            // after animStart samples at 2.0.
            double seconds = (now - state.animStart) / TICKS_PER_SECOND;
            clip.sample(seconds, scratch);
            state.outerDegrees = scratch.rotZ(rig.ringOuter);
            state.innerDegrees = scratch.rotZ(rig.ringInner);
        }
    }

    static double wrapDegrees(double d) {
        // Java % keeps the sign of the dividend, so both corrections are needed; 540 gives 180,
        // which becomes -180, and -190 becomes 170. The result lies in [-180, 180).
        double w = d % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }
}
