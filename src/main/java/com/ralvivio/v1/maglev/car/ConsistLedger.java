package com.ralvivio.v1.maglev.car;

import com.mojang.serialization.Codec;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.motion.ConsistGeometry;
import com.ralvivio.v1.maglev.motion.MotionPlan;
import com.ralvivio.v1.maglev.track.StopMark;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackPath;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Every deployed consist, its phase, its motion plan, and the tickets it holds. One per
 * level.
 */
public final class ConsistLedger extends SavedData {

    public enum Recall { OK, AWAY, RIDERS }

    public enum Deploy { OK, LINE_BUSY, NO_PATH, TOO_SHORT, BLOCKED }

    /** Save format version. Held tickets from older saves are only ever released. */
    public static final int VERSION = 2;

    public static final Codec<ConsistLedger> CODEC =
            ConsistSave.Saved.CODEC.xmap(ConsistLedger::new, ConsistLedger::saved);

    public static final SavedDataType<ConsistLedger> TYPE =
            new SavedDataType<>(OukaMod.id("ryusei_consists"), ConsistLedger::new, CODEC, null);

    private final Int2ObjectOpenHashMap<Consist> byId = new Int2ObjectOpenHashMap<>();
    /** Sorted by id, so iteration order does not depend on the hash map. */
    private final ArrayList<Consist> ordered = new ArrayList<>();
    private int nextConsist = 1;
    /** A save from a newer version is kept as it is: every mutation checks this. */
    private boolean readOnly;

    /** Tickets of ended consists, awaiting release. {@code rememberedForced} holds the
     *  ones from an older save version. */
    private final LongOpenHashSet remembered = new LongOpenHashSet();
    private final LongOpenHashSet rememberedForced = new LongOpenHashSet();

    public ConsistLedger() {
    }

    private ConsistLedger(ConsistSave.Saved saved) {
        adopt(saved);
    }

    private void adopt(ConsistSave.Saved saved) {
        byId.clear();
        ordered.clear();
        // A save from a newer version is still loaded, but marked so that no mutation writes over
        // it.
        readOnly = saved.version() > VERSION;
        if (readOnly) {
            OukaMod.LOGGER.warn("OUKA ryusei consists: the save is version {} (this build reads {}); "
                    + "the consists are left untouched", saved.version(), VERSION);
        }
        // The counter never drops below 1, so id 0, which the row reader rejects, is never handed
        // out.
        nextConsist = Math.max(1, saved.nextConsist());
        // Tickets from an older save go to rememberedForced, which is only released, never held
        // again.
        LongOpenHashSet tickets = saved.version() < VERSION ? rememberedForced : remembered;
        for (ConsistSave.Row row : saved.consists()) {
            Consist consist = ConsistSave.read(row);
            // A row that will not decode or repeats an id is dropped, and so are its held tickets;
            // the first row with a given id wins.
            if (consist == null || byId.containsKey(consist.id)) continue;
            // The live consist starts with an empty held set; what it held before the load goes to
            // the remembered sets for release.
            tickets.addAll(row.held());
            insert(consist);
        }
        tickets.addAll(saved.remembered());
        rememberedForced.addAll(saved.rememberedForced());
    }

    private void insert(Consist consist) {
        byId.put(consist.id, consist);
        int at = ordered.size();
        while (at > 0 && ordered.get(at - 1).id > consist.id) at--;
        ordered.add(at, consist);
        // Keeps new ids above every id already seen, including ids loaded from a save.
        nextConsist = Math.max(nextConsist, consist.id + 1);
    }

    /** Registers a consist built by hand. */
    void add(Consist consist) {
        insert(consist);
        setDirty();
    }

    private ConsistSave.Saved saved() {
        return ConsistSave.write(nextConsist, ordered, remembered, rememberedForced);
    }

    public static ConsistLedger get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    @Nullable
    public Consist consist(int id) {
        return byId.get(id);
    }

    @Nullable
    public Consist onLine(int lineId) {
        for (int i = 0; i < ordered.size(); i++) if (ordered.get(i).lineId == lineId) return ordered.get(i);
        return null;
    }

    public Collection<Consist> consists() {
        return Collections.unmodifiableList(ordered);
    }

    /** The internal id-ordered list, not a copy. */
    ArrayList<Consist> ordered() { return ordered; }

    /** A newer save is loaded, and nothing may be written over it. */
    public boolean readOnly() {
        return readOnly;
    }

    /**
     * Deploys a consist on {@code line}, parked at {@code station}, heading toward the next
     * stop if there is one and back otherwise.
     */
    public Deploy deploy(ServerLevel level, TrackLine line, int station, int cars, int kinds) {
        // A read-only ledger cannot take a new consist; this reports NO_PATH because the enum has
        // no read-only value.
        if (readOnly) return Deploy.NO_PATH;
        // Only one consist may run on a line at a time.
        if (onLine(LineFacts.id(line)) != null) return Deploy.LINE_BUSY;
        TrackPath path = LineFacts.path(line);
        long[] coils = LineFacts.coils(line);
        if (path == null || station < 0 || station >= coils.length
                || cars < ConsistCard.MIN_CARS || cars > ConsistCard.MAX_CARS) return Deploy.NO_PATH;
        // The head position is worked out from the station's coil and the car count, so a longer
        // consist stops at a different head position.
        double head = StopMark.headStop(LineFacts.coilS(path, coils[station]), cars);
        if (!StopMark.fits(head, cars, path.length())) return Deploy.TOO_SHORT;
        // The corridor behind and ahead, with a margin, must be clear.
        double tail = ConsistGeometry.leadingEnd(head, cars, -1) - 4.0;
        double nose = ConsistGeometry.leadingEnd(head, cars, 1) + 4.0;
        if (CorridorScan.blocked(level, path, tail, nose)) return Deploy.BLOCKED;
        long now = level.getGameTime();
        Consist consist = new Consist(nextConsist, LineFacts.id(line), cars, kinds, Consist.Phase.PARKED,
                station, station + 1 < coils.length ? 1 : -1);
        // A HOLD plan that starts and ends at head: the new consist stands still.
        consist.plan.set(MotionPlan.HOLD, now, head, 0, 0, head, LineFacts.lineSpeed(line, path));
        consist.doors = LineFacts.doorSide(path, coils[station]);
        consist.doorsSince = now;
        insert(consist);
        setDirty();
        return Deploy.OK;
    }

    public void setService(Consist consist, boolean service) {
        if (readOnly || consist.service == service) return;
        consist.service = service;
        setDirty();
    }

    public Recall recall(ServerLevel level, Consist consist, int station) {
        // Only a consist waiting at this station, with nobody aboard, can be recalled.
        boolean waiting = consist.phase == Consist.Phase.PARKED || consist.phase == Consist.Phase.DWELL
                || consist.phase == Consist.Phase.OPENING;
        // A read-only ledger, a consist in motion, or a consist at another station all report
        // AWAY.
        if (readOnly || !waiting || consist.station != station) return Recall.AWAY;
        if (occupied(level, consist)) return Recall.RIDERS;
        remove(level, consist);
        return Recall.OK;
    }

    /** Whether anyone is aboard a car or seated in one of the consist's seats. */
    public boolean occupied(ServerLevel level, Consist consist) {
        List<RyuseiSeatEntity> seats = new ArrayList<>();
        for (int i = 0; i < consist.cars; i++) {
            UUID carId = consist.carIds[i];
            Entity car = carId == null ? null : level.getEntity(carId);
            if (car != null && AboardRegistry.occupantCount(car) > 0) return true;
            // Seats are gathered by frame id, not by car entity, so they count even when the car
            // is not loaded.
            AboardRegistry.seatsOf(level, RyuseiCarEntity.frameIdOf(consist.id, i), seats);
        }
        for (RyuseiSeatEntity seat : seats) if (seat.isVehicle()) return true;
        return false;
    }

    /**
     * Ejects the riders, discards the seats and cars, releases the tickets and drops the
     * consist from the ledger.
     */
    public void remove(ServerLevel level, Consist consist) {
        // The identity check skips a consist that was already removed, or a stale object that
        // shares an id with a live one.
        if (readOnly || byId.get(consist.id) != consist) return;
        List<RyuseiSeatEntity> seats = new ArrayList<>();
        // Seats go first, so riders are ejected before the cars under them are discarded.
        for (int i = 0; i < consist.cars; i++) AboardRegistry.seatsOf(level, RyuseiCarEntity.frameIdOf(consist.id, i), seats);
        for (RyuseiSeatEntity seat : seats) {
            seat.ejectPassengers();
            seat.discard();
        }
        for (int i = 0; i < consist.cars; i++) {
            UUID carId = consist.carIds[i];
            Entity car = carId == null ? null : level.getEntity(carId);
            if (car != null) {
                AboardRegistry.unloaded(car);
                car.discard();
            }
            // Cleared even when the car is not loaded, so a later save writes an empty slot.
            consist.carIds[i] = null;
        }
        RyuseiTickets.releaseAll(level, consist);
        byId.remove(consist.id);
        ordered.remove(consist);
        setDirty();
    }

    /**
     * Releases the remembered tickets of ended consists, both this version's and those from
     * an older save, and forgets them.
     */
    void releaseRemembered(ServerLevel level) {
        if (remembered.isEmpty() && rememberedForced.isEmpty()) return;
        RyuseiTickets.releaseKeys(level, remembered);
        RyuseiTickets.releaseLegacyKeys(level, rememberedForced);
        remembered.clear();
        rememberedForced.clear();
        // Still releases in read-only mode, but does not mark dirty, so the newer save on disk is
        // not overwritten.
        if (!readOnly) {
            setDirty();
        }
    }

    public int rememberedCount() {
        return remembered.size() + rememberedForced.size();
    }

    /** The remembered tickets from an older save version. */
    public int rememberedForcedCount() {
        return rememberedForced.size();
    }

    /**
     * A test operation: replaces this ledger's contents with {@code readBack}'s saved form.
     */
    public void replaceWith(ConsistLedger readBack) {
        ConsistSave.Saved saved = readBack.saved();
        // adopt only ever adds to the remembered sets, so they are emptied first to make this a
        // true replace.
        remembered.clear();
        rememberedForced.clear();
        adopt(saved);
        setDirty();
    }

    /**
     * A test operation: removes every consist through {@link #remove}, releases the
     * remembered tickets and resets the id counter. Returns how many consists were removed.
     */
    public int clearForTest(ServerLevel level) {
        // Clears the read-only flag so that remove and releaseRemembered actually act.
        readOnly = false;
        int cleared = ordered.size();
        // Walks backward, since remove takes each consist out of ordered.
        for (int i = ordered.size() - 1; i >= 0; i--) {
            remove(level, ordered.get(i));
        }
        releaseRemembered(level);
        nextConsist = 1;
        setDirty();
        return cleared;
    }
}
