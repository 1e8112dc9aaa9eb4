package com.ralvivio.v1.oke.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One animation of a model: its loop mode, its nominal length and, per animated bone, up to
 * three keyframed channels (rotation, position, scale), each with its keys sorted by time.
 */
public final class RigAnimation {
    /**
     * Kind indices, also the offset of a channel inside a bone's three slots and inside a pose's
     * nine floats per bone.
     */
    static final int ROTATION = 0, POSITION = 1, SCALE = 2;
    /**
     * Indexed by the kind constants above, so the order here must match ROTATION, POSITION, SCALE.
     */
    static final String[] CHANNEL_NAMES = { "rotation", "position", "scale" };

    private final String source;
    private final String name;
    private final RigLoop loop;
    /** The nominal length in seconds: {@code animation_length} read as one 32-bit float, or,
     *  when it is omitted, the last keyframe time. */
    private final double length;

    /** The animated bones' names, in the order the file lists them. A channel slot is
     *  {@code slot * 3 + kind}. */
    final String[] bones;
    /** Keyframe times per channel slot, sorted; {@code null} when the channel is absent. */
    final double[][] times;
    /** Post value per channel, three per key: rotation already in the mesh's renderer frame
     *  (X and Y negated), position and scale as written. */
    final double[][] values;
    /** Pre value per channel, three per key: equal to {@link #values} for a plain key, and the
     *  incoming value for a {@code pre}/{@code post} split. */
    final double[][] pres;
    /** Per key of each channel: whether its {@code lerp_mode} is {@code catmullrom}. */
    final boolean[][] curves;

    private RigAnimation(String source, String name, RigLoop loop, double length, String[] bones,
            double[][] times, double[][] values, double[][] pres, boolean[][] curves) {
        this.source = source;
        this.name = name;
        this.loop = loop;
        this.length = length;
        this.bones = bones;
        this.times = times;
        this.values = values;
        this.pres = pres;
        this.curves = curves;
    }

    /* Baking: read one animation into query-ready arrays, refusing anything OKE cannot evaluate. */

    static RigAnimation bake(String source, String name, JsonObject json) {
        String where = source + ": animation '" + name + "'";

        RigJson.onlyKeys(json, where, "animation_length", "loop", "bones");
        RigLoop loop = RigLoop.of(json.get("loop"), where);

        /* The length is kept at float precision, as GeckoLib reads it; a written length that
         * overflows a float is refused. */
        double written = json.has("animation_length")
                ? RigJson.number(json.get("animation_length"), where + " animation_length") : Double.NaN;
        // Narrowing to float first makes a huge written length become infinite, which the next
        // check refuses; a missing length stays NaN here and is replaced below.
        double length = (float) written;
        if (Double.isInfinite(length)) {
            throw new RigFormatException(where + " animation_length " + written
                    + " is too large for a float, and GeckoLib reads the length as one");
        }
        // NaN fails this test, so an absent length passes through to the keyframe fallback.
        if (length < 0.0) {
            throw new RigFormatException(where + " animation_length is negative (" + length + ")");
        }

        List<String> names = new ArrayList<>();
        List<double[]> times = new ArrayList<>();
        List<double[]> values = new ArrayList<>();
        List<double[]> pres = new ArrayList<>();
        List<boolean[]> curves = new ArrayList<>();

        if (json.has("bones")) {
            RigJson.object(json.get("bones"), where + " bones").entrySet().forEach(bone -> {
                String boneWhere = where + " bone '" + bone.getKey() + "'";
                JsonObject channels = RigJson.object(bone.getValue(), boneWhere);
                /* Any other channel key, such as scale_on_next_bone, is refused. */
                RigJson.onlyKeys(channels, boneWhere, "rotation", "position", "scale", "relative_to");

                // The name is added before the channels so that slot index times three lines up
                // with the channel lists, which always grow by exactly three per bone.
                names.add(bone.getKey());
                for (int channel = 0; channel < 3; channel++) {
                    JsonElement value = channels.get(CHANNEL_NAMES[channel]);
                    // An absent channel still takes a null slot in every list, keeping slot * 3 +
                    // kind valid for the later channels.
                    if (value == null) {
                        times.add(null);
                        values.add(null);
                        pres.add(null);
                        curves.add(null);
                    } else {
                        readChannel(value, channel, boneWhere + " " + CHANNEL_NAMES[channel],
                                times, values, pres, curves);
                    }
                }
            });
        }

        /* Without animation_length, the length is the latest keyframe time over all channels. */
        if (!json.has("animation_length")) {
            // Starting at zero makes an animation with no bones, or only absent channels, zero
            // seconds long.
            double latest = 0.0;
            for (double[] channel : times) {
                if (channel != null) {
                    // Keys are already sorted, so the last entry is the channel's latest time.
                    latest = Math.max(latest, channel[channel.length - 1]);
                }
            }
            // Cast to float so the fallback length has the same precision as a written one.
            length = (float) latest;
        }

        return new RigAnimation(source, name, loop, length, names.toArray(new String[0]),
                        times.toArray(new double[0][]), values.toArray(new double[0][]),
                        pres.toArray(new double[0][]), curves.toArray(new boolean[0][]))
                ;
    }

    /** One parsed keyframe, before the keys are ordered: the value the channel holds up to and
     *  at the key's time ({@link #pre}), the value it holds past it ({@link #post}), and
     *  whether the run between this key and the next is a Catmull-Rom segment. */
    private static final class Key {
        final double[] pre;
        final double[] post;
        final boolean curve;

        Key(double[] pre, double[] post, boolean curve) {
            this.pre = pre;
            this.post = post;
            this.curve = curve;
        }

        /**
         * Pre and post share one array; nothing here writes into it after construction.
         */
        static Key plain(double[] vector) {
            return new Key(vector, vector, false);
        }
    }

    /* One channel: read every key's pre and post values, sort the keys by time, and append the
       flattened times, values, pres and curve flags to the output lists. */
    private static void readChannel(JsonElement channel, int kind, String where,
            List<double[]> timesOut, List<double[]> valuesOut, List<double[]> presOut,
            List<boolean[]> curvesOut) {
        double[] times;
        Key[] keys;

        if (channel.isJsonPrimitive() && channel.getAsJsonPrimitive().isNumber()) {
            /* A bare number: one key at 0.0 holding it on all three axes. */
            double one = channel.getAsDouble();
            times = new double[] { 0.0 };
            keys = new Key[] { Key.plain(new double[] { one, one, one }) };
        } else if (channel.isJsonArray()) {
            /* A lone [x, y, z]: one key at 0.0. */
            times = new double[] { 0.0 };
            keys = new Key[] { Key.plain(RigJson.vector(channel, 3, where)) };
        } else if (channel.isJsonObject()) {
            JsonObject object = channel.getAsJsonObject();
            if (object.has("vector")) {
                /* A single {"vector": [...]} body: one key at 0.0 for the whole clip. */
                times = new double[] { 0.0 };
                keys = new Key[] { Key.plain(vectorObject(object, where)) };
            } else {
                // Keys are JSON member names, so Gson has already collapsed exact duplicate
                // strings; only numerically equal times such as "1" and "1.0" reach the duplicate
                // check.
                int n = object.size();
                if (n == 0) {
                    throw new RigFormatException(where + " has no keyframes");
                }
                times = new double[n];
                keys = new Key[n];
                int filled = 0;
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    String keyWhere = where + " key \"" + entry.getKey() + "\"";
                    double time;
                    try {
                        // Trimmed so a key written with surrounding spaces still parses as a time.
                        time = Double.parseDouble(entry.getKey().trim());
                    } catch (NumberFormatException e) {
                        throw new RigFormatException(keyWhere + " is not a time in seconds", e);
                    }
                    if (!Double.isFinite(time) || time < 0.0) {
                        throw new RigFormatException(keyWhere + " is not a time of 0 s or later");
                    }
                    JsonElement value = entry.getValue();
                    times[filled] = time;
                    keys[filled] = value.isJsonObject()
                            ? keyObject(value.getAsJsonObject(), keyWhere) : Key.plain(keyArray(value, keyWhere));
                    filled++;
                }
                /* Insertion sort by time, keeping each key with its time. */
                for (int i = 1; i < n; i++) {
                    double time = times[i];
                    Key key = keys[i];
                    int j = i - 1;
                    while (j >= 0 && times[j] > time) {
                        times[j + 1] = times[j];
                        keys[j + 1] = keys[j];
                        --j;
                    }
                    times[j + 1] = time;
                    keys[j + 1] = key;
                }
                /* Two keys at the same time are ambiguous; refuse them. */
                for (int i = 1; i < n; i++) {
                    // Exact equality suffices because the keys are sorted, so equal times sit next
                    // to each other.
                    if (times[i] == times[i - 1]) {
                        throw new RigFormatException(where
                                + " has two keyframes at " + times[i] + " s; OKE does not guess which one GeckoLib steps to");
                    }
                }
            }
        } else {
            /* Anything else, including a string, is refused. */
            throw new RigFormatException(where + " must be an object of time -> [x, y, z]"
                    + " or one [x, y, z] (OUKA's files never write one number or a Molang string"
                    + " for all three axes), not " + channel);
        }

        /* Rotations get their first two axes negated into the renderer's frame; position and
         * scale are kept as written. */
        double[] value = new double[times.length * 3];
        double[] pre = new double[times.length * 3];
        boolean[] curve = new boolean[times.length];
        for (int i = 0; i < times.length; i++) {
            writeAxes(value, i, keys[i].post, kind);
            writeAxes(pre, i, keys[i].pre, kind);
            curve[i] = keys[i].curve;
        }
        timesOut.add(times);
        valuesOut.add(value);
        presOut.add(pre);
        curvesOut.add(curve);
    }

    private static void writeAxes(double[] out, int i, double[] v, int kind) {
        // Only rotation flips X and Y; Z is copied unchanged for every kind.
        if (kind == ROTATION) {
            out[i * 3] = -v[0];
            out[i * 3 + 1] = -v[1];
        } else {
            out[i * 3] = v[0];
            out[i * 3 + 1] = v[1];
        }
        out[i * 3 + 2] = v[2];
    }

    /** A plain key's value, which must be an {@code [x, y, z]} array. */
    private static double[] keyArray(JsonElement value, String where) {
        if (!value.isJsonArray()) {
            throw new RigFormatException(where + " must be [x, y, z] (OUKA's files never write one"
                    + " number or a Molang string for all three axes), not " + value);
        }
        return RigJson.vector(value, 3, where);
    }

    /** One bare {@code {"vector": [...]}} body. */
    private static double[] vectorObject(JsonObject object, String where) {
        RigJson.onlyKeys(object, where, "vector");
        JsonArray vector = RigJson.array(object.get("vector"), where + " vector");
        return RigJson.vector(vector, 3, where + " vector");
    }

    /**
     * A keyframe object: either a {@code {"vector": [...]}} body, or {@code pre} and/or
     * {@code post} with an optional {@code lerp_mode}. A key carrying only one of the two uses
     * it for both; a key with neither is refused.
     */
    private static Key keyObject(JsonObject key, String where) {
        if (key.has("vector")) {
            // Any other member beside vector is refused inside vectorObject.
            return Key.plain(vectorObject(key, where));
        }
        /* Easing members are refused rather than ignored. */
        for (String refused : new String[] { "easing", "easingArgs" }) {
            if (key.has(refused)) {
                throw new RigFormatException(where + " uses \"" + refused
                        + "\"; OKE evaluates the source's \"linear\" and \"catmullrom\" only");
            }
        }
        RigJson.onlyKeys(key, where, "lerp_mode", "pre", "post");
        /* "catmullrom" marks a curve key; "linear" or no lerp_mode is a linear key. */
        boolean curve = false;
        if (key.has("lerp_mode")) {
            String mode = RigJson.string(key.get("lerp_mode"), where + " lerp_mode");
            if (mode.equals("catmullrom")) {
                curve = true;
            } else if (!mode.equals("linear")) {
                throw new RigFormatException(where + " lerp_mode \"" + mode
                        + "\"; OKE evaluates \"linear\" and \"catmullrom\" only");
            }
        }
        double[] pre = key.has("pre")
                ? RigJson.vector(RigJson.array(key.get("pre"), where + " pre"), 3, where + " pre") : null;
        double[] post = key.has("post")
                ? RigJson.vector(RigJson.array(key.get("post"), where + " post"), 3, where + " post") : null;
        if (pre == null && post == null) {
            throw new RigFormatException(where + " has neither pre nor post; a key needs a value to hold");
        }
        /* A missing side takes the other side's value. */
        return new Key(pre != null ? pre : post, post != null ? post : pre, curve);
    }

    /** Where the animation came from, for the error that names it. */
    public String source() { return source; }

    /** The animation's name as the file wrote it. */
    public String name() { return name; }

    /** The loop mode read from the file. */
    public RigLoop loop() { return loop; }

    /** The nominal length in seconds: {@code animation_length} when present, else the last key. */
    public double length() { return length; }

    /** How many bones this animation moves — not necessarily all of the model's. */
    public int boneCount() { return bones.length; }

    /** The name of the {@code slot}-th animated bone, in the file's own order. */
    public String boneName(int slot) { return bones[slot]; }
}
