package com.ralvivio.v1.firearm.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.firearm.FireMode;
import com.ralvivio.v1.firearm.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * A gun, read as one finished structure so it can be checked whole. Something
 * that is wrong does not load.
 */
public record GunDefinition(
        GunClass gunClass,
        List<Identifier> ammo,
        Firing firing,
        Magazine magazine,
        Damage damage,
        Spread spread,
        Pellets pellets,
        Ballistics ballistics,
        Ads ads,
        Handling handling,
        Recoil recoil,
        SpringTuning spring,
        Sounds sounds,
        List<Socket> sockets,
        Mechanics mechanics
) {
    /** Two is as many ammo types as any gun carries (the dual-calibre weapon's two). */
    public static final int MAX_AMMO = 2;

    public enum GunClass {
        ASSAULT_RIFLE, SMG, SHOTGUN, PISTOL, MARKSMAN, SNIPER, LMG, LAUNCHER;
    }

    /**
     * The bolt, pump or lever has to come back before the next round can be
     * chambered; a self-loader does that itself.
     */
    public enum Action {
        SELF_LOADING, BOLT, LEVER, PUMP, REVOLVER;

        /** Anything but a self-loader has to be worked between shots. */
        public boolean manual() {
            return this != SELF_LOADING;
        }
    }

    /** How the pellets of a charge land around the aim point. */
    public enum PelletPattern {
        SINGLE, RANDOM, STAR, FIGURE_EIGHT, LINE;
    }

    /** The damage record of a gun. */
    public record Damage(
            float base,
            float headshot,
            float falloffStart,
            float falloffEnd,
            float falloffMin,
            List<Band> bands
    ) {
        /** One ascending step: up to this distance, take this much of the base. */
        public record Band(float distance, float multiplier) {
            static final int MAX_BANDS = 8;
        }

        static Codec<Damage> codec(StrictCodecs.Fields fields) {
            StrictCodecs.Fields bandFields = fields.child("bands");
            Codec<Band> band = bandFields.close(
                            RecordCodecBuilder.<Band>create(i -> i.group(
                                    bandFields.number("distance", 0.05, 1024.0).forGetter(Band::distance),
                                    bandFields.number("multiplier", 0.0, 1.0).forGetter(Band::multiplier)
                            ).apply(i, Band::new))
                    );
            Codec<List<Band>> bands = StrictCodecs.list(fields.path("bands"), band, 0, Band.MAX_BANDS, false);
            return fields.close(
                            RecordCodecBuilder.<Damage>create(i -> i.group(
                                    fields.number("base", 0.0, 1000.0).forGetter(Damage::base),
                                    fields.number("headshot", 1.0, 4.0).forGetter(Damage::headshot),
                                    fields.number("falloff_start", 0.0, 1024.0).forGetter(Damage::falloffStart),
                                    fields.number("falloff_end", 0.0, 1024.0).forGetter(Damage::falloffEnd),
                                    fields.number("falloff_min", 0.0, 1.0).forGetter(Damage::falloffMin),
                                    fields.optional("bands", bands, List.of()).forGetter(Damage::bands)
                            ).apply(i, Damage::new))
                    )
                    .validate(damage -> {
                        // An empty band list falls through to the ramp check below; a non-empty
                        // one is only checked for order.
                        if (!damage.bands().isEmpty()) {
                            for (int i = 1; i < damage.bands().size(); i++) {
                                // Distances must rise strictly; an equal or smaller distance
                                // fails. multiplierAt returns the first band whose distance
                                // reaches the target, so a later band with an equal or smaller
                                // distance could never be chosen.
                                if (damage.bands().get(i).distance() <= damage.bands().get(i - 1).distance()) {
                                    float bad = damage.bands().get(i).distance();
                                    return DataResult.error(() -> fields.path("bands") + ": distance "
                                            + StrictCodecs.format(bad) + " is not further than the band before it");
                                }
                            }
                            return DataResult.success(damage);
                        }
                        // Band lists skip the falloff_start/falloff_end ordering check: once bands
                        // are present, multiplierAt never reads the ramp, so a reversed ramp there
                        // cannot misbehave.
                        return damage.falloffEnd() < damage.falloffStart()
                                ? DataResult.error(() -> fields.path("falloff_end") + ": "
                                + StrictCodecs.format(damage.falloffEnd()) + " is nearer than falloff_start "
                                + StrictCodecs.format(damage.falloffStart()))
                                : DataResult.success(damage);
                    });
        }

        /**
         * The multiplier at a distance, read off the bands (the first band whose
         * distance reaches the target) or off the start/end/min ramp. Past all
         * bands, falloffMin; no bands reduce to the plain ramp.
         */
        public float multiplierAt(float distance) {
            // Bands, when present, replace the ramp entirely; start and end are then ignored.
            if (!bands.isEmpty()) {
                for (Band band : bands) {
                    if (distance <= band.distance()) {
                        return band.multiplier();
                    }
                }
                // Past the last band's distance, the gun takes falloffMin, even though falloffMin
                // was meant for the ramp.
                return falloffMin;
            }
            // Written as "not greater" rather than "less or equal" so that a NaN distance takes
            // the full multiplier instead of reaching the ramp.
            if (!(distance > falloffStart)) {
                return 1.0F;
            }
            // This check runs before the division below. When falloff_end equals falloff_start,
            // any distance past start is caught here, so the ramp never divides by zero.
            if (distance >= falloffEnd) {
                return falloffMin;
            }
            // t runs from 0 at falloffStart to 1 at falloffEnd. For example, with start 20, end
            // 60, min 0.5 and a distance of 40, t is 0.5 and the result is 1 + (0.5 - 1) * 0.5 =
            // 0.75.
            float t = (distance - falloffStart) / (falloffEnd - falloffStart);
            return 1.0F + (falloffMin - 1.0F) * t;
        }
    }

    /** A burst: its round count, its cadence, the gate before the next one, and what it shifts on the gun. */
    public record Burst(int count, int bpm, float minInterval, boolean continuousShoot, Adjust adjust) {
        public static final int MAX_COUNT = 16;

        /** What a burst adds to the headshot multiplier and to the aimed and other spread. */
        public record Adjust(float headShot, float aimInaccuracy, float otherInaccuracy) {
            public static final Adjust NONE = new Adjust(0.0F, 0.0F, 0.0F);

            static Codec<Adjust> codec(StrictCodecs.Fields fields) {
                return fields.close(
                        RecordCodecBuilder.<Adjust>create(i -> i.group(
                                fields.number("head_shot", -3.0, 3.0, 0.0F).forGetter(Adjust::headShot),
                                fields.number("aim_inaccuracy", -45.0, 45.0, 0.0F).forGetter(Adjust::aimInaccuracy),
                                fields.number("other_inaccuracy", -45.0, 45.0, 0.0F).forGetter(Adjust::otherInaccuracy)
                        ).apply(i, Adjust::new))
                );
            }
        }

        static Codec<Burst> codec(StrictCodecs.Fields fields) {
            Codec<Adjust> adjust = Adjust.codec(fields.child("adjust"));
            return fields.close(
                    RecordCodecBuilder.<Burst>create(i -> i.group(
                            fields.integer("count", 1, MAX_COUNT).forGetter(Burst::count),
                            fields.integer("bpm", 60, 3000).forGetter(Burst::bpm),
                            fields.number("min_interval", 0.0, 5.0).forGetter(Burst::minInterval),
                            fields.flag("continuous_shoot", false).forGetter(Burst::continuousShoot),
                            fields.optional("adjust", adjust, Adjust.NONE).forGetter(Burst::adjust)
                    ).apply(i, Burst::new))
            );
        }

        /** Milliseconds between rounds inside a burst; 300 if no bpm is set. */
        public int periodMs() {
            // bpm is range-checked to 60..3000 on load, so the 300 fallback only matters for a
            // Burst built directly in code. For example, 600 bpm gives 100 ms; integer division
            // truncates, so 700 bpm gives 85 ms.
            return bpm > 0 ? 60000 / bpm : 300;
        }

        /** Milliseconds before the next burst may start, 5 ms short of min_interval. */
        public int gateMs() {
            // The floor is taken before the 5 ms is subtracted. For example, a min_interval of
            // 0.25 gives 245 ms, and a min_interval of 0 gives -5, so the result can be negative.
            return (int) Math.floor(minInterval * 1000.0) - 5;
        }
    }

    /**
     * The firing record: the action that works the bolt between shots, the fire modes
     * the gun offers, the {@code rpm}, the optional {@code burst} block the burst mode
     * reads, and {@code boltCycle}, the seconds of manual work an action needs before
     * the next round can leave (zero by default).
     */
    public record Firing(Action action, List<FireMode> modes, float rpm, Optional<Burst> burst, float boltCycle) {
        /** No manual action to cycle. */
        public Firing(Action action, List<FireMode> modes, float rpm, Optional<Burst> burst) {
            this(action, modes, rpm, burst, 0.0F);
        }

        static Codec<Firing> codec(StrictCodecs.Fields fields) {
            Codec<Burst> burst = Burst.codec(fields.child("burst"));
            return fields.close(
                    RecordCodecBuilder.<Firing>create(i -> i.group(
                            fields.choice("action", Action.values()).forGetter(Firing::action),
                            fields.list("modes", StrictCodecs.choice("", FireMode.values()), 1, FireMode.values().length, true)
                                    .forGetter(Firing::modes),
                            fields.number("rpm", 20.0, 1500.0).forGetter(Firing::rpm),
                            fields.optional("burst", burst).forGetter(Firing::burst),
                            fields.number("bolt_cycle", 0.0, 5.0, 0.0F).forGetter(Firing::boltCycle)
                    ).apply(i, Firing::new))
            );
        }

        /** Ticks between rounds at this rpm: 1200/rpm = 60*20/rpm. */
        public float ticksPerShot() {
            // rpm is read on load as 20..1500, which keeps this between 0.8 and 60 ticks. For
            // example, 600 rpm gives 2 ticks.
            return 1200.0F / rpm;
        }
    }

    /**
     * The magazine record: the base capacity, the optional extended capacities, and
     * the tactical and empty reload times. An empty reload may not be shorter than a
     * tactical one. One whose {@code shellReload} is positive reloads shell by shell
     * instead.
     */
    public record Magazine(int size, float tacticalReload, float emptyReload, float shellReload, List<Integer> extendedSizes) {
        public Magazine {
            // The list is copied so the record cannot be changed through the caller's list
            // afterwards. List.copyOf also rejects a null list or a null element.
            extendedSizes = List.copyOf(extendedSizes);
        }

        // A magazine with no extended sizes.
        public Magazine(int size, float tacticalReload, float emptyReload, float shellReload) {
            this(size, tacticalReload, emptyReload, shellReload, List.of());
        }

        static Codec<Magazine> codec(StrictCodecs.Fields fields) {
            // Each extended size has the same 1..255 range as size. Neither their order nor their
            // relation to size is checked.
            Codec<List<Integer>> extended = Codec.intRange(1, 255).listOf();
            return fields.close(
                            RecordCodecBuilder.<Magazine>create(i -> i.group(
                                    fields.integer("size", 1, 255).forGetter(Magazine::size),
                                    fields.number("tactical_reload", 0.05, 10.0).forGetter(Magazine::tacticalReload),
                                    fields.number("empty_reload", 0.05, 10.0).forGetter(Magazine::emptyReload),
                                    fields.number("shell_reload", 0.0, 5.0, 0.0F).forGetter(Magazine::shellReload),
                                    fields.optional("extended_sizes", extended, List.of()).forGetter(Magazine::extendedSizes)
                            ).apply(i, Magazine::new))
                    )
                    .validate(magazine -> {
                        // The two reload times may be equal; only an empty reload strictly shorter
                        // than the tactical one is refused.
                        if (magazine.emptyReload() < magazine.tacticalReload()) {
                            return DataResult.error(() -> fields.path("empty_reload") + ": "
                                    + StrictCodecs.format(magazine.emptyReload())
                                    + " is shorter than tactical_reload "
                                    + StrictCodecs.format(magazine.tacticalReload())
                                    + " (an empty gun also has to chamber a round)");
                        }
                        return DataResult.success(magazine);
                    });
        }

        /** Whether the gun is reloaded shell by shell rather than as one box. */
        public boolean shellByShell() {
            // A shell_reload of 0 (the default) means a box reload. Any positive value, however
            // small, switches the gun to shell by shell.
            return shellReload > 0.0F;
        }
    }

    /** The spread record: one size per stance, plus the bloom that builds and recovers on the fire clock. */
    public record Spread(
            float hip,
            float ads,
            float moving,
            float bloomPerShot,
            float bloomMax,
            float bloomRecovery,
            float sneak,
            float lie
    ) {
        // A spread with nothing special for sneaking or lying.
        public Spread(float hip, float ads, float moving, float bloomPerShot, float bloomMax, float bloomRecovery) {
            this(hip, ads, moving, bloomPerShot, bloomMax, bloomRecovery, 0.0F, 0.0F);
        }

        static Codec<Spread> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Spread>create(i -> i.group(
                            fields.number("hip", 0.0, 45.0).forGetter(Spread::hip),
                            fields.number("ads", 0.0, 45.0).forGetter(Spread::ads),
                            fields.number("moving", 0.0, 45.0).forGetter(Spread::moving),
                            fields.number("bloom_per_shot", 0.0, 45.0).forGetter(Spread::bloomPerShot),
                            fields.number("bloom_max", 0.0, 45.0).forGetter(Spread::bloomMax),
                            fields.number("bloom_recovery", 0.0, 360.0).forGetter(Spread::bloomRecovery),
                            fields.number("sneak", 0.0, 45.0, 0.0F).forGetter(Spread::sneak),
                            fields.number("lie", 0.0, 45.0, 0.0F).forGetter(Spread::lie)
                    ).apply(i, Spread::new))
            );
        }
    }

    /** The pellet record: how many rays a charge leaves and the cone they fill at each aim. */
    public record Pellets(int count, PelletPattern pattern, float scale, float adsChoke) {
        /**
         * This is the default when "pellets" is absent. It has count 1, matching the SINGLE
         * pattern, so it passes the same rule the codec enforces.
         */
        public static final Pellets SINGLE = new Pellets(1, PelletPattern.SINGLE, 0.0F, 1.0F);

        static Codec<Pellets> codec(StrictCodecs.Fields fields) {
            return fields.close(
                            RecordCodecBuilder.<Pellets>create(i -> i.group(
                                    fields.integer("count", 1, 32).forGetter(Pellets::count),
                                    fields.choice("pattern", PelletPattern.values()).forGetter(Pellets::pattern),
                                    fields.number("scale", 0.0, 45.0).forGetter(Pellets::scale),
                                    fields.number("ads_choke", 0.05, 1.0).forGetter(Pellets::adsChoke)
                            ).apply(i, Pellets::new))
                    )
                    .validate(pellets -> (pellets.count() == 1) != (pellets.pattern() == PelletPattern.SINGLE)
                            ? DataResult.error(() -> fields.path("pattern") + ": a count of 1 goes with the single "
                            + "pattern and only with it, but count is " + pellets.count() + " with pattern "
                            + StrictCodecs.name(pellets.pattern()))
                            : DataResult.success(pellets));
        }
    }

    // The furthest a gun's hitscan_range may reach.
    public static final double MAX_HITSCAN_RANGE = 50.0;

    /** The ballistics record, the gun's own envelope the bullet flight reads. */
    public record Ballistics(
            float hitscanRange,
            float velocity,
            float maxRange,
            float penetration,
            int pierce,
            float armorIgnore
    ) {
        // A ballistics that ignores no armour.
        public Ballistics(float hitscanRange, float velocity, float maxRange, float penetration, int pierce) {
            this(hitscanRange, velocity, maxRange, penetration, pierce, 0.0F);
        }

        static Codec<Ballistics> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Ballistics>create(i -> i.group(
                            fields.number("hitscan_range", 0.0, MAX_HITSCAN_RANGE).forGetter(Ballistics::hitscanRange),
                            fields.number("velocity", 20.0, 2000.0).forGetter(Ballistics::velocity),
                            fields.number("max_range", 4.0, 1024.0).forGetter(Ballistics::maxRange),
                            fields.number("penetration", 0.0, 64.0).forGetter(Ballistics::penetration),
                            fields.integer("pierce", 0, 16).forGetter(Ballistics::pierce),
                            // Optional; 0 when absent.
                            fields.number("armor_ignore", 0.0, 1.0, 0.0F).forGetter(Ballistics::armorIgnore)
                    ).apply(i, Ballistics::new))
            );
        }
    }

    /** The ADS record: how long the sight takes, how far it magnifies, how the weapon moves while raised. */
    public record Ads(float time, float zoom, float moveSpeed) {
        static Codec<Ads> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Ads>create(i -> i.group(
                            fields.number("time", 0.05, 2.0).forGetter(Ads::time),
                            fields.number("zoom", 0.05, 1.0).forGetter(Ads::zoom),
                            fields.number("move_speed", 0.1, 1.5).forGetter(Ads::moveSpeed)
                    ).apply(i, Ads::new))
            );
        }
    }

    /** The handling record: the draw and holster times and the movement modifiers. */
    public record Handling(float draw, float holster, float moveSpeed, float sprintToFire) {
        static Codec<Handling> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Handling>create(i -> i.group(
                            fields.number("draw", 0.05, 3.0).forGetter(Handling::draw),
                            fields.number("holster", 0.05, 3.0).forGetter(Handling::holster),
                            fields.number("move_speed", 0.3, 1.5).forGetter(Handling::moveSpeed),
                            fields.number("sprint_to_fire", 0.0, 2.0).forGetter(Handling::sprintToFire)
                    ).apply(i, Handling::new))
            );
        }
    }

    /**
     * The recoil record: the vertical and horizontal degrees of kick per shot, and the
     * 0..1 recovery factor.
     */
    public record Recoil(float vertical, float horizontal, float recovery) {
        static Codec<Recoil> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Recoil>create(i -> i.group(
                            fields.number("vertical", 0.0, 45.0).forGetter(Recoil::vertical),
                            fields.number("horizontal", 0.0, 45.0).forGetter(Recoil::horizontal),
                            fields.number("recovery", 0.0, 1.0).forGetter(Recoil::recovery)
                    ).apply(i, Recoil::new))
            );
        }
    }

    /** The sounds record: four sound event ids. */
    public record Sounds(
            Identifier mechanical,
            Identifier blast,
            Identifier handling,
            Identifier tail
    ) {
        static Codec<Sounds> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Sounds>create(i -> i.group(
                            fields.id("mechanical").forGetter(Sounds::mechanical),
                            fields.id("blast").forGetter(Sounds::blast),
                            fields.id("handling").forGetter(Sounds::handling),
                            fields.id("tail").forGetter(Sounds::tail)
                    ).apply(i, Sounds::new))
            );
        }
    }

    /** The mechanics that only a few guns carry: each slot is present only when the gun has that mechanic. */
    public record Mechanics(
            boolean dualCalibre,
            Optional<Amp> amp,
            Optional<SpinUp> spinUp,
            Optional<Stabilise> stabilise,
            Optional<TripleBarrel> tripleBarrel,
            boolean quickDraw,
            Optional<Heat> heat,
            boolean antiMateriel,
            float igniteSeconds,
            Optional<Explosion> explosion
    ) {
        /**
         * This is the default for an absent "mechanics" block. Every flag is false, every optional
         * is empty and ignite is zero, so check() raises nothing on account of it.
         */
        public static final Mechanics NONE = new Mechanics(false, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), false, Optional.empty(), false, 0.0F, Optional.empty());

        static Codec<Mechanics> codec(StrictCodecs.Fields fields) {
            Codec<Amp> amp = Amp.codec(fields.child("amp"));
            Codec<SpinUp> spinUp = SpinUp.codec(fields.child("spin_up"));
            Codec<Stabilise> stabilise = Stabilise.codec(fields.child("stabilise"));
            Codec<TripleBarrel> tripleBarrel = TripleBarrel.codec(fields.child("triple_barrel"));
            Codec<Heat> heat = Heat.codec(fields.child("heat"));
            Codec<Explosion> explosion = Explosion.codec(fields.child("explosion"));
            return fields.close(
                    RecordCodecBuilder.<Mechanics>create(i -> i.group(
                            fields.flag("dual_calibre", false).forGetter(Mechanics::dualCalibre),
                            fields.optional("amp", amp).forGetter(Mechanics::amp),
                            fields.optional("spin_up", spinUp).forGetter(Mechanics::spinUp),
                            fields.optional("stabilise", stabilise).forGetter(Mechanics::stabilise),
                            fields.optional("triple_barrel", tripleBarrel).forGetter(Mechanics::tripleBarrel),
                            fields.flag("quick_draw", false).forGetter(Mechanics::quickDraw),
                            fields.optional("heat", heat).forGetter(Mechanics::heat),
                            fields.flag("anti_materiel", false).forGetter(Mechanics::antiMateriel),
                            fields.number("ignite_seconds", 0.0, 20.0, 0.0F).forGetter(Mechanics::igniteSeconds),
                            fields.optional("explosion", explosion).forGetter(Mechanics::explosion)
                    ).apply(i, Mechanics::new))
            );
        }
    }

    public record Explosion(float damage, float radius, boolean knockback, boolean destroyBlock, float delaySeconds) {
        static Codec<Explosion> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Explosion>create(i -> i.group(
                            fields.number("damage", 0.0, 1000.0).forGetter(Explosion::damage),
                            fields.number("radius", 0.0, 32.0).forGetter(Explosion::radius),
                            fields.flag("knockback", false).forGetter(Explosion::knockback),
                            fields.flag("destroy_block", false).forGetter(Explosion::destroyBlock),
                            fields.number("delay_seconds", 0.0, 60.0, 0.0F).forGetter(Explosion::delaySeconds)
                    ).apply(i, Explosion::new))
            );
        }
    }

    public record Amp(float damageMultiplier, float chargeTime, Identifier costAmmo, int cost, int shots) {
        static Codec<Amp> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Amp>create(i -> i.group(
                            fields.number("damage_multiplier", 1.0, 4.0).forGetter(Amp::damageMultiplier),
                            fields.number("charge_time", 0.0, 10.0).forGetter(Amp::chargeTime),
                            fields.id("cost_ammo").forGetter(Amp::costAmmo),
                            fields.integer("cost", 1, 64).forGetter(Amp::cost),
                            fields.integer("shots", 1, 16).forGetter(Amp::shots)
                    ).apply(i, Amp::new))
            );
        }
    }

    public record SpinUp(float maxRpm, float time, float spinDown) {
        static Codec<SpinUp> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<SpinUp>create(i -> i.group(
                            fields.number("max_rpm", 20.0, 2400.0).forGetter(SpinUp::maxRpm),
                            fields.number("time", 0.05, 10.0).forGetter(SpinUp::time),
                            fields.number("spin_down", 0.05, 10.0).forGetter(SpinUp::spinDown)
                    ).apply(i, SpinUp::new))
            );
        }
    }

    public record Stabilise(int shots, float recoilFloor) {
        static Codec<Stabilise> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Stabilise>create(i -> i.group(
                            fields.integer("shots", 1, 200).forGetter(Stabilise::shots),
                            fields.number("recoil_floor", 0.0, 1.0).forGetter(Stabilise::recoilFloor)
                    ).apply(i, Stabilise::new))
            );
        }
    }

    public record TripleBarrel(float spacing, float adsSpacing) {
        static Codec<TripleBarrel> codec(StrictCodecs.Fields fields) {
            return fields.close(
                            RecordCodecBuilder.<TripleBarrel>create(i -> i.group(
                                    fields.number("spacing", 0.01, 2.0).forGetter(TripleBarrel::spacing),
                                    fields.number("ads_spacing", 0.0, 2.0).forGetter(TripleBarrel::adsSpacing)
                            ).apply(i, TripleBarrel::new))
                    )
                    .validate(triple -> triple.adsSpacing() > triple.spacing()
                            ? DataResult.error(() -> fields.path("ads_spacing") + ": " + StrictCodecs.format(triple.adsSpacing())
                            + " is wider than spacing " + StrictCodecs.format(triple.spacing()))
                            : DataResult.success(triple));
        }
    }

    public record Heat(float perShot, float coolDelay, float cooling, float ventTime, boolean ventsOnReload) {
        static Codec<Heat> codec(StrictCodecs.Fields fields) {
            return fields.close(
                    RecordCodecBuilder.<Heat>create(i -> i.group(
                            fields.number("per_shot", 0.0, 1.0).forGetter(Heat::perShot),
                            fields.number("cool_delay", 0.0, 10.0).forGetter(Heat::coolDelay),
                            fields.number("cooling", 0.0, 10.0).forGetter(Heat::cooling),
                            fields.number("vent_time", 0.0, 10.0).forGetter(Heat::ventTime),
                            fields.flag("vents_on_reload", false).forGetter(Heat::ventsOnReload)
                    ).apply(i, Heat::new))
            );
        }
    }

    /** The root of the field paths the codec reports problems under. */
    public static final StrictCodecs.Fields FIELDS = StrictCodecs.Fields.root();
    /**
     * FIELDS must be declared above this line. Static fields initialise in order, so declaring
     * FIELDS after CODEC would hand codec() a null root.
     */
    public static final Codec<GunDefinition> CODEC = codec(FIELDS);

    /**
     * Each sub-codec gets a child of fields, so its errors are reported under its own path, such
     * as "damage.bands".
     */
    private static Codec<GunDefinition> codec(StrictCodecs.Fields fields) {
        Codec<Firing> firing = Firing.codec(fields.child("firing"));
        Codec<Magazine> magazine = Magazine.codec(fields.child("magazine"));
        Codec<Damage> damage = Damage.codec(fields.child("damage"));
        Codec<Spread> spread = Spread.codec(fields.child("spread"));
        Codec<Pellets> pellets = Pellets.codec(fields.child("pellets"));
        Codec<Ballistics> ballistics = Ballistics.codec(fields.child("ballistics"));
        Codec<Ads> ads = Ads.codec(fields.child("ads"));
        Codec<Handling> handling = Handling.codec(fields.child("handling"));
        Codec<Recoil> recoil = Recoil.codec(fields.child("recoil"));
        Codec<SpringTuning> spring = SpringTuning.codec(fields.child("spring"));
        Codec<Sounds> sounds = Sounds.codec(fields.child("sounds"));
        Codec<Mechanics> mechanics = Mechanics.codec(fields.child("mechanics"));

        return fields.close(RecordCodecBuilder.<GunDefinition>create(i -> i.group(
                        fields.choice("class", GunClass.values()).forGetter(GunDefinition::gunClass),
                        // One ammo type, two for a gun that really has two uses (the dual-calibre weapon).
                        fields.list("ammo", StrictCodecs.id(""), 1, MAX_AMMO, true).forGetter(GunDefinition::ammo),
                        fields.required("firing", firing).forGetter(GunDefinition::firing),
                        fields.required("magazine", magazine).forGetter(GunDefinition::magazine),
                        fields.required("damage", damage).forGetter(GunDefinition::damage),
                        fields.required("spread", spread).forGetter(GunDefinition::spread),
                        fields.optional("pellets", pellets, Pellets.SINGLE).forGetter(GunDefinition::pellets),
                        fields.required("ballistics", ballistics).forGetter(GunDefinition::ballistics),
                        fields.required("ads", ads).forGetter(GunDefinition::ads),
                        fields.required("handling", handling).forGetter(GunDefinition::handling),
                        fields.required("recoil", recoil).forGetter(GunDefinition::recoil),
                        fields.required("spring", spring).forGetter(GunDefinition::spring),
                        fields.required("sounds", sounds).forGetter(GunDefinition::sounds),
                        fields.list("sockets", StrictCodecs.choice("", Socket.values()), 1, Socket.COUNT, true)
                                .forGetter(GunDefinition::sockets),
                        fields.optional("mechanics", mechanics, Mechanics.NONE).forGetter(GunDefinition::mechanics)
                ).apply(i, GunDefinition::new)))
                .validate(GunDefinition::check);
    }

    /**
     * What no field types can see, because it spans records: a burst mode needs
     * a {@code burst} block, a dual-calibre gun has to say what both of its bullets
     * are, and so on. Collects every problem rather than stopping at the first.
     */
    static DataResult<GunDefinition> check(GunDefinition gun) {
        List<String> problems = new ArrayList<>();
        Mechanics mechanics = gun.mechanics;
        List<FireMode> modes = gun.firing.modes();

        // Anything but a self-loader must be worked before the next round can leave,
        // so its only mode is semi.
        if (gun.firing.action().manual() && (modes.size() != 1 || modes.get(0) != FireMode.SEMI)) {
            problems.add("firing.modes: a " + StrictCodecs.name(gun.firing.action())
                    + " action fires one round per pull, so its only mode is semi");
        }

        // The two ammo rules together mean a dual-calibre gun lists exactly 2 ammo types and any
        // other gun exactly 1. The list codec already limits the count to 1..MAX_AMMO.
        if (mechanics.dualCalibre() && gun.ammo.size() != 2) {
            problems.add("ammo: a dual-calibre gun lists exactly 2 ammo types, not " + gun.ammo.size());
        }
        if (!mechanics.dualCalibre() && gun.ammo.size() != 1) {
            problems.add("ammo: only a dual-calibre gun (mechanics.dual_calibre) lists more than 1 ammo type");
        }

        mechanics.spinUp().ifPresent(spin -> {
            // Above, not equal: spinning up to the rpm the gun has anyway does nothing.
            if (spin.maxRpm() <= gun.firing.rpm()) {
                problems.add("mechanics.spin_up.max_rpm: " + StrictCodecs.format(spin.maxRpm())
                        + " is not above firing.rpm " + StrictCodecs.format(gun.firing.rpm()));
            }
            // Without auto fire there is nothing to spin up.
            if (!modes.contains(FireMode.AUTO)) {
                problems.add("mechanics.spin_up: spinning up needs the auto fire mode");
            }
        });

        if (mechanics.stabilise().isPresent() && !modes.contains(FireMode.AUTO)) {
            problems.add("mechanics.stabilise: stabilising under sustained fire needs the auto fire mode");
        }

        // QUICK_DRAW_MAX is declared below this method; that is fine because check() only runs
        // after class initialisation has finished.
        if (mechanics.quickDraw() && gun.handling.draw() > QUICK_DRAW_MAX) {
            problems.add("mechanics.quick_draw: a quick-draw gun is drawn in at most "
                    + StrictCodecs.format(QUICK_DRAW_MAX) + " s, but handling.draw is "
                    + StrictCodecs.format(gun.handling.draw()));
        }

        if (modes.contains(FireMode.BURST) && gun.firing.burst().isEmpty()) {
            problems.add("firing.modes: the burst fire mode needs a firing.burst block (count, bpm, min_interval)");
        }
        // A triple barrel is three single rounds; a pellet charge on top of it is not allowed.
        if (mechanics.tripleBarrel().isPresent() && gun.pellets.count() != 1) {
            problems.add("mechanics.triple_barrel: each barrel fires one round, so pellets.count must be 1, "
                    + "not " + gun.pellets.count());
        }

        // Problems are joined with "; " so that a single load reports every cross-record fault at
        // once.
        if (problems.isEmpty()) return DataResult.success(gun);
        return DataResult.error(() -> String.join("; ", problems));
    }

    /** The longest draw time, in seconds, a quick-draw gun may have. */
    public static final double QUICK_DRAW_MAX = 0.35D;

    /** Damage at a distance, stepping or ramping by the band table, the falloff or flat. */
    public float damageAt(float distance) {
        return damage.base() * damage.multiplierAt(distance);
    }

    /** Ticks between rounds at the base rpm, from firing.rpm. */
    public float ticksPerShot() {
        return firing.ticksPerShot();
    }

    /**
     * The gun as a burst fires it: the headshot multiplier and the hip and ADS spread
     * shifted by the burst's adjust block; everything else is this same gun.
     */
    public GunDefinition forBurst() {
        Optional<Burst> burst = firing.burst();
        // Without a burst block, or with an all-zero adjust, the same instance is returned and no
        // new record is built.
        if (burst.isEmpty()) return this;
        Burst.Adjust adjust = burst.get().adjust();
        if (adjust.equals(Burst.Adjust.NONE)) return this;

        // Adding the adjust can leave the 1..4 headshot range the codec enforces, so the sum is
        // clamped back into it. For example, 3.5 + 1.0 becomes 4.0.
        Damage damage = new Damage(this.damage.base(),
                Math.clamp(this.damage.headshot() + adjust.headShot(), 1.0f, 4.0f),
                this.damage.falloffStart(), this.damage.falloffEnd(), this.damage.falloffMin(), this.damage.bands());
        // Spread only has a lower bound here: negative sums are lifted to 0, but a sum above the
        // codec's 45 is kept. The hip spread takes other_inaccuracy and the ADS spread takes
        // aim_inaccuracy.
        Spread spread = new Spread(
                Math.max(0.0f, this.spread.hip() + adjust.otherInaccuracy()),
                Math.max(0.0f, this.spread.ads() + adjust.aimInaccuracy()),
                this.spread.moving(), this.spread.bloomPerShot(), this.spread.bloomMax(),
                this.spread.bloomRecovery(), this.spread.sneak(), this.spread.lie());
        // The new gun is built directly and does not pass through check(). Its firing is the same
        // object, so it still carries the burst block.
        return new GunDefinition(gunClass, ammo, firing, magazine, damage, spread,
                pellets, ballistics, ads, handling, recoil, spring, sounds, sockets, mechanics);
    }

    /** The requested fire mode if the gun lists it, else its first listed mode. */
    public FireMode resolveMode(FireMode requested) {
        List<FireMode> modes = firing.modes();
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i) == requested) return requested;
        }
        // modes is never empty for a decoded gun, because the codec requires at least one mode. A
        // gun built in code with an empty list would throw here.
        return modes.get(0);
    }

    /**
     * The ammo type a slot consumes: slot 0 by default, slot 1 for a dual-calibre
     * gun's second round; a slot outside the ammo list falls back to slot 0.
     */
    public Identifier ammoAt(int slot) {
        // Any out-of-range slot, negative or too large, falls back to slot 0. For example, slot 1
        // on a single-ammo gun gives ammo 0.
        return ammo.get(slot >= 0 && slot < ammo.size() ? slot : 0);
    }

    public boolean hasSocket(Socket socket) {
        for (int i = 0; i < sockets.size(); i++) {
            if (sockets.get(i) == socket) return true;
        }
        return false;
    }

    /** The rays of one charge: pellets, times the barrels when the gun has three. */
    public int raysPerShot() {
        // check() forces a triple-barrel gun to a pellet count of 1, so a triple-barrel gun yields
        // 3 rays and any other gun yields its pellet count.
        return pellets.count() * (mechanics.tripleBarrel().isPresent() ? 3 : 1);
    }
}
