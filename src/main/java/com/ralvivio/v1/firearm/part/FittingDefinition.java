package com.ralvivio.v1.firearm.part;

import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.firearm.Socket;
import com.ralvivio.v1.firearm.data.StrictCodecs;
import com.ralvivio.v1.firearm.data.StrictCodecs.Fields;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A part with a mandatory {@code socket} and the firearm modifiers it applies — recoil, spread, sway, ads, handling,
 * magazine, ballistics, flash, sound, ammo, rate of fire, weight and head shots. Every other field is optional and
 * defaults to identity, so {@code {"socket":"muzzle"}} is a part that changes nothing. Numbers are bounded; multipliers
 * are relative to an unmodified gun (1.0 = unchanged), additive fields are added to the relevant base.
 */
public record FittingDefinition(Socket socket, Recoil recoil, Spread spread, float sway, Ads ads, Handling handling,
                                Magazine magazine, Ballistics ballistics, float flash, Sound sound, boolean laser,
                                List<WonderRoster> refuses, Ammo ammo, float rpm, float weight, HeadShot headShot) {

    /** Lowest multiplier an ordinary part may apply. */
    public static final double MIN_MULTIPLIER = 0.2;
    /** Highest multiplier an ordinary part may apply. */
    public static final double MAX_MULTIPLIER = 2.0;
    /** Spread floor for wonder parts, below the ordinary multiplier floor. */
    public static final double WONDER_SPREAD_MIN = 0.01;
    /** Maximum weight a part may carry. */
    public static final double MAX_WEIGHT = 5.0;

    /** A part without a head-shot modifier. */
    public FittingDefinition(Socket socket, Recoil recoil, Spread spread, float sway, Ads ads, Handling handling,
                             Magazine magazine, Ballistics ballistics, float flash, Sound sound, boolean laser,
                             List<WonderRoster> refuses, Ammo ammo, float rpm, float weight) {
        // Each shorter constructor fills in one more trailing field with its identity value, so
        // all of them end in the canonical constructor.
        this(socket, recoil, spread, sway, ads, handling, magazine, ballistics, flash, sound, laser, refuses, ammo,
                rpm, weight, HeadShot.IDENTITY);
    }

    /** A part without weight. */
    public FittingDefinition(Socket socket, Recoil recoil, Spread spread, float sway, Ads ads, Handling handling,
                             Magazine magazine, Ballistics ballistics, float flash, Sound sound, boolean laser,
                             List<WonderRoster> refuses, Ammo ammo, float rpm) {
        this(socket, recoil, spread, sway, ads, handling, magazine, ballistics, flash, sound, laser, refuses, ammo,
                rpm, 0f);
    }

    /** A part that leaves the rate of fire unchanged. */
    public FittingDefinition(Socket socket, Recoil recoil, Spread spread, float sway, Ads ads, Handling handling,
                             Magazine magazine, Ballistics ballistics, float flash, Sound sound, boolean laser,
                             List<WonderRoster> refuses, Ammo ammo) {
        // A rate-of-fire multiplier of 1 leaves the gun's rate unchanged; the chain then adds
        // weight 0 and the identity head shot.
        this(socket, recoil, spread, sway, ads, handling, magazine, ballistics, flash, sound, laser, refuses, ammo, 1f);
    }

    public FittingDefinition {
        // The list is copied so the record stays immutable even if the caller later changes the
        // list it passed in.
        refuses = List.copyOf(refuses);
    }

    /**
     * A head-shot damage modifier.
     *
     * @param addend     the amount added to the head-shot value (0 = unchanged)
     * @param multiplier the factor on the head-shot value (1 = unchanged)
     */
    public record HeadShot(float addend, float multiplier) {
        /** No change to head shots. */
        public static final HeadShot IDENTITY = new HeadShot(0f, 1f);

        static Codec<HeadShot> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("addend", -1.0, 5.0, 0f).forGetter(HeadShot::addend),
                    f.number("multiplier", 0.1, 4.0, 1f).forGetter(HeadShot::multiplier)
            ).apply(instance, HeadShot::new)));
        }
    }

    /** Recoil multipliers relative to an unmodified gun. */
    public record Recoil(float vertical, float horizontal) {
        public static final Recoil IDENTITY = new Recoil(1f, 1f);

        static Codec<Recoil> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("vertical", 0.2, 2.0, 1f).forGetter(Recoil::vertical),
                    f.number("horizontal", 0.2, 2.0, 1f).forGetter(Recoil::horizontal)
            ).apply(instance, Recoil::new)));
        }
    }

    /**
     * Spread multipliers per stance, plus {@code bloom} and {@code pattern}. All share the caller's floor and a
     * ceiling of 2.0.
     */
    public record Spread(float hip, float ads, float moving, float bloom, float pattern,
                         float sneak, float lie) {
        public static final Spread IDENTITY = new Spread(1f, 1f, 1f, 1f, 1f, 1f, 1f);

        /** Leaves {@code sneak} and {@code lie} unchanged. */
        public Spread(float hip, float ads, float moving, float bloom, float pattern) {
            this(hip, ads, moving, bloom, pattern, 1f, 1f);
        }

        static Codec<Spread> codec(Fields f, double floor) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("hip", floor, 2.0, 1f).forGetter(Spread::hip),
                    f.number("ads", floor, 2.0, 1f).forGetter(Spread::ads),
                    f.number("moving", floor, 2.0, 1f).forGetter(Spread::moving),
                    f.number("bloom", floor, 2.0, 1f).forGetter(Spread::bloom),
                    f.number("pattern", floor, 2.0, 1f).forGetter(Spread::pattern),
                    f.number("sneak", floor, 2.0, 1f).forGetter(Spread::sneak),
                    f.number("lie", floor, 2.0, 1f).forGetter(Spread::lie)
            ).apply(instance, (a, b, c, d, e, g, h) -> new Spread(a, b, c, d, e, g, h))));
        }
    }

    /** Ads time as a multiplier plus an added amount. */
    public record Ads(float time, float addend) {
        public static final Ads IDENTITY = new Ads(1f);

        /** No added amount. */
        public Ads(float time) {
            this(time, 0f);
        }

        static Codec<Ads> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("time", 0.5, 2.0, 1f).forGetter(Ads::time),
                    f.number("addend", -0.9, 2.0, 0f).forGetter(Ads::addend)
            ).apply(instance, Ads::new)));
        }
    }

    /** Handling multipliers: draw speed and move speed under the weapon. */
    public record Handling(float draw, float moveSpeed) {
        public static final Handling IDENTITY = new Handling(1f, 1f);

        static Codec<Handling> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("draw", 0.5, 1.5, 1f).forGetter(Handling::draw),
                    f.number("move_speed", 0.5, 1.5, 1f).forGetter(Handling::moveSpeed)
            ).apply(instance, Handling::new)));
        }
    }

    /**
     * Ammo modifiers: damage and velocity multipliers, whether the round ignites or explodes, and the pierce and
     * armor-ignore values as formulas over the gun's own number.
     */
    public record Ammo(float damage, float velocity, boolean ignite, boolean explode, Formula pierce,
                       Formula armorIgnore) {
        public static final Ammo IDENTITY =
                new Ammo(1f, 1f, false, false, Formula.IDENTITY, Formula.IDENTITY);

        /** A formula field: any string {@link Formula#parse} accepts, with parse errors reported under the field path. */
        static Codec<Formula> formula(Fields f) {
            // Parse failures become DataResult errors instead of exceptions, so a bad formula is
            // reported under the field path like any other invalid value. Encoding writes back the
            // original source text.
            return Codec.STRING.comapFlatMap(text -> {
                try {
                    return DataResult.success(Formula.parse(text));
                } catch (IllegalArgumentException problem) {
                    return DataResult.error(() -> f.path() + ": " + problem.getMessage());
                }
            }, Formula::source);
        }

        static Codec<Ammo> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("damage_multiplier", 0.1, 2.0, 1f).forGetter(Ammo::damage),
                    f.number("velocity_multiplier", 0.1, 2.0, 1f).forGetter(Ammo::velocity),
                    f.flag("ignite", false).forGetter(Ammo::ignite),
                    f.flag("explode", false).forGetter(Ammo::explode),
                    f.optional("pierce", formula(f), Formula.IDENTITY).forGetter(Ammo::pierce),
                    f.optional("armor_ignore", formula(f), Formula.IDENTITY).forGetter(Ammo::armorIgnore)
            ).apply(instance, Ammo::new)));
        }

        /** True when these modifiers change nothing. */
        public boolean isIdentity() {
            // Float equality is exact here, which works because the identity values are the exact
            // decoded defaults of 1 and 0.
            return damage == 1f && velocity == 1f && !ignite && !explode
                    && pierce.isIdentityFormula() && armorIgnore.isIdentityFormula();
        }
    }

    /**
     * Magazine modifiers. {@code size_percent} scales the capacity from the gun's base (100 = unchanged),
     * {@code min_gain} is the least number of rounds the part adds, {@code reload} is a reload-time multiplier and
     * {@code extended_level} an extended-magazine level (0 = none).
     */
    public record Magazine(int sizePercent, int minGain, float reload, int extendedLevel) {
        public static final Magazine IDENTITY = new Magazine(100, 0, 1f, 0);

        /** No extended level. */
        public Magazine(int sizePercent, int minGain, float reload) {
            this(sizePercent, minGain, reload, 0);
        }

        static Codec<Magazine> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.integer("size_percent", 50, 300, 100).forGetter(Magazine::sizePercent),
                    f.integer("min_gain", 0, 16, 0).forGetter(Magazine::minGain),
                    f.number("reload", 0.5, 2.0, 1f).forGetter(Magazine::reload),
                    f.integer("extended_level", 0, 3, 0).forGetter(Magazine::extendedLevel)
            ).apply(instance, Magazine::new)));
        }

        public boolean isIdentity() {
            // A part counts as identity only if all four values equal their defaults; for example,
            // size_percent 100 with min_gain 1 still changes the magazine.
            return sizePercent == 100 && minGain == 0 && reload == 1f && extendedLevel == 0;
        }
    }

    /**
     * Ballistic multipliers: muzzle velocity, range and falloff. {@code effective_addend} and
     * {@code effective_multiplier} shift and scale the effective range.
     */
    public record Ballistics(float velocity, float range, float falloff,
                             float effectiveAddend, float effectiveMultiplier) {
        public static final Ballistics IDENTITY = new Ballistics(1f, 1f, 1f, 0f, 1f);

        /** Leaves the effective range unchanged. */
        public Ballistics(float velocity, float range, float falloff) {
            this(velocity, range, falloff, 0f, 1f);
        }

        static Codec<Ballistics> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.number("velocity", 0.3, 1.5, 1f).forGetter(Ballistics::velocity),
                    f.number("range", 0.3, 1.5, 1f).forGetter(Ballistics::range),
                    f.number("falloff", 0.3, 1.5, 1f).forGetter(Ballistics::falloff),
                    f.number("effective_addend", -50.0, 500.0, 0f).forGetter(Ballistics::effectiveAddend),
                    f.number("effective_multiplier", 0.1, 4.0, 1f).forGetter(Ballistics::effectiveMultiplier)
            ).apply(instance, (velocity, range, falloff, addend, multiplier) ->
                    new Ballistics(velocity, range, falloff, addend, multiplier))));
        }
    }

    /**
     * Sound modifiers: the sound profile and the volume levels of the muzzle blast, the mechanical action and the
     * tail, plus the crack radius. The normal profile with all levels at 1.0 is the identity.
     */
    public record Sound(Profile profile, float blastVolume, float mechanicalVolume, float tailVolume,
                        float crackRadius) {
        /**
         * Decoded through StrictCodecs.choice, so only these constants are accepted; adding one
         * changes which sound profiles are valid.
         */
        public enum Profile {
            NORMAL,
            SUPPRESSED
        }

        public static final Sound IDENTITY = new Sound(Profile.NORMAL, 1f, 1f, 1f, 1f);

        static Codec<Sound> codec(Fields f) {
            return f.close(RecordCodecBuilder.create(instance -> instance.group(
                    f.optional("profile", StrictCodecs.choice(f.path("profile"), Profile.values()), Profile.NORMAL)
                            .forGetter(Sound::profile),
                    f.number("blast_volume", 0.05, 1.0, 1f).forGetter(Sound::blastVolume),
                    f.number("mechanical_volume", 0.2, 1.5, 1f).forGetter(Sound::mechanicalVolume),
                    f.number("tail_volume", 0.0, 1.0, 1f).forGetter(Sound::tailVolume),
                    f.number("crack_radius", 0.0, 1.0, 1f).forGetter(Sound::crackRadius)
            ).apply(instance, Sound::new)));
        }

        public boolean isIdentity() {
            return profile == Profile.NORMAL && blastVolume == 1f && mechanicalVolume == 1f
                    && tailVolume == 1f && crackRadius == 1f;
        }
    }

    /**
     * Uses the muzzle socket only because the record needs some socket; every modifier is at its
     * identity value.
     */
    public static final FittingDefinition IDENTITY =
            new FittingDefinition(Socket.MUZZLE, Recoil.IDENTITY, Spread.IDENTITY, 1f, Ads.IDENTITY,
                    Handling.IDENTITY, Magazine.IDENTITY, Ballistics.IDENTITY, 1f, Sound.IDENTITY, false, List.of(),
                    Ammo.IDENTITY, 1f, 0f, HeadShot.IDENTITY);

    private static final Socket[] SOCKETS = {Socket.MUZZLE, Socket.UNDERBARREL, Socket.MAGAZINE, Socket.STOCK};

    /** The root field context used for validation. */
    public static final Fields FIELDS = Fields.root();

    /**
     * Ordinary parts use a spread floor of 0.2, the same as MIN_MULTIPLIER, and may only go in the
     * four sockets listed in SOCKETS.
     */
    public static final Codec<FittingDefinition> CODEC = codec(FIELDS, SOCKETS, 0.2);

    /** Sockets a wonder part may use; wonder parts also get the lower spread floor {@link #WONDER_SPREAD_MIN}. */
    private static final Socket[] WONDER_SOCKETS = {
            Socket.OPTIC, Socket.MUZZLE, Socket.UNDERBARREL, Socket.MAGAZINE, Socket.STOCK, Socket.RAIL
    };

    /**
     * This codec gets its own root Fields, so its field paths and error reporting are separate
     * from the ordinary codec's FIELDS.
     */
    public static final Codec<FittingDefinition> WONDER_CODEC =
            codec(Fields.root(), WONDER_SOCKETS, WONDER_SPREAD_MIN);

    /**
     * The sub-codecs are built once per call, each under its own child path, so an error inside a
     * nested object is reported under that object's name.
     */
    private static Codec<FittingDefinition> codec(Fields f, Socket[] sockets, double spreadFloor) {
        Codec<Recoil> recoil = Recoil.codec(f.child("recoil"));
        Codec<Spread> spread = Spread.codec(f.child("spread"), spreadFloor);
        Codec<Ads> ads = Ads.codec(f.child("ads"));
        Codec<Handling> handling = Handling.codec(f.child("handling"));
        Codec<Magazine> magazine = Magazine.codec(f.child("magazine"));
        Codec<Ballistics> ballistics = Ballistics.codec(f.child("ballistics"));
        Codec<Sound> sound = Sound.codec(f.child("sound"));
        Codec<Ammo> ammo = Ammo.codec(f.child("ammo"));
        // The order of the fields in the group must match the order of the lambda's arguments and
        // of the record's components. Swapping two float fields would still compile but would put
        // values in the wrong fields.
        return f.close(RecordCodecBuilder.create(instance -> instance.group(
                f.required("socket", StrictCodecs.choice(f.path("socket"), sockets)).forGetter(FittingDefinition::socket),
                f.optional("recoil", recoil, Recoil.IDENTITY).forGetter(FittingDefinition::recoil),
                f.optional("spread", spread, Spread.IDENTITY).forGetter(FittingDefinition::spread),
                f.number("sway", 0.2, 2.0, 1f).forGetter(FittingDefinition::sway),
                f.optional("ads", ads, Ads.IDENTITY).forGetter(FittingDefinition::ads),
                f.optional("handling", handling, Handling.IDENTITY).forGetter(FittingDefinition::handling),
                f.optional("magazine", magazine, Magazine.IDENTITY).forGetter(FittingDefinition::magazine),
                f.optional("ballistics", ballistics, Ballistics.IDENTITY).forGetter(FittingDefinition::ballistics),
                f.number("flash", 0.0, 2.0, 1f).forGetter(FittingDefinition::flash),
                f.optional("sound", sound, Sound.IDENTITY).forGetter(FittingDefinition::sound),
                f.flag("laser", false).forGetter(FittingDefinition::laser),
                f.optional("refuses", StrictCodecs.list(f.path("refuses"),
                        rosterCodec(), 0, WonderRoster.COUNT, true), List.of()).forGetter(FittingDefinition::refuses),
                f.optional("ammo", ammo, Ammo.IDENTITY).forGetter(FittingDefinition::ammo),
                f.number("rpm", 0.2, 2.0, 1f).forGetter(FittingDefinition::rpm),
                f.number("weight", 0.0, 5.0, 0f).forGetter(FittingDefinition::weight),
                f.optional("head_shot", HeadShot.codec(f.child("head_shot")), HeadShot.IDENTITY)
                        .forGetter(FittingDefinition::headShot)
        ).apply(instance, (socket, recoilValue, spreadValue, sway, adsValue, handlingValue, magazineValue,
                           ballisticsValue, flash, soundValue, laser, refuses, ammoValue, rpm, weight, headShot) ->
                new FittingDefinition(socket, recoilValue, spreadValue, sway, adsValue, handlingValue, magazineValue,
                        ballisticsValue, flash, soundValue, laser, refuses, ammoValue, rpm, weight, headShot))));
    }

    /** Decodes a gun codename into its {@link WonderRoster} entry; unknown names are errors. */
    private static Codec<WonderRoster> rosterCodec() {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<WonderRoster, T>> decode(DynamicOps<T> ops, T input) {
                // only a JSON string is a codename; other primitives would otherwise be read as strings
                if (input instanceof JsonPrimitive primitive && !primitive.isString()) {
                    return DataResult.error(() -> "expected a gun codename, got " + shown(input));
                }
                DataResult<String> text = Codec.STRING.parse(ops, input);
                // Non-string inputs in other ops fail here with the same message as the JSON check
                // above.
                if (text.result().isEmpty()) {
                    return DataResult.error(() -> "expected a gun codename, got " + shown(input));
                }
                String codename = text.result().get();
                WonderRoster match = WonderRoster.byCodename(codename);
                // The success pair returns the input as the remainder, which is the usual result
                // for a single value.
                return match == null
                        ? DataResult.error(() -> "'" + shown(codename) + "' is not a gun codename (one of "
                        + rosterNames() + ")")
                        : DataResult.success(Pair.of(match, input));
            }

            @Override
            public <T> DataResult<T> encode(WonderRoster value, DynamicOps<T> ops, T prefix) {
                return Codec.STRING.encode(value.codename(), ops, prefix);
            }
        };
    }

    /** Renders a value for an error message, cut to at most 80 characters. */
    private static String shown(@Nullable Object input) {
        // Replacing "; " keeps the error text from looking like a list of separate DataResult
        // messages. With 80 or more characters, the first 77 are kept and "..." is added, for 80
        // characters in total.
        String text = String.valueOf(input).replace("; ", ", ");
        return text.length() <= 80 ? text : text.substring(0, 77) + "...";
    }

    /** All roster codenames, comma-separated. */
    static String rosterNames() {
        StringBuilder out = new StringBuilder();
        for (WonderRoster entry : WonderRoster.values()) {
            // Adds a separator before every entry except the first, so the list has no leading or
            // trailing comma.
            if (!out.isEmpty()) {
                out.append(", ");
            }
            out.append(entry.codename());
        }
        return out.toString();
    }

}
