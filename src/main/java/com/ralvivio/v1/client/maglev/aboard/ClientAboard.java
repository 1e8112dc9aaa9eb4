package com.ralvivio.v1.client.maglev.aboard;

import com.ralvivio.v1.maglev.aboard.Aboard;
import com.ralvivio.v1.maglev.aboard.AboardPhysics;
import com.ralvivio.v1.maglev.aboard.AboardRegistry;
import com.ralvivio.v1.maglev.aboard.CarFrameHost;
import com.ralvivio.v1.maglev.aboard.CarFramePlaced;
import com.ralvivio.v1.maglev.motion.CarPose;
import com.ralvivio.v1.maglev.motion.PlanClock;
import com.ralvivio.v1.maglev.motion.PlanTime;
import com.ralvivio.v1.maglev.net.AboardCorrectPayload;
import com.ralvivio.v1.maglev.net.AboardMovePayload;
import com.ralvivio.v1.maglev.net.BoardPayload;
import com.ralvivio.v1.maglev.net.OccupantsPayload;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Client edge of aboard. Once a tick it places every loaded frame host at the plan time,
 * boards remote entities from the server's lists, and sends the local player's car-local
 * motion. The interpolation delay lives in {@link PlanClock}.
 */
public final class ClientAboard {
    /** Resend the local position at least this often, even when it has not changed. */
    private static final int RESEND_TICKS = 20;
    /** How often to find carriages whose entities arrived but were not tracked yet. */
    private static final int RESCAN_TICKS = 10;
    /** How long a pending server-positioned mount waits for the car before giving up. */
    private static final int BOARD_WAIT_TICKS = 200;
    /** Ticks the mount pin holds a boarding rider. */
    private static final long PIN_TICKS = 40;
    /** Catch-up blend steps toward a server-reported remote rider's car-local target. */
    private static final int REMOTE_STEPS = 3;

    private static final PlanClock CLOCK = new PlanClock();
    private static final CarPose SCRATCH = new CarPose();

    private static @org.jspecify.annotations.Nullable ClientLevel lastLevel;
    private static int ticks;

    /** Last local position reported to the server. */
    private static int sentFrame;
    private static double sentX;
    private static double sentY;
    private static double sentZ;
    private static float sentYaw;
    private static boolean sentOnGround;
    private static int sentAge;

    /** A server-positioned mount awaiting its carriage's first pose. */
    private static int pendingFrame;
    private static double pendingX;
    private static double pendingY;
    private static double pendingZ;
    private static int pendingTicks;

    private ClientAboard() {}

    public static void init() {
        PlanTime.setClientClock(ClientAboard::planTime);
        AboardPhysics.setClientHook(new AboardPhysics.ClientHook() {
            @Override
            public void boardAt(net.minecraft.world.entity.Entity vehicle,
                    double lx, double ly, double lz) {
                ClientAboard.boardAt(vehicle, lx, ly, lz);
            }

            @Override
            public boolean isSelf(net.minecraft.world.entity.Entity entity) {
                return entity == net.minecraft.client.Minecraft.getInstance().player;
            }
        });
        ClientEntityEvents.ENTITY_LOAD.register((e, l) -> AboardRegistry.loaded(e));
        ClientEntityEvents.ENTITY_UNLOAD.register((e, l) -> AboardRegistry.unloaded(e));
        ClientPlayNetworking.registerGlobalReceiver(AboardCorrectPayload.TYPE,
                (p, c) -> correct(c.client(), p));
        ClientPlayNetworking.registerGlobalReceiver(OccupantsPayload.TYPE,
                (p, c) -> occupants(c.client(), p));
        ClientPlayNetworking.registerGlobalReceiver(BoardPayload.TYPE,
                (p, c) -> boardLater(p));
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> reset());
        ClientTickEvents.END_CLIENT_TICK.register(ClientAboard::tick);
    }

    /** The interpolation time. Before any arrival, the client's own tick — there is nothing
     *  to interpolate toward anyway. */
    private static long planTime() {
        // Long.MIN_VALUE from the clock means no plan time has been set yet; any other value is
        // returned as the interpolation time.
        long playback = CLOCK.plan();
        if (playback != Long.MIN_VALUE) {
            return playback;
        }
        var level = net.minecraft.client.Minecraft.getInstance().level;
        return level == null ? 0L : level.getGameTime();
    }

    public static PlanClock clock() {
        return CLOCK;
    }

    private static void reset() {
        if (lastLevel != null) {
            AboardRegistry.forget(lastLevel);
            lastLevel = null;
        }
        // Putting the clock back to Long.MIN_VALUE makes the next tick seed it again from the new
        // level's game time.
        CLOCK.reset(Long.MIN_VALUE);
        // Clearing sentFrame means a later disembark sends no zero-frame report for a connection
        // that is already gone.
        sentFrame = 0;
        pendingFrame = 0;
    }

    /** Report the local motion to the server, once per tick. */
    public static void beforeSendPosition(LocalPlayer player) {
        var board = AboardRegistry.aboard(player);
        // Remote boards, removed hosts and no board at all each send one zero-frame message, then
        // nothing more until the player boards again.
        if (board == null || board.remote() || board.host().isRemoved()) {
            if (sentFrame != 0) {
                ClientPlayNetworking.send(new AboardMovePayload(0, 0, 0, 0, 0, player.onGround()));
                sentFrame = 0;
            }
            return;
        }
        int frameId = ((CarFrameHost) board.host()).frameId();
        // Frame id 0 marks "not aboard" on the wire, so a host with id 0 is never reported.
        if (frameId == 0) {
            return;
        }
        // The yaw is sent relative to the car heading and wrapped to [-180, 180): a player yaw of
        // 350 on a heading of 10 sends -20.
        float yawRel = Mth.wrapDegrees((float) (player.getYRot() - board.snapshot.heading));
        boolean onGround = player.onGround();
        // The age grows even on unchanged ticks, so an idle rider still gets resent once every
        // RESEND_TICKS ticks.
        sentAge++;
        boolean changed = frameId != sentFrame
                || board.lx != sentX || board.ly != sentY || board.lz != sentZ
                || yawRel != sentYaw || onGround != sentOnGround;
        if (!changed && sentAge < RESEND_TICKS) {
            return;
        }
        ClientPlayNetworking.send(new AboardMovePayload(
                frameId, board.lx, board.ly, board.lz, yawRel, onGround));
        sentFrame = frameId;
        sentX = board.lx;
        sentY = board.ly;
        sentZ = board.lz;
        sentYaw = yawRel;
        sentOnGround = onGround;
        sentAge = 0;
    }

    /**
     * Whether the physics tick must leave {@code entity} where it stands.
     *
     * <p>Carriage-placed entities are placed by {@link #tick} and remote riders are
     * blended toward their server targets.
     */
    public static boolean keepsItsOwnPlace(net.minecraft.world.entity.Entity entity) {
        if (!entity.level().isClientSide()) {
            return false;
        }
        // The physics tick must not move frame-placed entities or remote riders, because tick and
        // placeRemote set their positions directly.
        return entity instanceof CarFramePlaced
                || (AboardRegistry.aboard(entity) != null
                        && AboardRegistry.aboard(entity).remote());
    }

    /** Place frames, carriages if loaded later, and boarded riders — all at plan time. */
    public static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            reset();
            return;
        }
        // A level change drops every registration from the old level before tracking the new one.
        if (level != lastLevel) {
            reset();
            lastLevel = level;
        }
        // While paused nothing is placed and the clock does not advance, so playback picks up
        // where it stopped.
        if (minecraft.isPaused()) {
            return;
        }

        if (CLOCK.plan() == Long.MIN_VALUE) {
            // No plan time yet: seed the clock from the level's game time.
            CLOCK.reset(level.getGameTime());
        }
        long plan = CLOCK.plan();

        // Entities that loaded before their frame host was ready get registered here, at most
        // RESCAN_TICKS ticks late.
        if (++ticks % RESCAN_TICKS == 0) {
            for (var entity : level.entitiesForRendering()) {
                if (entity instanceof CarFrameHost) {
                    AboardRegistry.loaded(entity);
                }
            }
        }

        // The loop walks backward because unloaded() can remove the current index during
        // iteration.
        for (int i = AboardRegistry.hostCount(level) - 1; i >= 0; i--) {
            var host = AboardRegistry.hostAt(level, i);
            if (host.isRemoved()) {
                AboardRegistry.unloaded(host);
                continue;
            }
            var frame = (CarFrameHost) host;
            // A host with no pose for this plan time is left where it stands.
            if (!frame.pose(plan, SCRATCH)) {
                continue;
            }
            frame.place(SCRATCH);
            CarPose placed = frame.framePose();
            // Physics sees the new pose before remote riders are moved, so they follow the frame
            // placed this tick.
            AboardPhysics.poseChanged(host, placed);
            for (int s = AboardRegistry.occupantCount(host) - 1; s >= 0; s--) {
                var rider = AboardRegistry.occupantAt(host, s);
                var board = AboardRegistry.aboard(rider);
                if (board == null || !board.remote() || board.host() != host) {
                    continue; // only remote riders of this host are placed here
                }
                placeRemote(rider, board, placed);
            }
        }

        if (pendingFrame != 0) {
            boardPending(level);
        }

        SeatAim.tick(minecraft);

        // The clock advances last, so every placement in this tick used the same plan time.
        CLOCK.advance(level.getGameTime(), runsNormally(level));
    }

    private static boolean runsNormally(net.minecraft.client.multiplayer.ClientLevel level) {
        return level.tickRateManager().runsNormally();
    }

    /** Blend a remote rider toward its car-local target, then put it on the frame. */
    static void placeRemote(net.minecraft.world.entity.Entity rider, Aboard board, CarPose pose) {
        // Each step covers 1/steps of the remaining gap, so with 3 steps the rider moves 1/3, then
        // 1/2, then all of what is left and lands exactly on the target.
        if (board.steps > 0) {
            board.lx += (board.tx - board.lx) / board.steps;
            board.ly += (board.ty - board.ly) / board.steps;
            board.lz += (board.tz - board.lz) / board.steps;
            board.steps--;
        }
        rider.setPos(pose.worldX(board.lx, board.ly, board.lz),
                pose.worldY(board.lx, board.ly, board.lz),
                pose.worldZ(board.lx, board.ly, board.lz));
        // The snapshot keeps the pose the rider was last placed with.
        board.snapshot.copyFrom(pose);
    }

    private static void correct(Minecraft minecraft, AboardCorrectPayload payload) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null) {
            return;
        }
        var host = AboardRegistry.host(level, payload.frameId());
        if (host == null) {
            return;
        }
        boardSelf(player, host, payload.x(), payload.y(), payload.z());
        // Velocity is cleared so the local physics does not carry old motion past the corrected
        // position.
        player.setDeltaMovement(0, 0, 0);
    }

    private static void occupants(Minecraft minecraft, OccupantsPayload payload) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        var host = AboardRegistry.host(level, payload.frameId());
        if (host == null) {
            return;
        }
        CarPose pose = ((CarFrameHost) host).framePose();
        long now = level.getGameTime();
        int[] ids = payload.entityIds();
        double[] locals = payload.locals();
        for (int i = 0; i < ids.length; i++) {
            net.minecraft.world.entity.Entity rider = entityById(level, ids[i]);
            // The local player, the car itself and frame-placed entities are skipped; they are
            // positioned by other paths.
            if (rider == null || rider == minecraft.player || rider == host || rider instanceof CarFramePlaced) {
                continue;
            }
            var board = AboardRegistry.aboard(rider);
            if (board != null && board.remote() && board.host() == host) {
                // Already tracked: blend toward the new target rather than snapping.
                board.tx = locals[3 * i];
                board.ty = locals[3 * i + 1];
                board.tz = locals[3 * i + 2];
                board.steps = REMOTE_STEPS;
            } else {
                board = AboardRegistry.board(rider, host, pose,
                        locals[3 * i], locals[3 * i + 1], locals[3 * i + 2], now, true);
                board.steps = 0; // appear, do not glide from a stale position
            }
        }
        // Remote riders the server dropped from this car's list disembark.
        for (int s = AboardRegistry.occupantCount(host) - 1; s >= 0; s--) {
            var rider = AboardRegistry.occupantAt(host, s);
            var board = AboardRegistry.aboard(rider);
            // Only remote boards are dropped here; the local player's own board is never ended by
            // this list.
            if (board != null && board.remote() && !payload.lists(rider.getId())) {
                AboardRegistry.unboard(rider);
            }
        }
    }

    private static net.minecraft.world.entity.@org.jspecify.annotations.Nullable Entity entityById(
            ClientLevel level, int id) {
        return level.getEntity(id);
    }

    private static void boardLater(BoardPayload payload) {
        // A newer board message replaces any pending one and restarts the wait.
        pendingFrame = payload.frameId();
        pendingX = payload.x();
        pendingY = payload.y();
        pendingZ = payload.z();
        pendingTicks = BOARD_WAIT_TICKS;
    }

    private static void boardPending(ClientLevel level) {
        LocalPlayer player = Minecraft.getInstance().player;
        var host = AboardRegistry.host(level, pendingFrame);
        // Boarding waits until the car can be posed at the plan time, so the player is not placed
        // against a car that has not arrived.
        if (player == null || host == null || !((CarFrameHost) host).pose(CLOCK.plan(), SCRATCH)) {
            // After BOARD_WAIT_TICKS failed ticks, 200 at one call per tick, the request is
            // dropped.
            if (--pendingTicks <= 0) {
                pendingFrame = 0; // it never came
            }
            return;
        }
        boardSelf(player, host, pendingX, pendingY, pendingZ);
        pendingFrame = 0;
    }

    /** Mount the local player on a carriage in the same level at the given car-local position
     *  ({@link AboardPhysics.ClientHook#boardAt}). */
    public static void boardAt(net.minecraft.world.entity.Entity vehicle, double lx, double ly, double lz) {
        LocalPlayer player = Minecraft.getInstance().player;
        // A vehicle in another level is ignored, since car-local coordinates only mean something
        // within the vehicle's level.
        if (player == null || vehicle.level() != player.level()) {
            return;
        }
        boardSelf(player, vehicle, lx, ly, lz);
    }

    /** Mount the local player and put them on the frame at the given car-local position. */
    private static void boardSelf(LocalPlayer player, net.minecraft.world.entity.Entity host,
            double lx, double ly, double lz) {
        CarPose pose = ((CarFrameHost) host).framePose();
        long now = player.level().getGameTime();
        var board = AboardRegistry.board(player, host, pose, lx, ly, lz, now, false);
        // The pin runs PIN_TICKS ticks from the game time at boarding, so it ends at now + 40.
        board.pinnedUntil = now + PIN_TICKS;
        // The player is set to the world position at once instead of waiting for the next
        // placement.
        player.setPos(pose.worldX(lx, ly, lz), pose.worldY(lx, ly, lz), pose.worldZ(lx, ly, lz));
    }

}
