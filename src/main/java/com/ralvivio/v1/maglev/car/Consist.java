package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.MotionPlan;
import com.ralvivio.v1.maglev.motion.MotionState;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.UUID;

/**
 * One deployed consist as the ledger sees it. The saved fields are identity, the line, the
 * cars, the kind selector, the phase, the plan, the doors, the car ids and the held tickets.
 *
 * <p>{@code now}, {@code poses}, {@code previous}, {@code verifiedTo} and the operator are
 * not saved.
 */
public final class Consist {

    /** The position of the consist in its own life. */
    public enum Phase {
        PARKED,
        DWELL,
        CLOSING,
        RUNNING,
        OPENING,
        BRAKING,
        /** Stopped on the line; {@code holdReason} says why. */
        HELD
    }

    /** Held for a chunk. */
    public static final int HOLD_REASON_CHUNK = 1;
    /** Held for a block. */
    public static final int HOLD_REASON_BLOCK = 2;
    /**
     * Matches a consist that is not held; holdReason is only meaningful while the phase is HELD.
     */
    public static final int HOLD_REASON_NONE = 0;

    /** Cached once, since {@code CarKind.values()} returns a new array on every call. */
    private static final CarKind[] KINDS = CarKind.values();

    // ── identity & selector ──────────────────────────────────────────────────
    public final int id;
    public final int lineId;
    public final int cars;
    /** 2 bits per car, car 0 low; read through {@link #kind(int)}. */
    public final int kinds;
    public final MotionPlan plan = new MotionPlan();
    public Phase phase;
    public long phaseUntil;
    /** The stop the consist is at, when at one. */
    public int station;
    /** Which way it goes from the stop: {@code +1} toward the higher ordinal,
     *  {@code -1} toward the lower. */
    public int stationStep;
    public boolean service;
    /** The doors: {@code 0} shut, {@code 1} or {@code 2} the open side. */
    public int doors;
    /** When {@link #doors} entered its state. */
    public long doorsSince;

    // ── the cars ─────────────────────────────────────────────────────────────
    public final UUID[] carIds;
    /** The tickets this consist holds. */
    public final LongOpenHashSet held = new LongOpenHashSet();
    /** The last player to drive; not saved. */
    public UUID operator;
    public long operatorTick;

    // ── transients, never saved ──────────────────────────────────────────────
    public final MotionState now = new MotionState();
    public final CarPose[] poses;
    /** The previous tick's poses. */
    public final CarPose[] previous;
    /** Why the consist is {@link Phase#HELD}. */
    public int holdReason;
    /**
     * Not saved, so it restarts at zero after a load.
     */
    public int clearTicks;
    public double verifiedTo;
    /** The cell whose ticket this consist was last granted; {@code Long.MIN_VALUE} when none. */
    long ticketCell = Long.MIN_VALUE;
    /** The direction of the ticket granted for {@link #ticketCell}. */
    int ticketDirection;
    /** The game time {@link #ticketCell}'s ticket was granted. */
    long ticketTick;
    /** The line revision the plan was chosen at; {@code -1} before any. */
    int lineRevision = -1;
    /** Set when a loaded consist had an unknown phase: it is parked where its plan has it now. */
    boolean parkWhereItIs;

    public Consist(int id, int lineId, int cars, int kinds, Phase phase, int station, int stationStep) {
        this.id = id;
        this.lineId = lineId;
        this.cars = cars;
        this.kinds = kinds;
        this.phase = phase;
        this.station = station;
        // Any step that is not negative, zero included, becomes +1; only a negative step becomes
        // -1, so the field is always exactly one of the two.
        this.stationStep = stationStep >= 0 ? 1 : -1;
        // The car arrays are sized by cars, so kind(i) and the slots below are only valid for i
        // from 0 to cars - 1.
        this.carIds = new UUID[cars];
        this.poses = new CarPose[cars];
        this.previous = new CarPose[cars];
        // Every pose slot is filled up front, so per-tick code can write into poses and previous
        // without null checks.
        for (int i = 0; i < cars; i++) {
            poses[i] = new CarPose();
            previous[i] = new CarPose();
        }
    }

    /** The kind of car {@code i}, read from the packed selector. */
    public CarKind kind(int i) {
        // Each car takes two bits, so car i sits at bit 2*i; masking with 3 gives an index from 0
        // to 3. With 16 cars car 15 uses bits 30 and 31, which still fits in an int.
        return KINDS[(kinds >> (2 * i)) & 3];
    }

    void recordOperator(UUID player, long now) {
        this.operator = player;
        this.operatorTick = now;
    }

    /** Clears the stored ticket cell so it no longer matches any cell. */
    void forgetTicketWindow() {
        // No cell key compares equal to Long.MIN_VALUE here, so the next ticket check sees a miss
        // and asks again.
        this.ticketCell = Long.MIN_VALUE;
    }
}
