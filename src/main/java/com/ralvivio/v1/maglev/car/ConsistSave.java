/*
 * Converts the consist ledger to and from a codec-backed saved form. write turns each live Consist
 * into a Row carrying its Plan, then wraps the rows, the id counter and both remembered ticket
 * lists in a Saved stamped with ConsistLedger.VERSION. read works the other way, one row at a
 * time. It returns null for rows the ledger must skip and normalises out-of-range values. The held
 * tickets in each row are left for the ledger to collect. Every field is optional with a default,
 * so a row missing fields still decodes.
 */
package com.ralvivio.v1.maglev.car;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralvivio.v1.maglev.motion.MotionPlan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The saved form of the consist ledger and the conversion to and from live consists.
 */
final class ConsistSave {
    private static final Logger LOGGER = LoggerFactory.getLogger("OUKA");

    private ConsistSave() {}

    /** The saved motion plan. */
    record Plan(int kind, long start, double s0, double v0, double a0, double target, double speed) {
        /**
         * A map codec rather than a nested object: Row groups it directly, so the seven plan
         * values sit flat beside the row's own keys, which is why each name carries the plan_
         * prefix.
         */
        static final MapCodec<Plan> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
                .group(Codec.INT.optionalFieldOf("plan_kind", 0).forGetter(Plan::kind),
                        Codec.LONG.optionalFieldOf("plan_start", 0L).forGetter(Plan::start),
                        Codec.DOUBLE.optionalFieldOf("plan_s0", 0.0).forGetter(Plan::s0),
                        Codec.DOUBLE.optionalFieldOf("plan_v0", 0.0).forGetter(Plan::v0),
                        Codec.DOUBLE.optionalFieldOf("plan_a0", 0.0).forGetter(Plan::a0),
                        Codec.DOUBLE.optionalFieldOf("plan_target", 0.0).forGetter(Plan::target),
                        Codec.DOUBLE.optionalFieldOf("plan_speed", 0.0).forGetter(Plan::speed))
                .apply(i, Plan::new));
    }

    record Row(int id, int line, int cars, int kinds, String phase, long phaseUntil, int station, int stationStep,
               boolean service, int doors, long doorsSince, Plan plan,
               List<UUID> carIds, List<Long> held) {
        /**
         * Missing fields read like a fresh four-car card: 4 cars, selector 228 (the same value as
         * ConsistCard.FOUR_KINDS), PARKED, stepping +1. A missing id defaults to 0, which read
         * rejects.
         */
        static final Codec<Row> CODEC = RecordCodecBuilder.create(i -> i
                .group(
                        Codec.INT.optionalFieldOf("id", 0).forGetter(Row::id),
                        Codec.INT.optionalFieldOf("line", 0).forGetter(Row::line),
                        Codec.INT.optionalFieldOf("cars", 4).forGetter(Row::cars),
                        Codec.INT.optionalFieldOf("kinds", 228).forGetter(Row::kinds),
                        Codec.STRING.optionalFieldOf("phase", Consist.Phase.PARKED.name()).forGetter(Row::phase),
                        Codec.LONG.optionalFieldOf("phase_until", 0L).forGetter(Row::phaseUntil),
                        Codec.INT.optionalFieldOf("station", 0).forGetter(Row::station),
                        Codec.INT.optionalFieldOf("station_step", 1).forGetter(Row::stationStep),
                        Codec.BOOL.optionalFieldOf("service", false).forGetter(Row::service),
                        Codec.INT.optionalFieldOf("doors", 0).forGetter(Row::doors),
                        Codec.LONG.optionalFieldOf("doors_since", 0L).forGetter(Row::doorsSince),
                        Plan.MAP_CODEC.forGetter(Row::plan),
                        UUIDUtil.CODEC.listOf().optionalFieldOf("car_ids", List.of()).forGetter(Row::carIds),
                        // The tickets this consist holds; a row without them reads as none held.
                        Codec.LONG.listOf().optionalFieldOf("held", List.of()).forGetter(Row::held))
                .apply(i, Row::new));
    }

    /**
     * ConsistLedger.adopt compares version with VERSION: a higher one makes the ledger read-only,
     * and a lower one sends every row's held tickets to the remembered_forced set.
     */
    record Saved(int version, int nextConsist, List<Row> consists,
                 List<Long> remembered, List<Long> rememberedForced) {
        /** {@code remembered} holds tickets of ended consists; {@code remembered_forced}
         *  holds those from an older save version, which are only ever released. A save
         *  without a version reads as version 1. */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i
                .group(
                        Codec.INT.optionalFieldOf("version", 1).forGetter(Saved::version),
                        Codec.INT.optionalFieldOf("next_consist", 1).forGetter(Saved::nextConsist),
                        Row.CODEC.listOf().optionalFieldOf("consists", List.of()).forGetter(Saved::consists),
                        Codec.LONG.listOf().optionalFieldOf("remembered", List.of()).forGetter(Saved::remembered),
                        Codec.LONG.listOf().optionalFieldOf("remembered_forced", List.of()).forGetter(Saved::rememberedForced))
                .apply(i, Saved::new));
    }

    /** Packs the live ledger into its saved form at the current version. */
    static Saved write(int nextConsist, Collection<Consist> consists,
                       Collection<Long> remembered, Collection<Long> rememberedForced) {
        // Rows keep the order of the given collection; the ledger passes its id-sorted list, so
        // saves come out in id order.
        List<Row> rows = new ArrayList<>();
        for (Consist c : consists) {
            List<UUID> ids = new ArrayList<>();
            // An empty slot is written as ABSENT, and read turns ABSENT back into null, so each
            // car keeps its slot index across a save and load.
            for (UUID id : c.carIds) ids.add(id == null ? ABSENT : id);
            MotionPlan p = c.plan;
            // The phase is stored by enum name, so renaming or removing a Phase constant sends old
            // rows down read's unknown-phase path.
            rows.add(new Row(c.id, c.lineId, c.cars, c.kinds, c.phase.name(), c.phaseUntil,
                    c.station, c.stationStep, c.service, c.doors, c.doorsSince,
                    new Plan(p.kind(), p.startTick(), p.s0(), p.v0(), p.a0(), p.target(), p.lineSpeed()),
                    ids, new ArrayList<>(c.held)));
        }
        // Always stamped with the current VERSION, so a save written here reads back as neither
        // newer nor older. The ticket sets are copied into new lists.
        return new Saved(ConsistLedger.VERSION, nextConsist, rows,
                new ArrayList<>(remembered), new ArrayList<>(rememberedForced));
    }

    /** Stands in for an empty car slot in the saved list. */
    private static final UUID ABSENT = new UUID(0L, 0L);

    /**
     * Decodes one saved consist. {@code null} when the row has no usable id or car count —
     * the caller skips it. An unknown phase keeps the consist, {@code PARKED} where its plan
     * has it now, with one warning; an unknown door side or plan kind reads as 0.
     */
    @Nullable
    static Consist read(Row row) {
        // Ids start at 1 and a missing id reads as 0, so non-positive ids are skipped. Car counts
        // outside 2 to 16 are skipped here, not clamped as ConsistCard does.
        if (row.id() <= 0 || row.cars() < ConsistCard.MIN_CARS || row.cars() > ConsistCard.MAX_CARS) {
            LOGGER.warn("OUKA ryusei consists: skipped a saved consist with id {} and {} cars",
                    row.id(), row.cars());
            return null;
        }
        // A null result means an unknown name: the consist is still built, as PARKED, and flagged
        // with parkWhereItIs instead of being dropped.
        Consist.Phase phase = phase(row.phase());
        Consist c = new Consist(row.id(), row.line(), row.cars(), row.kinds(),
                phase == null ? Consist.Phase.PARKED : phase, row.station(), row.stationStep());
        if (phase == null) {
            LOGGER.warn("OUKA ryusei consists: consist {} has an unknown phase {}; it is parked where its plan has it now",
                    row.id(), row.phase());
            c.parkWhereItIs = true;
        }
        c.phaseUntil = row.phaseUntil();
        c.service = row.service();
        // Any other door value, for example 5 or -1, becomes 0, shut.
        c.doors = (row.doors() == 1 || row.doors() == 2)
                ? row.doors() : 0;
        c.doorsSince = row.doorsSince();
        Plan p = row.plan();
        // Plan kinds other than 1 and 2 fall back to 0 before the plan is set.
        int kind = p.kind() == 1
                || p.kind() == 2 ? p.kind()
                : 0;
        c.plan.set(kind, p.start(), p.s0(), p.v0(), p.a0(), p.target(), p.speed());
        // Copies up to the shorter of the saved list and the car count: with 3 saved ids for 4
        // cars, car 3 stays null, and any extra saved ids are dropped.
        for (int j = 0; j < Math.min(row.carIds().size(), c.carIds.length); j++) {
            UUID id = row.carIds().get(j);
            c.carIds[j] = ABSENT.equals(id) ? null : id;
        }
        return c;
    }

    /**
     * Enum valueOf throws IllegalArgumentException for a name that matches no constant; that
     * becomes null here.
     */
    private static Consist.@Nullable Phase phase(String name) {
        try {
            return Consist.Phase.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
