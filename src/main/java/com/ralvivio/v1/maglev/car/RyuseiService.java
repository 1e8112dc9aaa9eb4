package com.ralvivio.v1.maglev.car;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.aboard.Aboard;
import com.ralvivio.v1.maglev.aboard.AboardPhysics;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.AboardServer;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.ConsistGeometry;
import com.ralvivio.v1.maglev.motion.DoorRule;
import com.ralvivio.v1.maglev.motion.Interlock;
import com.ralvivio.v1.maglev.motion.MotionPlan;
import com.ralvivio.v1.maglev.motion.MotionState;
import com.ralvivio.v1.maglev.net.AboardCorrectPayload;
import com.ralvivio.v1.maglev.track.PathPoint;
import com.ralvivio.v1.maglev.track.RyuseiHints;
import com.ralvivio.v1.maglev.track.StopMark;
import com.ralvivio.v1.maglev.track.TrackGraph;
import com.ralvivio.v1.maglev.track.TrackLine;
import com.ralvivio.v1.maglev.track.TrackLines;
import com.ralvivio.v1.maglev.track.TrackPath;
import com.ralvivio.v1.maglev.track.TrackSync;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;

/**
 * Advances every consist of a level by one game tick and keeps its cars spawned
 * and placed along the line.
 */
public final class RyuseiService {

    private RyuseiService() {}

    /** Local x a rider standing in the doorway is moved to when the doors close. */
    private static final double DOORWAY_INSIDE_X = 1.15;
    /** Interval at which a consist held by unloaded chunks re-requests its tickets. */
    private static final long REACQUIRE_TICKS = 20;

    /**
     * Shared scratch objects, overwritten on every use; every method here runs on the server
     * thread and no call keeps a reference to them past its own use.
     */
    private static final PathPoint FRONT = new PathPoint();
    private static final PathPoint REAR = new PathPoint();
    private static final PathPoint POINT = new PathPoint();
    private static final CarPose POSE = new CarPose();
    private static final MotionState NEXT = new MotionState();

    /**
     * The reason of the last {@link #free} result: {@link Consist#HOLD_REASON_CHUNK} or
     * {@link Consist#HOLD_REASON_BLOCK}.
     */
    private static int freeReason;

    public static void tick(ServerLevel level) {
        if (!level.tickRateManager().runsNormally()) return; // /tick freeze parks the cars too
        TrackSync.tick(level);
        ConsistLedger ledger = ConsistLedger.get(level);
        if (!ledger.readOnly()) {
            ledger.releaseRemembered(level);
            long now = level.getGameTime();
            ArrayList<Consist> consists = ledger.ordered();
            for (int i = 0; i < consists.size(); i++) {
                Consist c = consists.get(i);
                step(level, ledger, c, now);
                // Checks both the size and the identity of slot i, since a removal shortens the
                // list and shifts later consists down by one.
                if (i >= consists.size() || consists.get(i) != c) {
                    i--; // `step` removed this one; its successor slid into slot i
                }
            }
        }
        AboardServer.tick(level);
    }

    /** Releases the chunk tickets of every consist when the level unloads. */
    public static void levelUnloading(ServerLevel level) {
        ConsistLedger ledger = ConsistLedger.get(level);
        if (ledger.readOnly()) return;
        ArrayList<Consist> consists = ledger.ordered();
        for (int i = 0; i < consists.size(); i++) {
            RyuseiTickets.releaseAll(level, consists.get(i));
        }
    }

    /**
     * Runs one tick of a consist. If its line or path is gone, the consist is scrapped and nothing
     * after that point touches it.
     */
    private static void step(ServerLevel level, ConsistLedger ledger, Consist c, long now) {
        TrackLine line = TrackGraph.get(level).line(c.lineId);
        TrackPath path = line == null ? null : TrackLines.path(level, c.lineId);
        if (line == null || path == null) {
            scrap(level, ledger, c, "its line is gone or asleep");
            return;
        }
        double lineSpeed = TrackLines.lineSpeed(level, c.lineId);
        long[] coils = LineFacts.coils(line);
        // spawn, the phase handlers and the tickets all read c.now, so it has to hold this tick's
        // state before any of them run.
        c.plan.at(now, c.now); // advance BEFORE anything else reads c.now (spawn included)

        // A consist asked to park stops where it stands.
        if (c.parkWhereItIs) {
            c.parkWhereItIs = false;
            hold(c, now, c.now.s, lineSpeed);
            c.phase = Consist.Phase.PARKED;
            c.doors = 0;
            c.doorsSince = now;
            ledger.setDirty();
        }

        // The line was edited: check that the consist still fits on it.
        int revision = LineFacts.revision(line);
        if (revision != c.lineRevision) {
            // A lineRevision of -1 marks a consist that has not seen its line yet; it only records
            // the revision and skips the fit check.
            boolean first = c.lineRevision == -1;
            c.lineRevision = revision;
            // A false result from lineChanged ends this tick's work, so neither the tickets nor
            // the cars are updated for this consist.
            if (!first && !lineChanged(level, ledger, c, path, now, lineSpeed)) return;
        }
        // The line lost stations: clamp the current one.
        if (c.station >= coils.length) c.station = Math.max(0, coils.length - 1);

        switch (c.phase) {
            case PARKED -> {
                // With fewer than two stations there is nowhere to shuttle to, so the consist
                // stays parked even when service is on.
                if (c.service && coils.length >= 2) { c.phase = Consist.Phase.DWELL; c.phaseUntil = now + RyuseiLimits.DWELL_TICKS; ledger.setDirty(); }
            }
            case DWELL -> dwell(level, ledger, c, coils, now);
            case CLOSING -> {
                if (now >= c.phaseUntil) closed(level, ledger, c, path, coils, now, lineSpeed);
            }
            case RUNNING -> running(level, ledger, c, line, path, coils, now, lineSpeed);
            case OPENING -> {
                if (now >= c.phaseUntil) { c.phase = c.service ? Consist.Phase.DWELL : Consist.Phase.PARKED; c.phaseUntil = now + RyuseiLimits.DWELL_TICKS; ledger.setDirty(); }
            }
            case BRAKING -> {
                if (c.plan.finished(now)) { hold(c, now, c.now.s, lineSpeed); c.phase = Consist.Phase.HELD; c.clearTicks = 0; ledger.setDirty(); tellHeld(level, c); }
            }
            case HELD -> held(level, ledger, c, path, coils, now, lineSpeed);
        }
        // Without this second read the tickets and cars would use the pose from before the phase
        // handler replanned, one step stale.
        c.plan.at(now, c.now); // a phase change may reset the plan; re-read this tick's state
        RyuseiTickets.update(level, c, path, c.now, lineSpeed);
        placeCars(level, ledger, c, path, now);
    }

    // A held consist waits until the way to the next station has been clear for long
    // enough, then departs towards it.
    private static void held(ServerLevel level, ConsistLedger ledger, Consist c, TrackPath path,
                             long[] coils, long now, double lineSpeed) {
        int next = c.station + c.stationStep;
        // No station exists in the current direction, so the clear count restarts; turning around
        // is handled only by closed.
        if (next < 0 || next >= coils.length) { c.clearTicks = 0; return; }
        double target = StopMark.headStop(LineFacts.coilS(path, coils[next]), c.cars);
        // A 0.01 tolerance on s means a consist already on its mark arrives at once instead of
        // planning a zero-length trip.
        if (Math.abs(target - c.now.s) < RyuseiLimits.STOP_ERROR_LIMIT) { // already standing on the mark
            c.plan.set(MotionPlan.TRIP, now, c.now.s, 0.0, 0.0, c.now.s, lineSpeed);
            arrive(level, c, path, coils, now, lineSpeed);
            ledger.setDirty();
            return;
        }
        int direction = target > c.now.s ? 1 : -1;
        double lead = ConsistGeometry.leadingEnd(c.now.s, c.cars, direction);
        double mark = ConsistGeometry.leadingEnd(target, c.cars, direction);
        double need = Interlock.windowAhead(0.0, 0.0, lineSpeed);
        // clearTicks counts consecutive clear ticks; a single blocked tick resets it to zero.
        if (free(level, c, path, direction, lead, need, mark) >= need) c.clearTicks++;
        else {
            c.clearTicks = 0;
            c.holdReason = freeReason;
            // Held by unloaded chunks: periodically ask for the tickets again.
            if (freeReason == Consist.HOLD_REASON_CHUNK && now % REACQUIRE_TICKS == 0) RyuseiTickets.reacquire(level, c);
        }
        if (Interlock.mayResume(c.clearTicks)) { depart(level, c, now, target, lineSpeed); ledger.setDirty(); }
    }

    // Free distance ahead of the lead end, searched up to the stop mark: the nearer of the
    // first chunk that is not entity-ticking and the end of the verified corridor.
    private static double free(ServerLevel level, Consist c, TrackPath path, int direction,
                               double lead, double need, double limitS) {
        // Looks past the braking need by another 8 m as margin, but never past the stop mark and
        // never off the path.
        double sight = lead + direction * (need + 8.0);
        if (direction > 0 ? sight > limitS : sight < limitS) sight = limitS;
        sight = Math.max(0.0, Math.min(path.length(), sight));
        double from = lead;
        // Collects chunks in travel order; the last argument reverses the order when the consist
        // moves towards lower s.
        RyuseiChunks.collect(path, Math.min(lead, sight), Math.max(lead, sight), direction < 0);
        double entityFree = Double.POSITIVE_INFINITY;
        for (int i = 0; i < RyuseiChunks.count(); i++) {
            long key = RyuseiChunks.key(i);
            if (RyuseiTickets.entityTicking(level, ChunkPos.getX(key), ChunkPos.getZ(key))) continue;
            double entry = RyuseiChunks.entry(i);
            // Distance is measured along the direction of travel, so a chunk behind the lead end
            // gives a negative value, which the clamp below raises to 0.
            double ahead = direction > 0 ? entry - from : from - entry;
            if (ahead < entityFree) entityFree = ahead;
        }
        double chunkFree = Math.max(0.0, entityFree);
        // Extend the block scan of the corridor towards the sight point.
        int status = CorridorScan.extend(level, c, path, direction, lead, sight);
        boolean verified = direction > 0 ? c.verifiedTo >= sight : c.verifiedTo <= sight;
        double blockFree = verified ? Double.POSITIVE_INFINITY : Math.abs(c.verifiedTo - lead);
        // HOLD_REASON_BLOCK applies only when the block limit is strictly nearer and the scan did
        // not report UNKNOWN; a tie or NaN counts as chunks.
        freeReason = !(chunkFree <= blockFree) && status != CorridorScan.UNKNOWN
                ? Consist.HOLD_REASON_BLOCK : Consist.HOLD_REASON_CHUNK;
        return Math.min(chunkFree, blockFree);
    }

    // The line under the consist was edited. A consist that no longer fits on the new path is
    // scrapped (false); one that was moving stops where it stands and is held, so the corridor is
    // checked again before it departs.
    private static boolean lineChanged(ServerLevel level, ConsistLedger ledger, Consist c, TrackPath path,
                                       long now, double lineSpeed) {
        if (!StopMark.fits(c.now.s, c.cars, path.length())) {
            scrap(level, ledger, c, "it no longer fits on its edited line");
            return false;
        }
        if (c.phase == Consist.Phase.RUNNING || c.phase == Consist.Phase.BRAKING) {
            hold(c, now, c.now.s, lineSpeed);
            c.phase = Consist.Phase.HELD;
            c.clearTicks = 0;
        }
        ledger.setDirty();
        return true;
    }

    private static void hold(Consist c, long now, double s, double lineSpeed) {
        c.plan.set(MotionPlan.HOLD, now, s, 0.0, 0.0, s, lineSpeed);
    }

    /** Tells the riders why the consist is held. */
    private static void tellHeld(ServerLevel level, Consist c) {
        Component text = c.holdReason == Consist.HOLD_REASON_BLOCK
                ? Component.translatable("ouka.ryusei.train.held_blocked")
                : Component.translatable("ouka.ryusei.train.held_chunks");
        for (int i = 0; i < c.cars; i++) {
            RyuseiCarEntity car = car(level, c, i);
            if (car != null) AboardServer.tellRiders(car, text);
        }
    }

    private static void depart(ServerLevel level, Consist c, long now, double target, double lineSpeed) {
        // A target equal to the current position counts as forwards.
        int direction = target >= c.now.s ? 1 : -1;
        // Nothing ahead is verified yet at departure; the scan starts from the lead end.
        c.verifiedTo = ConsistGeometry.leadingEnd(c.now.s, c.cars, direction);
        c.plan.set(MotionPlan.TRIP, now, c.now.s, 0.0, 0.0, target, lineSpeed);
        c.phase = Consist.Phase.RUNNING;
        c.clearTicks = 0;
        c.holdReason = Consist.HOLD_REASON_NONE;
        for (int i = 0; i < c.cars; i++) {
            RyuseiCarEntity car = car(level, c, i);
            // Dropped before the plan moves the cars, so only riders that belong aboard travel
            // with them.
            if (car != null) AboardRegistry.dropOutsiders(car);
        }
        sound(level, c, 0, OukaSounds.RYUSEI_DEPART);
        sound(level, c, c.cars - 1, OukaSounds.RYUSEI_DEPART);
    }

    private static void running(ServerLevel level, ConsistLedger ledger, Consist c, TrackLine line, TrackPath path,
                                long[] coils, long now, double lineSpeed) {
        if (c.plan.finished(now)) {
            arrive(level, c, path, coils, now, lineSpeed);
            ledger.setDirty();
            return;
        }
        int direction = c.plan.direction();
        // Check the way ahead against the plan's state one tick from now.
        c.plan.at(now + 1, NEXT);
        double speedOneAhead = direction * NEXT.v;
        double brakeDemand = direction * NEXT.a;
        double lead = ConsistGeometry.leadingEnd(NEXT.s, c.cars, direction);
        double limit = ConsistGeometry.leadingEnd(c.plan.target(), c.cars, direction);
        double need = Interlock.need(speedOneAhead, brakeDemand);
        double free = free(level, c, path, direction, lead, need, limit);
        int verdict = Interlock.verdict(free, speedOneAhead, brakeDemand);
        if (verdict == Interlock.EBRAKE) {
            c.holdReason = freeReason;
            // Brakes from the actual current state (s, v, a), not from the state one tick ahead.
            c.plan.set(MotionPlan.EBRAKE, now, c.now.s, c.now.v, c.now.a, c.now.s, lineSpeed);
            c.phase = Consist.Phase.BRAKING;
            ledger.setDirty();
        }
    }

    private static void arrive(ServerLevel level, Consist c, TrackPath path, long[] coils, long now, double lineSpeed) {
        double target = c.plan.target();
        // The doors open only at the next station's mark and within the DoorRule tolerances;
        // otherwise the consist is held where it stands.
        int next = c.station + c.stationStep;
        // Both the speed and the offset from the mark must pass DoorRule; otherwise the trip
        // counts as having missed the station.
        if (next >= 0 && next < coils.length && DoorRule.mayOpen(c.now.v, c.now.s - target)) {
            c.station = next;
            // Snaps the consist onto the exact target so the remaining small offset does not build
            // up from trip to trip.
            hold(c, now, target, lineSpeed);
            c.doors = LineFacts.doorSide(path, coils[next]);
            c.doorsSince = now;
            c.phase = Consist.Phase.OPENING;
            c.phaseUntil = now + RyuseiLimits.DOOR_TICKS;
            sound(level, c, 0, OukaSounds.RYUSEI_ARRIVE);
            sound(level, c, c.cars - 1, OukaSounds.RYUSEI_ARRIVE);
            soundAll(level, c, OukaSounds.RYUSEI_DOOR_OPEN);
        } else {
            OukaMod.LOGGER.warn("OUKA ryusei: consist {} ended its trip {} m off its mark at {} m/s; the doors stay shut", new Object[] { c.id, c.now.s - target, c.now.v });
            hold(c, now, c.now.s, lineSpeed);
            c.phase = Consist.Phase.HELD; // held() retries the next station
            c.holdReason = Consist.HOLD_REASON_NONE;
            c.clearTicks = 0;
        }
    }

    private static void dwell(ServerLevel level, ConsistLedger ledger, Consist c, long[] coils, long now) {
        // The chime sounds 40 ticks before the dwell ends; this fires only on that exact tick, and
        // a missed tick skips it.
        if (c.service && now == c.phaseUntil - RyuseiLimits.CHIME_LEAD_TICKS) soundAll(level, c, OukaSounds.RYUSEI_DOOR_CHIME);
        if (now < c.phaseUntil) return;
        if (!c.service || coils.length < 2) {
            c.phase = Consist.Phase.PARKED; // service ended meanwhile
            ledger.setDirty();
            return;
        }
        // The doors wait up to 100 ticks for riders to leave the doorway, then move them inside.
        if (c.doors != 0) {
            // A rider still in the doorway delays closing for up to 100 ticks after the dwell
            // ends; after that riders are moved inside regardless.
            if (now - c.phaseUntil < RyuseiLimits.DOOR_WAIT_MAX_TICKS && doorways(level, c, false)) return;
            doorways(level, c, true); // displace
            soundAll(level, c, OukaSounds.RYUSEI_DOOR_CLOSE);
        }
        c.doors = 0;
        c.doorsSince = now;
        c.phase = Consist.Phase.CLOSING;
        c.phaseUntil = now + RyuseiLimits.DOOR_TICKS;
        ledger.setDirty();
    }

    /**
     * Whether any rider stands in an open doorway. With {@code clear}, such riders are
     * moved inside the car and their clients are sent the corrected position.
     */
    private static boolean doorways(ServerLevel level, Consist c, boolean clear) {
        boolean any = false;
        for (int i = 0; i < c.cars; i++) {
            RyuseiCarEntity car = car(level, c, i);
            if (car == null) continue;
            // Walks occupants from the end, since moving a rider may change the occupant list.
            for (int k = AboardRegistry.occupantCount(car) - 1; k >= 0; k--) {
                Entity rider = AboardRegistry.occupantAt(car, k);
                Aboard aboard = AboardRegistry.aboard(rider);
                if (aboard == null || !CarLayout.inDoorway(c.kind(i), c.doors, aboard.lx, aboard.lz, rider.getBbWidth())) continue;
                any = true;
                if (clear) {
                    // Door side 1 moves the rider to +x; any other nonzero side moves them to -x.
                    aboard.lx = c.doors == 1 ? DOORWAY_INSIDE_X : -DOORWAY_INSIDE_X;
                    CarPose pose = aboard.snapshot;
                    rider.setPos(pose.worldX(aboard.lx, aboard.ly, aboard.lz),
                            pose.worldY(aboard.lx, aboard.ly, aboard.lz),
                            pose.worldZ(aboard.lx, aboard.ly, aboard.lz));
                    if (rider instanceof ServerPlayer player) ServerPlayNetworking.send(player,
                            new AboardCorrectPayload(car.frameId(), aboard.lx, aboard.ly, aboard.lz));
                }
            }
        }
        return any;
    }

    private static void closed(ServerLevel level, ConsistLedger ledger, Consist c, TrackPath path, long[] coils, long now, double lineSpeed) {
        int next = c.station + c.stationStep;
        // Flipping the step once is enough when the consist is at either end and the line has at
        // least two stations.
        if (next < 0 || next >= coils.length) { // end of the line: turn around
            c.stationStep = -c.stationStep;
            next = c.station + c.stationStep;
        }
        double target = next >= 0 && next < coils.length
                ? StopMark.headStop(LineFacts.coilS(path, coils[next]), c.cars) : Double.NaN;
        if (Double.isNaN(target) || !StopMark.fits(target, c.cars, path.length())) {
            // No next station the consist fits at: leave service and reopen the doors here.
            OukaMod.LOGGER.warn("OUKA ryusei: consist {} has no next station it fits at; the shuttle stops at station {}", new Object[] { c.id, c.station });
            tellRiders(level, c, RyuseiHints.fitReason(c.cars));
            c.service = false;
            reopen(level, c, path, coils, now);
            ledger.setDirty();
            return;
        }
        depart(level, c, now, target, lineSpeed);
        ledger.setDirty();
    }

    /** Tells riders, nearby players and the recent operator why the service stopped. */
    private static void tellRiders(ServerLevel level, Consist c, Component text) {
        Set<ServerPlayer> told = new LinkedHashSet<>();
        for (int i = 0; i < c.cars; i++) {
            RyuseiCarEntity car = car(level, c, i);
            if (car != null) {
                for (int k = AboardRegistry.occupantCount(car) - 1; k >= 0; k--) {
                    if (AboardRegistry.occupantAt(car, k) instanceof ServerPlayer rider) told.add(rider);
                }
            }
        }
        for (ServerPlayer player : level.players()) {
            for (int i = 0; i < c.cars; i++) {
                RyuseiCarEntity car = car(level, c, i);
                if (car != null && player.distanceToSqr(car) <= RyuseiLimits.FIT_HEAR_BLOCKS * RyuseiLimits.FIT_HEAR_BLOCKS) { told.add(player); break; }
            }
        }
        if (c.operator != null && level.getGameTime() - c.operatorTick <= RyuseiLimits.OPERATOR_TICKS) {
            ServerPlayer operator = level.getServer().getPlayerList().getPlayer(c.operator);
            if (operator != null) told.add(operator);
        }
        for (ServerPlayer player : told) player.sendOverlayMessage(text);
    }

    private static void reopen(ServerLevel level, Consist c, TrackPath path, long[] coils, long now) {
        // A station index past the end of the list leaves the doors shut.
        c.doors = c.station < coils.length ? LineFacts.doorSide(path, coils[c.station]) : 0;
        c.doorsSince = now;
        c.phase = Consist.Phase.OPENING;
        c.phaseUntil = now + RyuseiLimits.DOOR_TICKS;
        if (c.doors != 0) soundAll(level, c, OukaSounds.RYUSEI_DOOR_OPEN);
    }

    private static void scrap(ServerLevel level, ConsistLedger ledger, Consist c, String why) {
        OukaMod.LOGGER.warn("OUKA ryusei: consist {} on line {} is removed ({}); its card drops where the head car stood", new Object[] { c.id, c.lineId, why });
        RyuseiCarEntity head = car(level, c, 0);
        int cars = c.cars;
        // The head position and these counts are read before removal, since the car entities and
        // their data may be gone afterwards.
        int kinds = c.kinds; // read before the consist is removed
        double x = head == null ? Double.NaN : head.getX();
        double y = head == null ? Double.NaN : head.getY();
        double z = head == null ? Double.NaN : head.getZ();
        ledger.remove(level, c);
        // With no loaded head car the position is NaN and no card is dropped at all.
        if (!Double.isNaN(x)) level.addFreshEntity(new ItemEntity(level, x, y + 1.0, z,
                ConsistCardItem.of(OukaItems.RYUSEI_CONSIST_CARD, cars, kinds)));
    }

    // --------------------------------------------------------------------- entities

    private static RyuseiCarEntity car(ServerLevel level, Consist c, int index) {
        UUID id = c.carIds[index];
        return id != null && level.getEntity(id) instanceof RyuseiCarEntity car && !car.isRemoved() ? car : null;
    }

    /** Spawns missing cars where their chunks tick and moves the present ones to their pose. */
    private static void placeCars(ServerLevel level, ConsistLedger ledger, Consist c, TrackPath path, long now) {
        for (int i = 0; i < c.cars; i++) {
            RyuseiCarEntity car = car(level, c, i);
            if (car == null) {
                double carS = ConsistGeometry.carS(c.now.s, i);
                // Spawn only where all of the car's chunks are entity-ticking.
                if (!carChunksTicking(level, path, carS)) continue;
                CarPose.at(path, carS, FRONT, REAR, POSE);
                // If creation fails, the slot stays empty and the spawn is tried again next tick.
                if (!(OukaEntities.RYUSEI_CAR.create(level, EntitySpawnReason.TRIGGERED) instanceof RyuseiCarEntity placed)) continue;
                car = placed;
                car.follow(c, i);
                car.place(POSE);
                // The UUID is stored only when the level accepted the entity, so a rejected spawn
                // is retried.
                if (level.addFreshEntity(car)) {
                    c.carIds[i] = car.getUUID();
                    ledger.setDirty();
                    AboardRegistry.loaded(car);
                }
            } else {
                car.follow(c, i);
                AboardRegistry.loaded(car);
                if (car.pose(now, POSE)) { // only when the pose changed
                    car.place(POSE);
                    AboardPhysics.poseChanged(car, car.framePose());
                }
            }
        }
    }

    /** Whether every chunk under a car at {@code carS} is entity-ticking. */
    private static boolean carChunksTicking(ServerLevel level, TrackPath path, double carS) {
        // Checks 12 m either side of the car's centre, a 24 m span, so a car is never spawned with
        // part of it in a chunk that is not ticking.
        double half = 12.0;
        RyuseiChunks.collect(path, carS - half, carS + half, false);
        for (int i = 0; i < RyuseiChunks.count(); i++) {
            long key = RyuseiChunks.key(i);
            if (!RyuseiTickets.entityTicking(level, ChunkPos.getX(key), ChunkPos.getZ(key))) return false;
        }
        return true;
    }

    private static void sound(ServerLevel level, Consist c, int index, net.minecraft.sounds.SoundEvent sound) {
        RyuseiCarEntity car = car(level, c, index);
        if (car != null) level.playSound(null, car.blockPosition(), sound, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    private static void soundAll(ServerLevel level, Consist c, SoundEvent sound) {
        for (int i = 0; i < c.cars; i++) sound(level, c, i, sound);
    }
}
