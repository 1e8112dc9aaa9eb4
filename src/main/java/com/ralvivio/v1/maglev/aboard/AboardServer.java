package com.ralvivio.v1.maglev.aboard;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.maglev.RyuseiLimits;
import com.ralvivio.v1.maglev.cabin.CabinRule;
import com.ralvivio.v1.maglev.cabin.CabinShape;
import com.ralvivio.v1.maglev.cabin.CarKind;
import com.ralvivio.v1.maglev.cabin.CarLayout;
import com.ralvivio.v1.maglev.cabin.SeamRule;
import com.ralvivio.v1.maglev.car.ConsistLedger;
import com.ralvivio.v1.maglev.car.LineFacts;
import com.ralvivio.v1.maglev.car.RyuseiCarEntity;
import com.ralvivio.v1.maglev.car.RyuseiSeatEntity;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.net.AboardCorrectPayload;
import com.ralvivio.v1.maglev.net.AboardMovePayload;
import com.ralvivio.v1.maglev.net.BoardPayload;
import com.ralvivio.v1.maglev.net.OccupantsPayload;
import com.ralvivio.v1.maglev.net.SeatUsePayload;
import com.ralvivio.v1.maglev.track.TrackSync;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The server authority over who is aboard which car frame: it judges client
 * moves inside a frame, seats players, and restores riders who rejoin.
 */
public final class AboardServer {
    /**
     * Step, per axis, of the grid around a first contact that must touch the
     * cabin's standing space.
     */
    private static final double BOARD_REACH = 1.5D;
    /**
     * Ticks a player who just got off a seat is marked as awaiting his client before moves are
     * judged normally.
     */
    private static final long DISMOUNT_WAIT_TICKS = 40L;
    /**
     * Ticks a restored player is marked as awaiting his client; longer than after a dismount,
     * since a rejoin also reloads the world around him.
     */
    private static final long REJOIN_WAIT_TICKS = 200L;
    /**
     * How long a rejoined player is searched for while his train is not loaded; once this passes
     * he is stranded.
     */
    private static final long REJOIN_SEARCH_TICKS = 100L;
    /**
     * Ticks between occupant heartbeats and saved aboard states.
     */
    private static final long STATE_PERIOD = 20L;

    /**
     * The outcome of one move report. Only INVALID disconnects; the REFUSED kinds leave the player
     * in place and only resend a correction when he was already in that frame.
     */
    public enum Verdict {
        ACCEPT, LEFT, REFUSED_FRAME, REFUSED_FAR, REFUSED_CABIN, REFUSED_WORLD, INVALID
    }

    /**
     * The outcome of one seat request.
     */
    public enum SeatVerdict {
        /** Sat. */
        SEATED,
        /** No such train here. */
        NO_FRAME,
        /**
         * The player is neither aboard this frame nor aboard a coupled neighbour of it.
         */
        NOT_ABOARD,
        /** Seats that are not in this body. */
        BAD_SEAT,
        /**
         * The eye is more than 3 blocks from the seat point.
         */
        FAR,
        /**
         * Another seat entity already holds this frame id and seat index.
         */
        TAKEN,
        /** Already riding, spectating, dying, or the seat entity could not be made or mounted. */
        BUSY
    }

    /**
     * Rejoined players whose train is not loaded yet, with the game time until
     * which they are searched for. Kept in memory only.
     */
    private static final ArrayList<ServerPlayer> SEARCHING = new ArrayList<>();
    /**
     * Parallel to SEARCHING: entry i holds the deadline for player i, so every add and remove must
     * touch both lists at the same index.
     */
    private static final ArrayList<long[]> SEARCHING_UNTIL = new ArrayList<>();

    private AboardServer() {
    }

    /**
     * Judge one client-reported move inside a car frame and apply it if it is
     * allowed. Too-far, cabin and world refusals keep the player where he was;
     * a value out of range disconnects him.
     */
    public static Verdict onMove(ServerPlayer player, AboardMovePayload payload) {
        ServerLevel level = player.level();
        // Frame id 0 means no frame, so the client is reporting that it got off.
        if (payload.frameId() == 0) {
            leave(player);
            return Verdict.LEFT;
        }
        Entity host = AboardRegistry.host(level, payload.frameId());
        // A rider, spectator or removed player cannot stand aboard, so any frame state he had is
        // dropped rather than judged.
        if (host == null || player.isPassenger() || player.isSpectator() || player.isRemoved()) {
            leave(player);
            return Verdict.LEFT;
        }
        CarFrameHost frame = (CarFrameHost) host;
        CarPose pose = frame.framePose();
        CabinShape shape = frame.cabinShape();
        Aboard body = AboardRegistry.aboard(player);
        double startX, startY, startZ;
        if (body != null && body.host() == host) {
            startX = body.lx;
            startY = body.ly;
            startZ = body.lz;
        } else if (body != null) {
            // Only a directly coupled car may be entered from the current one; jumping to an
            // unrelated frame is refused and he is sent back.
            if (!isNeighbour(frame, body.host())) {
                return refuse(player, payload, body, host, Verdict.REFUSED_FRAME, body.lx, body.ly, body.lz);
            }
            // Crossing into a coupled car: carry the old local position over into this frame.
            double[] shared = new double[3];
            // The snapshot is the pose the old local position was recorded in, so the reexpression
            // uses that rather than the old car's current pose.
            CarPose old = body.snapshot;
            SeamRule.reexpress(old, pose, body.lx, body.ly, body.lz, shared);
            startX = shared[0];
            startY = shared[1];
            startZ = shared[2];
        } else {
            // First contact: the player must already be near the cabin's standing space.
            startX = pose.localX(player.getX(), player.getY(), player.getZ());
            startY = pose.localY(player.getX(), player.getY(), player.getZ());
            startZ = pose.localZ(player.getX(), player.getY(), player.getZ());
            if (!withinReach(shape, startX, startY, startZ)) {
                return refuse(player, payload, null, host, Verdict.REFUSED_FAR, startX, startY, startZ);
            }
        }
        // A non-finite yaw is treated as an invalid move.
        CabinRule.Verdict judged = Float.isFinite(payload.localYaw())
                ? judge(shape, startX, startY, startZ, payload.x(), payload.y(), payload.z(),
                player.getBbWidth(), player.getBbHeight())
                : CabinRule.Verdict.INVALID;
        // Checked before the other verdicts so that a malformed move never reaches the world
        // position code.
        if (judged == CabinRule.Verdict.INVALID) {
            OukaMod.LOGGER.warn("OUKA ryusei: refused {} on frame {} ({}): {} -> {}",
                    player.nameAndId().name(), payload.frameId(), Verdict.INVALID,
                    describe(startX, startY, startZ), "a value out of range");
            kick(player);
            return Verdict.INVALID;
        }
        if (judged == CabinRule.Verdict.TOO_FAR) {
            return refuse(player, payload, body, host, Verdict.REFUSED_FAR, startX, startY, startZ);
        }
        if (judged == CabinRule.Verdict.INTO_CABIN) {
            return refuse(player, payload, body, host, Verdict.REFUSED_CABIN, startX, startY, startZ);
        }
        // The payload is in frame-local coordinates; converting it through the current pose keeps
        // the player carried along as the car moves.
        double worldX = pose.worldX(payload.x(), payload.y(), payload.z());
        double worldY = pose.worldY(payload.x(), payload.y(), payload.z());
        double worldZ = pose.worldZ(payload.x(), payload.y(), payload.z());
        Vec3 worldDelta = new Vec3(worldX - player.getX(), worldY - player.getY(), worldZ - player.getZ());
        // Only the part of the move leading into blocks is refused; a player already overlapping
        // blocks is not stopped by this test.
        if (entersWorld(level, player, worldDelta.x, worldDelta.y, worldDelta.z)) {
            return refuse(player, payload, body, host, Verdict.REFUSED_WORLD, startX, startY, startZ);
        }
        // Assign the world position itself rather than adding a delta.
        snap(player, worldX, worldY, worldZ,
                Mth.wrapDegrees((float) (pose.heading + payload.localYaw())));
        // Resets the vanilla movement check's reference point so it does not treat the frame move
        // as a teleport or a too-fast move.
        player.connection.resetPosition();
        // Tells the chunk tracking about the new position, since snapTo alone does not.
        level.getChunkSource().move(player);
        settle(player, worldDelta, payload.onGround());
        // Recording the accepted local position after settling makes it the start of the next move
        // and the target of later corrections.
        AboardRegistry.board(player, host, pose, payload.x(), payload.y(), payload.z(), level.getGameTime(), false);
        return Verdict.ACCEPT;
    }

    /**
     * Every order of the three axes, tried when the straight move is blocked.
     */
    private static final int[][] AXIS_ORDERS = {
            {1, 0, 2}, {1, 2, 0}, {0, 2, 1}, {2, 0, 1}, {0, 1, 2}, {2, 1, 0}
    };

    /**
     * Judge the straight move; if it runs into the cabin, accept it anyway when
     * some axis-by-axis path reaches the same end without being refused.
     */
    private static CabinRule.Verdict judge(CabinShape shape,
                                           double sx, double sy, double sz,
                                           double ex, double ey, double ez,
                                           double width, double height) {
        // Only INTO_CABIN gets the axis-by-axis retry; TOO_FAR and INVALID are final.
        CabinRule.Verdict straight = CabinRule.judge(shape, sx, sy, sz, ex, ey, ez, width, height);
        if (straight != CabinRule.Verdict.INTO_CABIN) {
            return straight;
        }
        // Each order moves one axis at a time and needs every leg accepted. For example, a move up
        // and sideways past a step may fail straight yet pass by first going up, then sideways.
        for (int[] order : AXIS_ORDERS) {
            double x = sx, y = sy, z = sz;
            boolean clear = true;
            for (int axis : order) {
                double tx = axis == 0 ? ex : x;
                double ty = axis == 1 ? ey : y;
                double tz = axis == 2 ? ez : z;
                if (CabinRule.judge(shape, x, y, z, tx, ty, tz, width, height) != CabinRule.Verdict.ACCEPT) {
                    clear = false;
                    break;
                }
                x = tx;
                y = ty;
                z = tz;
            }
            if (clear) {
                return CabinRule.Verdict.ACCEPT;
            }
        }
        return CabinRule.Verdict.INTO_CABIN;
    }

    private static boolean isNeighbour(CarFrameHost frame, Entity other) {
        // The other host is also cast, so every registered host has to be a CarFrameHost. Id 0
        // never counts as a neighbour.
        int id = ((CarFrameHost) other).frameId();
        return id != 0 && (frame.frameNeighbour(-1) == id || frame.frameNeighbour(1) == id);
    }

    /**
     * Whether the point, or any point of the grid around it spaced by
     * {@link #BOARD_REACH}, is in the cabin's standing space.
     */
    private static boolean withinReach(CabinShape shape, double x, double y, double z) {
        // 27 points at offsets of -1.5, 0 and 1.5 per axis; it is a grid of sample points, not a
        // solid box.
        for (int sx = -1; sx <= 1; sx++) {
            for (int sy = -1; sy <= 1; sy++) {
                for (int sz = -1; sz <= 1; sz++) {
                    if (shape.inStay(x + sx * BOARD_REACH, y + sy * BOARD_REACH, z + sz * BOARD_REACH)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String describe(double x, double y, double z) {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    /**
     * Log the refusal and, if he is still in the same frame, send the client
     * back its last accepted local position.
     */
    private static Verdict refuse(ServerPlayer player, AboardMovePayload payload, @Nullable Aboard body, Entity host,
                                  Verdict verdict, double px, double py, double pz) {
        OukaMod.LOGGER.warn("OUKA ryusei: refused {} on frame {} ({}): {} -> {}",
                player.nameAndId().name(), payload.frameId(), verdict,
                describe(px, py, pz), describe(payload.x(), payload.y(), payload.z()));
        // A correction is only meaningful in the frame the stored local position belongs to; on a
        // first contact or a frame change nothing is sent.
        if (body != null && body.host() == host) {
            ServerPlayNetworking.send(player,
                    new AboardCorrectPayload(payload.frameId(), body.lx, body.ly, body.lz));
        }
        return verdict;
    }

    private static void snap(ServerPlayer player, double x, double y, double z, float yaw) {
        player.snapTo(x, y, z, yaw, player.getXRot());
    }

    private static void kick(ServerPlayer player) {
        leave(player);
        player.connection.disconnect(Component.translatable("multiplayer.disconnect.invalid_player_movement"));
    }

    /**
     * Whether the move takes a box that is free of world collisions into one
     * that is not.
     */
    private static boolean entersWorld(ServerLevel level, ServerPlayer player, double dx, double dy, double dz) {
        AABB standing = player.getBoundingBox();
        // Shrinking both boxes by 1e-5 keeps just touching a surface from counting as a collision.
        AABB before = standing.inflate(-1.0e-5D);
        AABB after = new AABB(
                new Vec3(standing.minX + dx, standing.minY + dy, standing.minZ + dz),
                new Vec3(standing.maxX + dx, standing.maxY + dy, standing.maxZ + dz)
        ).inflate(-1.0e-5D);
        // True only when the start is free and the end is not, so a player already stuck can still
        // move out.
        return level.noCollision(player, before) && !level.noCollision(player, after);
    }

    /**
     * Update ground state and fall damage for the accepted move.
     */
    private static void settle(ServerPlayer player, Vec3 delta, boolean onGround) {
        player.setOnGroundWithMovement(onGround, delta);
        player.doCheckFallDamage(delta.x, delta.y, delta.z, onGround);
        player.connection.resetFlyingTicks();
    }

    /**
     * Take the occupant off its frame and drop any saved aboard state.
     */
    public static void leave(Entity occupant) {
        AboardRegistry.unboard(occupant);
        // The attachment is only removed when present, so a missing one is left untouched.
        if (occupant instanceof ServerPlayer player && player.getAttached(OukaAttachments.RYUSEI_ABOARD) != null) {
            player.removeAttached(OukaAttachments.RYUSEI_ABOARD);
        }
    }

    /**
     * Seat the player on a seat of this frame or of a coupled one. The checks run in an order that
     * lets no seat entity be made until the request is known to be allowed.
     */
    public static SeatVerdict onSeatUse(ServerPlayer player, SeatUsePayload payload) {
        ServerLevel level = player.level();
        Entity host = AboardRegistry.host(level, payload.frameId());
        if (host == null) {
            return SeatVerdict.NO_FRAME;
        }
        CarFrameHost frame = (CarFrameHost) host;
        Aboard body = AboardRegistry.aboard(player);
        // The host may be the current frame or a neighbour, so a seat can be taken across a
        // coupling.
        if (body == null || body.host() != host && !isNeighbour(frame, body.host())) {
            return SeatVerdict.NOT_ABOARD;
        }
        CarKind kind = RyuseiCarEntity.kindOf(host);
        if (payload.seat() < 0 || payload.seat() >= CarLayout.seatCount(kind)) {
            return SeatVerdict.BAD_SEAT;
        }
        if (player.isPassenger() || player.isSpectator() || player.isDeadOrDying()) {
            return SeatVerdict.BUSY;
        }
        CarPose pose = frame.framePose();
        double[] seat = new double[3];
        CarLayout.seatPoint(kind, payload.seat(), seat);
        // Distance is measured from the eye, not the feet.
        double dx = pose.localX(player.getX(), player.getY(), player.getZ()) - seat[0];
        double dy = pose.localY(player.getX(), player.getY(), player.getZ())
                + (player.getEyeY() - player.getY()) - seat[1];
        double dz = pose.localZ(player.getX(), player.getY(), player.getZ()) - seat[2];
        // 3 blocks, compared squared to avoid a square root.
        if (dx * dx + dy * dy + dz * dz > RyuseiLimits.SEAT_REACH * RyuseiLimits.SEAT_REACH) {
            player.sendOverlayMessage(Component.translatable("ouka.ryusei.seat.far"));
            return SeatVerdict.FAR;
        }
        if (AboardRegistry.seat(level, payload.frameId(), payload.seat()) != null) {
            player.sendOverlayMessage(Component.translatable("ouka.ryusei.seat.taken"));
            return SeatVerdict.TAKEN;
        }
        // If creating the entity fails, nothing has been changed yet.
        RyuseiSeatEntity seatEntity = OukaEntities.RYUSEI_SEAT.create(level, EntitySpawnReason.TRIGGERED);
        if (seatEntity == null) {
            return SeatVerdict.BUSY;
        }
        seatEntity.assign(payload.frameId(), payload.seat());
        seatEntity.snapTo(pose.worldX(seat[0], seat[1], seat[2]),
                pose.worldY(seat[0], seat[1], seat[2]),
                pose.worldZ(seat[0], seat[1], seat[2]),
                (float) (pose.heading + CarLayout.seatYaw(kind, payload.seat())), 0.0F);
        level.addFreshEntity(seatEntity);
        // On a failed mount the fresh seat is discarded so no empty seat is left holding the slot.
        if (!player.startRiding(seatEntity)) {
            seatEntity.discard();
            return SeatVerdict.BUSY;
        }
        AboardRegistry.seatTicked(seatEntity);
        // Once seated the player is no longer a standing occupant and his saved aboard state is
        // dropped.
        leave(player);
        return SeatVerdict.SEATED;
    }

    /**
     * Put a passenger who got off a seat back aboard the frame at the given
     * local position; a player is then given time for his client to catch up.
     */
    public static void boardAfterDismount(Entity passenger, Entity host, double lx, double ly, double lz) {
        long now = host.level().getGameTime();
        Aboard body = AboardRegistry.board(passenger, host, ((CarFrameHost) host).framePose(), lx, ly, lz, now, false);
        // Only players have a client that needs time to catch up; other passengers are boarded
        // with no wait.
        if (passenger instanceof ServerPlayer) {
            body.awaitingClient = true;
            body.awaitingUntil = now + DISMOUNT_WAIT_TICKS;
        }
    }

    /**
     * A player with a saved aboard state is back in the world.
     *
     * If the train is loaded he is put back at once. If it still exists but is
     * not loaded, he is searched for in {@link #tick} for a while; otherwise
     * he is stranded.
     */
    public static void rejoin(ServerPlayer player) {
        AboardState state = player.getAttached(OukaAttachments.RYUSEI_ABOARD);
        if (state == null) {
            return;
        }
        ServerLevel level = player.level();
        Entity host = AboardRegistry.host(level, state.frameId());
        if (host != null) {
            restore(player, host, state);
            return;
        }
        // A train in the ledger but not loaded may load soon, so the player waits before being
        // stranded.
        if (trainExists(level, state.frameId())) {
            SEARCHING.add(player);
            SEARCHING_UNTIL.add(new long[]{level.getGameTime() + REJOIN_SEARCH_TICKS});
        } else {
            strand(player);
        }
    }

    private static void restore(ServerPlayer player, Entity host, AboardState state) {
        putBack(player, host, state);
    }

    /**
     * Whether the ledger still knows the consist this frame id belongs to,
     * whether or not it is loaded.
     */
    private static boolean trainExists(ServerLevel level, int frameId) {
        // The high bits of a frame id, beyond the low 8, give the consist id; for example 0x305
        // gives consist 3. Ids of zero or below never match.
        return frameId > 0 && ConsistLedger.get(level).consist(frameId >> 8) != null;
    }

    private static void putBack(ServerPlayer player, Entity host, AboardState state) {
        CarFrameHost frame = (CarFrameHost) host;
        CarPose pose = frame.framePose();
        long now = host.level().getGameTime();
        // The teleport uses the current pose, so the player arrives where that local spot is now,
        // not where it was when saved.
        player.teleportTo(pose.worldX(state.x(), state.y(), state.z()),
                pose.worldY(state.x(), state.y(), state.z()),
                pose.worldZ(state.x(), state.y(), state.z()));
        Aboard body = AboardRegistry.board(player, host, pose, state.x(), state.y(), state.z(), now, false);
        body.awaitingClient = true;
        body.awaitingUntil = now + REJOIN_WAIT_TICKS;
        // Tells the client which frame it is in and the local position to use, so it takes up
        // local moves from there.
        ServerPlayNetworking.send(player,
                new BoardPayload(frame.frameId(), state.x(), state.y(), state.z()));
    }

    /**
     * The saved train is gone: drop the aboard state and move the player above
     * the nearest stop coil, or leave him in place if there is none.
     */
    public static void strand(ServerPlayer player) {
        player.removeAttached(OukaAttachments.RYUSEI_ABOARD);
        AboardRegistry.unboard(player);
        BlockPos coil = LineFacts.nearestCoil(player.level(), player.getX(), player.getY(), player.getZ());
        if (coil == null) {
            OukaMod.LOGGER.info("OUKA ryusei: {} was aboard a train that is gone and no stop coil is left; staying in place",
                    player.nameAndId().name());
            return;
        }
        // Puts the player centred on the coil and 2 blocks above it.
        player.teleportTo(coil.getX() + 0.5D, coil.getY() + 2.0D, coil.getZ() + 0.5D);
    }

    /**
     * Per-level work: occupant announcements, the rejoin search, and, once per
     * {@link #STATE_PERIOD}, saving where aboard players stand.
     */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        boolean statePeriod = now % STATE_PERIOD == 0L;
        // Walks backwards so a host dropped during the loop does not shift the hosts still to
        // visit.
        for (int i = AboardRegistry.hostCount(level) - 1; i >= 0; i--) {
            Entity host = AboardRegistry.hostAt(level, i);
            if (host.isRemoved()) {
                continue;
            }
            // On a state period a nonempty host sends an announcement even with nothing new, as a
            // heartbeat.
            OccupantsPayload mark = AboardRegistry.announcement(host, statePeriod && AboardRegistry.occupantCount(host) > 0);
            if (mark != null) {
                for (ServerPlayer watcher : PlayerLookup.tracking(host)) {
                    ServerPlayNetworking.send(watcher, mark);
                }
            }
        }
        if (!SEARCHING.isEmpty()) {
            search(level, now);
        }
        if (statePeriod) {
            List<ServerPlayer> players = level.players();
            for (int i = 0; i < players.size(); i++) {
                ServerPlayer player = players.get(i);
                Aboard body = AboardRegistry.aboard(player);
                if (body != null) {
                    write(player, body);
                    if (body.host() instanceof RyuseiCarEntity car) {
                        TrackSync.watch(player, car.line());
                    }
                } else if (player.getAttached(OukaAttachments.RYUSEI_ABOARD) != null && !SEARCHING.contains(player)) {
                    player.removeAttached(OukaAttachments.RYUSEI_ABOARD);
                }
            }
        }
    }

    private static void search(ServerLevel level, long now) {
        // Walks backwards because entries are removed by index in the loop.
        for (int i = SEARCHING.size() - 1; i >= 0; i--) {
            ServerPlayer player = SEARCHING.get(i);
            if (player.isRemoved()) {
                SEARCHING.remove(i);
                SEARCHING_UNTIL.remove(i);
                continue;
            }
            // Players in another level are left for that level's tick.
            if (player.level() != level) {
                continue;
            }
            AboardState state = player.getAttached(OukaAttachments.RYUSEI_ABOARD);
            Entity host = state == null ? null : AboardRegistry.host(level, state.frameId());
            // The search ends when the deadline passes or the ledger has lost the train, even if
            // the host never loaded.
            boolean stranded = state == null || now > SEARCHING_UNTIL.get(i)[0] || !trainExists(level, state.frameId());
            if (host != null || stranded) {
                SEARCHING.remove(i);
                SEARCHING_UNTIL.remove(i);
                if (host != null) {
                    restore(player, host, state);
                } else if (state != null) {
                    strand(player);
                }
            }
        }
    }

    /**
     * Save where this player stands aboard and stop searching for him.
     */
    public static void remember(ServerPlayer player) {
        Aboard body = AboardRegistry.aboard(player);
        if (body != null) {
            write(player, body);
        }
        int at = SEARCHING.indexOf(player);
        if (at >= 0) {
            SEARCHING.remove(at);
            SEARCHING_UNTIL.remove(at);
        }
    }

    /**
     * Record where an aboard player is standing, so that a player who logs
     * out mid-ride rejoins by the server's account rather than his own.
     */
    private static void write(ServerPlayer player, Aboard body) {
        int frameId = ((CarFrameHost) body.host()).frameId();
        // Ids of zero or below cannot be found again on rejoin, so nothing is written.
        if (frameId <= 0) {
            return;
        }
        // The yaw is stored relative to the heading of the frame snapshot.
        player.setAttached(OukaAttachments.RYUSEI_ABOARD, new AboardState(frameId,
                body.lx, body.ly, body.lz,
                Mth.wrapDegrees((float) (player.getYRot() - body.snapshot.heading))));
    }

    /**
     * Drop pending rejoin searches for players in a level that is going away.
     */
    public static void forget(Level level) {
        for (int i = SEARCHING.size() - 1; i >= 0; i--) {
            if (SEARCHING.get(i).level() == level) {
                SEARCHING.remove(i);
                SEARCHING_UNTIL.remove(i);
            }
        }
    }

    /**
     * Show a message to every player aboard the frame, standing or seated.
     */
    public static void tellRiders(Entity host, net.minecraft.network.chat.Component message) {
        for (int i = AboardRegistry.occupantCount(host) - 1; i >= 0; i--) {
            if (AboardRegistry.occupantAt(host, i) instanceof ServerPlayer player) {
                player.sendOverlayMessage(message);
            }
        }
        List<RyuseiSeatEntity> seats = new ArrayList<>();
        AboardRegistry.seatsOf(host.level(), ((CarFrameHost) host).frameId(), seats);
        for (RyuseiSeatEntity seat : seats) {
            for (Entity passenger : seat.getPassengers()) {
                if (passenger instanceof ServerPlayer player) {
                    player.sendOverlayMessage(message);
                }
            }
        }
    }
}
