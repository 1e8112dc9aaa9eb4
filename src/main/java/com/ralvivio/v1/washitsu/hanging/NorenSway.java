package com.ralvivio.v1.washitsu.hanging;

import java.util.Arrays;

/**
 * The Indigo Noren's sway: per flap, a chain of three spring segments, each
 * hanging from the one above, so a push travels down the cloth.
 *
 * <h3>Authority</h3>
 * The client presses and the server rules. {@link #localAt} makes a sway begin
 * locally instead of waiting for the broadcast. A broadcast that matches a
 * recent local push in direction is absorbed as its echo.
 */
public final class NorenSway {
    public static final int FLAPS = 2;
    public static final int SEGMENTS = 3;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** Push directions: the sign of the impulse. */
    public static final int TO_BACK = 1;
    public static final int TO_FRONT = -1;

    public static final double MIN_CROSSING = 0.03;

    public static final int SETTLE_TICKS = 40;

    public static final float REST_DEGREES = 1.0f;
    public static final float MAX_DEGREES = 75;

    public static final long NEVER = Long.MIN_VALUE;

    /** Angular impulse per segment, in degrees per tick. */
    private static final float[] PUSH = {18, 24, 30};

    /**
     * Restoring and damping factors per segment, per tick.
     */
    private static final float[] SPRING = {0.13f, 0.24f, 0.34f};
    private static final float[] DAMPING = {0.27f, 0.38f, 0.46f};

    /**
     * Below these angles and speeds on every segment, the sway snaps to exactly zero.
     */
    private static final float STILL_DEGREES = 0.25f;
    private static final float STILL_SPEED = 0.05f;

    private final float[][] angle = new float[FLAPS][SEGMENTS];
    private final float[][] previous = new float[FLAPS][SEGMENTS];
    private final float[][] speed = new float[FLAPS][SEGMENTS];

    private final long[] localAt = {NEVER, NEVER};
    private final int[] localDirection = new int[FLAPS];

    private long lastPushAt = NEVER;
    private boolean resting = true;
    private int echoes;

    /** A push made locally, beginning now rather than on the broadcast's word. */
    public boolean pushLocally(int flap, int direction, long now) {
        // Same cooldown rule as the block entity's mayPush, but checked against the client's own
        // clock.
        if (localAt[flap] != NEVER && now - localAt[flap] < COOLDOWN_TICKS) {
            return false;
        }
        localAt[flap] = now;
        localDirection[flap] = direction;
        push(flap, direction, now);
        return true;
    }

    /**
     * A broadcast from the server. One that echoes a recent local push in the
     * same direction is counted and ignored.
     */
    public boolean pushFromServer(int flap, int direction, long now) {
        // An echo must match the flap and direction, and arrive within ECHO_TICKS of the local
        // push. A push in the opposite direction, or a late one, is applied again.
        if (localAt[flap] != NEVER && now - localAt[flap] <= ECHO_TICKS
                && localDirection[flap] == direction) {
            echoes++;
            return false;
        }
        push(flap, direction, now);
        return true;
    }

    private void push(int flap, int direction, long now) {
        // A push adds; it does not replace.
        for (int i = 0; i < SEGMENTS; i++) {
            // The impulse grows down the chain, at 18, 24 and 30 degrees per tick. Each segment
            // gets its own share of speed rather than waiting for its parent to pull it.
            speed[flap][i] += direction * PUSH[i];
        }
        lastPushAt = now;
        resting = false;
    }

    public void tick() {
        if (resting) {
            return;
        }
        boolean still = true;
        for (int f = 0; f < FLAPS; f++) {
            float[] a = angle[f];
            float[] v = speed[f];
            // Saved before stepping, so angle() can interpolate between the last two ticks.
            System.arraycopy(a, 0, previous[f], 0, SEGMENTS);
            for (int i = 0; i < SEGMENTS; i++) {
                // The top segment springs toward vertical, and each lower one toward the angle of
                // the segment above it.
                float anchor = i == 0 ? 0 : a[i - 1];
                // All speeds are updated from the angles of the last tick before any angle moves,
                // so the order within the chain does not bias the result.
                v[i] += -SPRING[i] * (a[i] - anchor) - DAMPING[i] * v[i];
            }
            for (int i = 0; i < SEGMENTS; i++) {
                // Clamped to plus or minus MAX_DEGREES so that stacked pushes cannot spin a
                // segment over.
                a[i] = Math.clamp(a[i] + v[i], -MAX_DEGREES, MAX_DEGREES);
                // Rest needs every segment of both flaps below both thresholds at once.
                still &= Math.abs(a[i]) < STILL_DEGREES && Math.abs(v[i]) < STILL_SPEED;
            }
        }
        if (still) {
            for (int f = 0; f < FLAPS; f++) {
                // Snapping to exact zeros, with previous included, keeps the interpolated angle at
                // zero while resting.
                Arrays.fill(angle[f], 0);
                Arrays.fill(previous[f], 0);
                Arrays.fill(speed[f], 0);
            }
            resting = true;
        }
    }

    /** Degrees for one segment's own hinge, sub-tick smoothed. */
    public float angle(int flap, int segment, float partialTick) {
        float from = previous[flap][segment];
        return from + (angle[flap][segment] - from) * partialTick;
    }

    /**
     * Degrees of actual bend at a seam: the difference between a segment's
     * angle and that of the one above it.
     */
    public float bend(int flap, int segment, float partialTick) {
        float own = angle(flap, segment, partialTick);
        // Segment 0 hangs from the rail, so its bend is its own angle.
        return segment == 0 ? own : own - angle(flap, segment - 1, partialTick);
    }

    public boolean resting() {
        return resting;
    }

    public long lastPushAt() {
        return lastPushAt;
    }

    public int echoesIgnored() {
        return echoes;
    }

    /**
     * How long after a local push a matching broadcast counts as its echo, in game ticks.
     */
    public static final int ECHO_TICKS = 10;

    /**
     * Minimum game ticks between local pushes on one flap.
     */
    public static final int COOLDOWN_TICKS = 5;
}
