package com.ralvivio.v1.oke.rig;

/**
 * An animation bound to one {@link RigModel}: every channel is keyed by bone index up front,
 * so sampling a frame is arithmetic and index loops over packed arrays, with no map lookups
 * and no allocation inside the query.
 */
public final class RigClip {
    private final RigModel model;
    private final String name;
    private final String source;
    private final RigLoop loop;
    private final double length;

    /* Channels are {@code boneIndex * 3 + kind}; a channel's keys are
     * {@code channelStart[c] .. + channelCount[c]} in the packed key arrays. */
    private final int[] channelStart;
    private final int[] channelCount;
    private final double[] keyTimes;
    /** Post value, three per key: the value the channel leaves a key with. */
    private final double[] keyValues;
    /** Pre value, three per key: the value the channel arrives at a key with. */
    private final double[] keyPre;
    /** Per key: whether the run from this key to the next is a Catmull-Rom segment. */
    private final boolean[] keyCurve;

    private RigClip(RigModel model, RigAnimation animation, int[] channelStart, int[] channelCount,
            double[] keyTimes, double[] keyValues, double[] keyPre, boolean[] keyCurve) {
        this.model = model;
        this.name = animation.name();
        this.source = animation.source();
        this.loop = animation.loop();
        this.length = animation.length();
        this.channelStart = channelStart;
        this.channelCount = channelCount;
        this.keyTimes = keyTimes;
        this.keyValues = keyValues;
        this.keyPre = keyPre;
        this.keyCurve = keyCurve;
    }

    /* Binding: resolve every bone name once, so queries never compare strings. The same pass
     * catches the two ways an animation can name a bone the model cannot pose. */

    /**
     * Bind an animation to a model.
     *
     * @throws RigFormatException when the animation moves a bone the model does not have, or
     *                            animates one channel of a bone twice
     */
    public static RigClip bind(RigModel model, RigAnimation animation) {
        int bones = model.boneCount();
        // Indexed by model bone, not animation slot, so bones the clip never moves keep count 0
        // and are skipped when sampling.
        int[] start = new int[bones * 3];
        int[] count = new int[bones * 3];
        int total = 0;

        // Remembers each slot's model bone so the copy pass does not look names up again.
        final int[] boneOf = new int[animation.bones.length];
        for (int slot = 0; slot < animation.bones.length; slot++) {
            int bone = model.boneIndex(animation.bones[slot]);
            if (bone < 0) {
                throw new RigFormatException(animation.source() + ": animation '"
                        + animation.name() + "' moves the bone '" + animation.bones[slot]
                        + "', which " + model.source() + " does not have");
            }
            boneOf[slot] = bone;
            for (int channel = 0; channel < 3; channel++) {
                double[] times = animation.times[slot * 3 + channel];
                if (times == null) {
                    continue;
                }
                // Two slots resolve to the same model bone only through duplicate bone names,
                // which this catches.
                if (count[bone * 3 + channel] != 0) {
                    /* Two entries for one bone's channel are ambiguous, so the file is refused. */
                    throw new RigFormatException(animation.source() + ": animation '" + animation.name()
                            + "' names the bone '" + animation.bones[slot] + "' twice");
                }
                // Count is always at least one here, because readChannel refuses an empty keyframe
                // object.
                count[bone * 3 + channel] = times.length;
                total += times.length;
            }
        }

        double[] keyTimes = new double[total];
        double[] keyValues = new double[total * 3];
        double[] keyPre = new double[total * 3];
        boolean[] keyCurve = new boolean[total];
        int next = 0;
        /* Copy each channel's keys into the packed arrays, in the file's bone order. */
        for (int slot = 0; slot < animation.bones.length; slot++) {
            int bone = boneOf[slot];
            for (int channel = 0; channel < 3; channel++) {
                double[] times = animation.times[slot * 3 + channel];
                if (times == null) {
                    continue;
                }
                start[bone * 3 + channel] = next;
                System.arraycopy(times, 0, keyTimes, next, times.length);
                System.arraycopy(animation.values[slot * 3 + channel], 0, keyValues, next * 3, times.length * 3);
                System.arraycopy(animation.pres[slot * 3 + channel], 0, keyPre, next * 3, times.length * 3);
                System.arraycopy(animation.curves[slot * 3 + channel], 0, keyCurve, next, times.length);
                next += times.length;
            }
        }

        return new RigClip(model, animation, start, count, keyTimes, keyValues, keyPre, keyCurve);
    }

    /* Time and looping: the animation's own rule, not a caller's convenience. */

    /**
     * The nominal time of an absolute time: {@link RigLoop#LOOP LOOP} wraps it into
     * {@code [0, length)} with a non-negative remainder, and {@link RigLoop#PLAY_ONCE PLAY_ONCE}
     * holds the first frame before zero and the last frame after the end. A looping
     * zero-length animation is always at time zero.
     */
    public double timeOf(double seconds) {
        if (!Double.isFinite(seconds)) {
            throw new IllegalArgumentException("animation time must be finite, not " + seconds);
        }
        double len = length;
        if (loop == RigLoop.LOOP) {
            // Negated so a NaN length, as well as zero, also returns time zero.
            if (!(len > 0.0)) {
                return 0.0;
            }
            // Java's remainder keeps the sign of the dividend: -0.5 % 2 is -0.5, shifted to 1.5
            // below.
            double tau = seconds % len;
            if (tau < 0.0) {
                tau += len;
            }
            /* Adding the length to a tiny negative remainder can round up to the length
             * itself; that is the same point as time zero. */
            return tau >= len ? 0.0 : tau;
        }
        // A PLAY_ONCE time of -1 gives 0, and 5 on a 2 s clip gives 2.
        return seconds <= 0.0 ? 0.0 : Math.min(seconds, len);
    }

    /**
     * Reset the pose, then interpolate every animated channel of this clip at one instant
     * into its local transforms.
     *
     * @throws IllegalArgumentException when the pose belongs to another model
     */
    public void sample(double seconds, RigPose pose) {
        if (pose.model() != model) {
            /* A pose of another model would be written into the wrong slots. */
            throw new IllegalArgumentException("clip '" + name + "' is bound to " + model.source()
                    + ", but the pose belongs to " + pose.model().source());
        }
        double tau = timeOf(seconds);
        // Reset first so bones and channels this clip does not animate keep their rest values
        // rather than a previous frame's.
        pose.reset();
        float[] local = pose.local;
        for (int bone = 0, bones = model.boneCount(); bone < bones; bone++) {
            for (int channel = 0; channel < 3; channel++) {
                int c = bone * 3 + channel;
                int count = channelCount[c];
                if (count == 0) {
                    continue;
                }
                // A pose stores nine floats per bone: three channels of three axes, in kind order.
                interpolate(tau, channelStart[c], count, local, bone * 9 + channel * 3);
            }
        }
    }

    /**
     * Sample the clip into the pose and compose it into the model's output matrices.
     *
     * @throws IllegalArgumentException when the pose belongs to another model
     */
    public void evaluate(double seconds, RigPose pose, float[] out, int off) {
        sample(seconds, pose);
        model.compose(pose, out, off);
    }

    /* Interpolation: clamped at both ends, over keys sorted by time. */

    /** Sample one channel into a slot. */
    private void interpolate(double tau, int start, int count, float[] out, int o) {
        double[] t = keyTimes;
        double[] v = keyValues;
        double[] p = keyPre;
        int last = start + count - 1;

        if (count == 1) {
            /* A single key holds its pre value up to its time and its post value after it. */
            double[] src = tau <= t[start] ? p : v;
            out[o] = (float) src[start * 3];
            out[o + 1] = (float) src[start * 3 + 1];
            out[o + 2] = (float) src[start * 3 + 2];
            return;
        }
        // Before the first key the post value is used, unlike the single-key case above.
        if (tau <= t[start]) {
            out[o] = (float) v[start * 3];
            out[o + 1] = (float) v[start * 3 + 1];
            out[o + 2] = (float) v[start * 3 + 2];
            return;
        }
        if (tau >= t[last]) {
            out[o] = (float) v[last * 3];
            out[o + 1] = (float) v[last * 3 + 1];
            out[o + 2] = (float) v[last * 3 + 2];
            return;
        }

        /* Binary search for the last key at or before tau and the key after it. */
        int lo = start, hi = last;
        // Invariant: t[lo] <= tau < t[hi]; the end checks above guarantee it at the start.
        while (hi - lo > 1) {
            int mid = (lo + hi) >>> 1;
            if (t[mid] <= tau) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // The denominator is never zero, since duplicate times are refused at load.
        double f = (tau - t[lo]) / (t[hi] - t[lo]);
        int a = lo * 3;
        int b = hi * 3;
        // A curve flag on either end makes the whole segment Catmull-Rom.
        if (!keyCurve[lo] && !keyCurve[hi]) {
            /* Linear: from a's post value to b's pre value. */
            out[o] = (float) (v[a] + f * (p[b] - v[a]));
            out[o + 1] = (float) (v[a + 1] + f * (p[b + 1] - v[a + 1]));
            out[o + 2] = (float) (v[a + 2] + f * (p[b + 2] - v[a + 2]));
            return;
        }

        /* Catmull-Rom, repeating the end keys where a neighbour is missing. */
        int prev = Math.max(start, lo - 1) * 3;
        int next = Math.min(last, hi + 1) * 3;
        for (int k = 0; k < 3; k++) {
            out[o + k] = (float) catmullRom(v[prev + k], v[a + k], p[b + k], p[next + k], f);
        }
    }

    /** Catmull-Rom between {@code y1} and {@code y2}, with {@code y0} and {@code y3} as the outer
     *  control points, at {@code alpha} in {@code [0, 1]}. */
    static double catmullRom(double y0, double y1, double y2, double y3, double alpha) {
        double v0 = (y2 - y0) * 0.5;
        double v1 = (y3 - y1) * 0.5;
        double t2 = alpha * alpha;
        double t3 = alpha * t2;
        double h1 = 2 * t3 - 3 * t2 + 1;
        double h2 = -2 * t3 + 3 * t2;
        double h3 = t3 - 2 * t2 + alpha;
        double h4 = t3 - t2;
        return h1 * y1 + h2 * y2 + h3 * v0 + h4 * v1;
    }

    /* Accessors. */

    /** The model the clip binds to. */
    public RigModel model() { return model; }

    /** The animation's name as the file wrote it. */
    public String name() { return name; }

    /** The loop mode read from the file. */
    public RigLoop loop() { return loop; }

    /** The nominal length in seconds: {@code animation_length} when present, else the last key. */
    public double length() { return length; }

    /** Whether this clip animates the given channel of the given bone at all. */
    public boolean animates(int bone, int channel) {
        // No bounds check: an out-of-range bone or channel fails with an array index exception.
        return channelCount[bone * 3 + channel] != 0;
    }

    /** Whether this clip animates any channel of the given bone. */
    public boolean animates(int bone) {
        return animates(bone, 0) || animates(bone, 1) || animates(bone, 2);
    }
}
