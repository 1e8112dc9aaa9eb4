package com.ralvivio.v1.firearm.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Recoil-animation spring tuning.
 *
 * <p><b>Channel order matters.</b> {@link #channel(int)}, {@link HookRow#peak(int)} and
 * {@link #pack} all address the channels by position, in the order of {@link #CHANNEL_KEYS}.
 *
 * @param kickBack    the kick-back channel.
 * @param barrelRise  the barrel-rise channel.
 * @param yawJitter   the yaw-jitter channel.
 * @param roll        the roll channel.
 * @param swayX       the horizontal sway channel.
 * @param swayY       the vertical sway channel.
 * @param cameraPitch the camera pitch channel.
 * @param cameraYaw   the camera yaw channel.
 * @param hooks       the impulses applied on sprint, jump and land events.
 */
public record SpringTuning(
        Channel kickBack,
        Channel barrelRise,
        Channel yawJitter,
        Channel roll,
        Channel swayX,
        Channel swayY,
        Channel cameraPitch,
        Channel cameraYaw,
        Hooks hooks
) {

    /** Names of the eight {@link #channel(int)} slots, in index order. */
    public static final List<String> CHANNEL_KEYS = List.of(
            "kick_back", "barrel_rise", "yaw_jitter", "roll",
            "sway_x", "sway_y", "camera_pitch", "camera_yaw"
    );

    /** Names of the four {@link Hooks#row(int)} slots, in index order. */
    public static final List<String> HOOK_KEYS = List.of("sprint_start", "sprint_stop", "jump", "land");

    /**
     * Must match the size of CHANNEL_KEYS and the cases in channel(int) and HookRow.peak(int);
     * pack loops over this count.
     */
    public static final int CHANNELS = 8;
    /**
     * Must match the size of HOOK_KEYS and the cases in Hooks.row(int).
     */
    public static final int HOOKS = 4;
    /**
     * Must match the number of floats pack writes per channel: frequency, damping, kickTime, peak,
     * jitter, lag.
     */
    public static final int CHANNEL_FLOATS = 6;
    /**
     * Six floats per channel and one float per channel for each hook: 8 * 6 + 4 * 8 = 80 floats,
     * the span pack writes from its offset.
     */
    public static final int PACKED = CHANNELS * CHANNEL_FLOATS + HOOKS * CHANNELS;

    // The ranges the codecs accept.
    public static final double MIN_FREQUENCY = 0.5D;
    public static final double MAX_FREQUENCY = 60.0D;
    public static final double MIN_DAMPING = 0.05D;
    public static final double MAX_DAMPING = 3.0D;
    public static final double MIN_KICK_TIME = 0.004D;
    public static final double MAX_KICK_TIME = 0.25D;
    public static final double MAX_KICK_BACK = 0.5D;
    public static final double MAX_ANGLE = 45.0D;
    public static final double MAX_LAG = 0.06D;

    /**
     * One channel's spring and the kick it receives.
     *
     * @param frequency the spring's frequency.
     * @param damping   the spring's damping.
     * @param kickTime  the channel's kick time.
     * @param peak      the authored peak.
     * @param jitter    the spread around {@code peak}.
     * @param lag       the look-follow lag, only allowed on {@code swayX} and {@code swayY}.
     */
    public record Channel(float frequency, float damping, float kickTime, float peak, float jitter, float lag) {

        /**
         * @param maxPeak the bound the peak plus jitter may reach on either side.
         * @param look    whether this channel follows the look input, and so may carry {@code lag}.
         */
        public static Codec<Channel> codec(StrictCodecs.Fields f, double maxPeak, boolean look) {
            // Peak, jitter and lag default to zero, so a channel only needs frequency, damping and
            // kick time.
            Codec<Channel> data = f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("frequency", MIN_FREQUENCY, MAX_FREQUENCY).forGetter(Channel::frequency),
                    f.number("damping", MIN_DAMPING, MAX_DAMPING).forGetter(Channel::damping),
                    f.number("kick_time", MIN_KICK_TIME, MAX_KICK_TIME).forGetter(Channel::kickTime),
                    f.number("peak", -maxPeak, maxPeak, 0.0F).forGetter(Channel::peak),
                    f.number("jitter", 0.0D, maxPeak, 0.0F).forGetter(Channel::jitter),
                    f.number("lag", 0.0D, MAX_LAG, 0.0F).forGetter(Channel::lag)
            ).apply(instance, Channel::new)));
            return data.validate(channel -> {
                // Lag is range-checked by the field codec for every channel, so this is the only
                // place that keeps it at zero off the look channels.
                if (channel.lag() > 0.0F && !look) {
                    return DataResult.error(() -> f.path("lag") + ": only sway_x and sway_y follow the look input");
                }
                // The per-field ranges alone would accept a peak of 40 with a jitter of 10 against
                // a bound of 45; this rejects any pair whose reach, 50 here, passes the bound.
                if (Math.abs(channel.peak()) + channel.jitter() > maxPeak) {
                    // Peak and jitter together must stay within the channel's bound.
                    return DataResult.error(() -> f.path("jitter") + ": peak " + StrictCodecs.format(channel.peak())
                            + " and jitter " + StrictCodecs.format(channel.jitter())
                            + " together swing past " + StrictCodecs.format(maxPeak));
                }
                return DataResult.success(channel);
            });
        }
    }

    /**
     * The eight per-channel impulses a hook applies.
     */
    public record HookRow(float kickBack, float barrelRise, float yawJitter, float roll,
                          float swayX, float swayY, float cameraPitch, float cameraYaw) {

        public static final HookRow ZERO = new HookRow(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        static Codec<HookRow> codec(StrictCodecs.Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("kick_back", -MAX_KICK_BACK, MAX_KICK_BACK, 0.0F).forGetter(HookRow::kickBack),
                    f.number("barrel_rise", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::barrelRise),
                    f.number("yaw_jitter", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::yawJitter),
                    f.number("roll", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::roll),
                    f.number("sway_x", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::swayX),
                    f.number("sway_y", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::swayY),
                    f.number("camera_pitch", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::cameraPitch),
                    f.number("camera_yaw", -MAX_ANGLE, MAX_ANGLE, 0.0F).forGetter(HookRow::cameraYaw)
            ).apply(instance, HookRow::new)));
        }

        /** Reads this impulse by {@link SpringTuning#channel(int)}'s index. */
        public float peak(int channel) {
            // Index order must match SpringTuning.channel(int) so a row's impulse lines up with
            // the channel it drives.
            return switch (channel) {
                case 0 -> kickBack;
                case 1 -> barrelRise;
                case 2 -> yawJitter;
                case 3 -> roll;
                case 4 -> swayX;
                case 5 -> swayY;
                case 6 -> cameraPitch;
                case 7 -> cameraYaw;
                default -> throw new IndexOutOfBoundsException("spring channel " + channel);
            };
        }
    }

    public record Hooks(HookRow sprintStart, HookRow sprintStop, HookRow jump, HookRow land) {

        /**
         * Used when the hooks object is absent, so a tuning without hooks applies no impulses.
         */
        public static final Hooks NONE = new Hooks(HookRow.ZERO, HookRow.ZERO, HookRow.ZERO, HookRow.ZERO);

        static Codec<Hooks> codec(StrictCodecs.Fields f) {
            Codec<HookRow> start = HookRow.codec(f.child("sprint_start"));
            Codec<HookRow> stop = HookRow.codec(f.child("sprint_stop"));
            Codec<HookRow> jump = HookRow.codec(f.child("jump"));
            Codec<HookRow> land = HookRow.codec(f.child("land"));
            // Each hook is optional and falls back to ZERO, so an empty hooks object is valid.
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.optional("sprint_start", start, HookRow.ZERO).forGetter(Hooks::sprintStart),
                    f.optional("sprint_stop", stop, HookRow.ZERO).forGetter(Hooks::sprintStop),
                    f.optional("jump", jump, HookRow.ZERO).forGetter(Hooks::jump),
                    f.optional("land", land, HookRow.ZERO).forGetter(Hooks::land)
            ).apply(instance, Hooks::new)));
        }

        /** Reads a hook's row by index, in {@link SpringTuning#HOOK_KEYS}' order. */
        public HookRow row(int hook) {
            // Index order must match HOOK_KEYS and the loop in pack.
            return switch (hook) {
                case 0 -> sprintStart;
                case 1 -> sprintStop;
                case 2 -> jump;
                case 3 -> land;
                default -> throw new IndexOutOfBoundsException("spring hook " + hook);
            };
        }
    }

    public static Codec<SpringTuning> codec(StrictCodecs.Fields f) {
        // Kick-back is bounded by MAX_KICK_BACK, unlike the angular channels, which use MAX_ANGLE.
        Codec<Channel> kickBack = Channel.codec(f.child("kick_back"), MAX_KICK_BACK, false);
        Codec<Channel> barrelRise = Channel.codec(f.child("barrel_rise"), MAX_ANGLE, false);
        Codec<Channel> yawJitter = Channel.codec(f.child("yaw_jitter"), MAX_ANGLE, false);
        Codec<Channel> roll = Channel.codec(f.child("roll"), MAX_ANGLE, false);
        // Only the two sway channels pass look as true, so only they may carry a nonzero lag.
        Codec<Channel> swayX = Channel.codec(f.child("sway_x"), MAX_ANGLE, true);
        Codec<Channel> swayY = Channel.codec(f.child("sway_y"), MAX_ANGLE, true);
        Codec<Channel> cameraPitch = Channel.codec(f.child("camera_pitch"), MAX_ANGLE, false);
        Codec<Channel> cameraYaw = Channel.codec(f.child("camera_yaw"), MAX_ANGLE, false);
        // Each child codec is given its own path so error messages name the full location of the
        // failing field.
        Codec<Hooks> hooks = Hooks.codec(f.child("hooks"));
        return f.close(RecordCodecBuilder.create(instance -> instance.group(
                f.required("kick_back", kickBack).forGetter(SpringTuning::kickBack),
                f.required("barrel_rise", barrelRise).forGetter(SpringTuning::barrelRise),
                f.required("yaw_jitter", yawJitter).forGetter(SpringTuning::yawJitter),
                f.required("roll", roll).forGetter(SpringTuning::roll),
                f.required("sway_x", swayX).forGetter(SpringTuning::swayX),
                f.required("sway_y", swayY).forGetter(SpringTuning::swayY),
                f.required("camera_pitch", cameraPitch).forGetter(SpringTuning::cameraPitch),
                f.required("camera_yaw", cameraYaw).forGetter(SpringTuning::cameraYaw),
                f.optional("hooks", hooks, Hooks.NONE).forGetter(SpringTuning::hooks)
        ).apply(instance, SpringTuning::new)));
    }

    /** Reads a channel by {@link #CHANNEL_KEYS}' index. */
    public Channel channel(int channel) {
        // The case order must follow CHANNEL_KEYS and HookRow.peak(int); pack relies on the three
        // agreeing.
        return switch (channel) {
            case 0 -> kickBack;
            case 1 -> barrelRise;
            case 2 -> yawJitter;
            case 3 -> roll;
            case 4 -> swayX;
            case 5 -> swayY;
            case 6 -> cameraPitch;
            case 7 -> cameraYaw;
            // Any index outside 0 to 7 throws rather than returning a default channel.
            default -> throw new IndexOutOfBoundsException("spring channel " + channel);
        };
    }

    /**
     * Writes this tuning into {@code out[offset..offset+PACKED)}: six floats per channel in
     * {@link #channel(int)}'s order, then eight floats per hook.
     */
    public void pack(float[] out, int offset) {
        // The caller's array must hold at least PACKED floats from offset; a shorter array throws
        // partway through, after some floats are written.
        int at = offset;
        for (int c = 0; c < CHANNELS; c++) {
            Channel channel = channel(c);
            out[at] = channel.frequency();
            out[at + 1] = channel.damping();
            out[at + 2] = channel.kickTime();
            out[at + 3] = channel.peak();
            out[at + 4] = channel.jitter();
            out[at + 5] = channel.lag();
            at += CHANNEL_FLOATS;
        }
        // Hook rows follow all channel blocks, starting at offset + 48, each row laid out in
        // channel order.
        for (int h = 0; h < HOOKS; h++) {
            HookRow row = hooks.row(h);
            for (int c = 0; c < CHANNELS; c++) {
                out[at + c] = row.peak(c);
            }
            at += CHANNELS;
        }
    }
}
