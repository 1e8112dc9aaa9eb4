package com.ralvivio.v1.sorcery.blades;

import com.google.common.collect.MapMaker;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.firearm.ballistics.Hitscan;
import com.ralvivio.v1.sorcery.blades.net.PhantomBladesPayload;
import com.ralvivio.v1.sorcery.blades.net.PhantomRainPayload;
import com.ralvivio.v1.sorcery.data.BladeRainRules;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.vein.SorceryHands;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.vein.SpendKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * The server side of the blade rain. A key-down starts a leased session that
 * fires volleys of phantom blades every tick; a key-up, an expired lease, a
 * level change, losing focus or the hold ceiling ends it. Each blade is
 * capped per caster and per level and must be paid for before it launches.
 */
public final class BladeRain {
    /** Most blades one caster launches in a single tick. */
    static final int MAX_PER_TICK = 4;

    /** Largest angle between the client aim and the server view for which the client aim is used. */
    static final double AIM_TOLERANCE_DEGREES = 25.0;

    /** Per-caster rain state. */
    private static final class Rainfall {
        /** Whether a session is running. */
        boolean active;

        /** The lease boundary; the rain ends once the clock passes it. */
        long until;

        /** The tick the session started, checked against the hold ceiling. */
        long startedAt;

        /** No new session may start before this tick; set after a hold-ceiling end. */
        long refractoryUntil;

        /** Fractional blades carried between ticks. */
        double gather;

        /** Gate cursor; it is not reset between sessions. */
        int serial;

        /** The session's base seed, derived from the player id and the start tick. */
        int seed;

        /** Malformed frames this caster has produced. */
        int malformed;

        /** The latest client-reported aim. */
        float yaw, pitch;

        /** The level the current or last session started in. */
        ServerLevel level;

        /**
         * Scratch buffers reused on every blade, so a volley allocates no arrays for slots and
         * directions.
         */
        final double[] slot = new double[3];
        final double[] dir = new double[3];
    }

    /** One weak entry per connection, so a reconnection gets a fresh state. */
    private static final Map<ServerGamePacketListenerImpl, Rainfall> RAINS =
            new MapMaker().weakKeys().makeMap();

    private BladeRain() {
    }

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(BladeRain::tickLevel);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> RAINS.clear());
    }

    /**
     * Handles a rain frame. Malformed frames are counted and dropped. Kind 0
     * starts a session unless one is running or the refractory period holds,
     * kind 1 renews the lease of a running session, and kind 2 ends it.
     */
    public static void receive(ServerPlayer self, PhantomRainPayload p) {
        // Frames the service rejects never reach the malformed counter.
        if (!SorceryService.accept(self, p.clientTick())) {
            return;
        }
        byte kind = p.kind();
        float yaw = p.yaw();
        float pitch = p.pitch();
        // Kinds outside 0..2, non-finite angles and pitch beyond ±90 count as malformed and are
        // not acted on.
        if (kind < 0 || kind > 2
                || !Float.isFinite(yaw) || !Float.isFinite(pitch) || Math.abs(pitch) > 90.0F) {
            rainOf(self).malformed++;
            SorceryService.countMalformed(self);
            return;
        }
        // Without focus or at tier 0 the frame is ignored, though the aim already stored stays
        // unchanged.
        if (!SorceryHands.focus(self) || SorceryService.tier(self) < 1) {
            return;
        }
        ServerLevel level = self.level();
        long now = PhantomFlights.clock(level);
        BladeRainRules r = SorceryData.current().rain();
        Rainfall s = rainOf(self);
        s.yaw = yaw;
        s.pitch = pitch;
        if (kind == 0) {
            if (!s.active && now >= s.refractoryUntil) {
                s.active = true;
                s.level = level;
                s.startedAt = now;
                s.gather = 0.0;
                // With id 5 at tick 1000 the seed is 1155; the product may overflow, which only
                // changes the seed.
                s.seed = self.getId() * 31 + (int) now;
                s.until = now + r.leaseTicks();
            } else if (!s.active) {
                // Tells the caster it is still resting when a start lands in the refractory
                // period.
                self.sendOverlayMessage(Component.translatable("ouka.sorcery.rain.rest"));
            }
        } else if (kind == 1) {
            if (s.active) {
                s.until = now + r.leaseTicks();
            }
        } else if (s.active) {
            // A key-up never arms the refractory period.
            end(level, self, s, now, false);
        }
    }

    /** True iff a rain session is running. */
    public static boolean raining(ServerPlayer self) {
        // Reads without creating an entry, so queries leave the map untouched.
        Rainfall s = self.connection == null ? null : RAINS.get(self.connection);
        return s != null && s.active;
    }

    /** Malformed frames this caster has produced on the current connection. */
    public static int malformed(ServerPlayer self) {
        Rainfall s = self.connection == null ? null : RAINS.get(self.connection);
        return s == null ? 0 : s.malformed;
    }

    private static Rainfall rainOf(ServerPlayer self) {
        ServerGamePacketListenerImpl connection = self.connection;
        Rainfall s = RAINS.get(connection);
        if (s == null) {
            s = new Rainfall();
            RAINS.put(connection, s);
        }
        return s;
    }

    public static void tickLevel(ServerLevel level) {
        // Frozen or stepped tick rates fire nothing and do not age the lease.
        if (!level.tickRateManager().runsNormally()) {
            return;
        }
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        long now = PhantomFlights.clock(level);
        BladeRainRules r = SorceryData.current().rain();
        for (int pi = 0; pi < players.size(); pi++) {
            ServerPlayer self = players.get(pi);
            Rainfall s = RAINS.get(self.connection);
            if (s == null || !s.active) {
                continue;
            }
            // Lease expiry comes first; it ends without a refractory period.
            if (now > s.until) {
                end(level, self, s, now, false);
            } else if (s.level != level || !self.isAlive() || self.isSpectator()
                    || !SorceryService.opened(self) || !SorceryHands.focus(self)) {
                end(level, self, s, now, false);
            } else if (now - s.startedAt > r.holdMaxTicks()) {
                end(level, self, s, now, true);
            } else {
                BladeRainRules.Tier t = r.tier(SorceryService.tier(self));
                // The game runs 20 ticks per second; at 30 blades per second gather grows by 1.5 a
                // tick, firing 1, then 2, alternately.
                s.gather += t.bladesPerSecond() / 20.0;
                // Capped at four per tick; any excess stays in gather and is fired on later ticks.
                int n = Math.min(MAX_PER_TICK, (int) s.gather);
                if (n > 0) {
                    s.gather -= n;
                    volley(level, self, s, r, t, n, now);
                }
            }
        }
    }

    /**
     * Ends the session and plays the cease sound. {@code ceiling} marks an end
     * by the hold ceiling, the only one that arms the refractory period.
     */
    private static void end(ServerLevel level, ServerPlayer self, Rainfall s, long now, boolean ceiling) {
        s.active = false;
        if (ceiling) {
            s.refractoryUntil = now + SorceryData.current().rain().refractoryTicks();
        }
        level.playSound(null, self.blockPosition(), OukaSounds.SORCERY_BLADE_CEASE,
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Fires up to {@code n} blades: per blade, check the caps, pay the cost,
     * pick the gate slot and direction, launch the flight and record it for
     * the client payload. A failed payment ends the rain.
     */
    private static void volley(ServerLevel level, ServerPlayer self, Rainfall s, BladeRainRules r,
                               BladeRainRules.Tier t, int n, long now) {
        Vec3 eye = self.getEyePosition();
        Vec3 view = aimOf(self, s);
        Vec3 aim = aimPoint(level, eye, view, r.bladeRange());
        List<PhantomBladesPayload.Blade> blades = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Planted blades awaiting detonation count toward the caster's cap just as flying ones
            // do.
            if (PhantomFlights.flyingBy(level, self) + PendingBlasts.plantedBy(level, self)
                    >= r.perCaster() || PhantomFlights.flying(level) >= r.perLevel()) {
                break;
            }
            // No payment, no flight.
            if (!SorceryService.trySpend(self, r.bladeCost(), SpendKind.CAST)) {
                end(level, self, s, now, false);
                break;
            }
            int m = s.serial;
            // The serial keeps counting across sessions, so a new session continues from the next
            // gate, not gate 0.
            int g = m % t.gates();
            s.serial++;
            BladeGates.slot(g, t.gates(), self.getYRot(), s.slot);
            Vec3 target = new Vec3(eye.x + s.slot[0], eye.y + s.slot[1], eye.z + s.slot[2]);
            // A slot buried inside a wall launches from the clipped point instead.
            Vec3 from = Hitscan.clipOrigin(level, eye, target);
            double ax = aim.x - from.x;
            double ay = aim.y - from.y;
            double az = aim.z - from.z;
            double alen = Math.sqrt(ax * ax + ay * ay + az * az);
            // When the slot nearly coincides with the aim point, the normalised direction is
            // undefined, so the view vector is used.
            if (alen > 1.0E-6) {
                s.dir[0] = ax / alen;
                s.dir[1] = ay / alen;
                s.dir[2] = az / alen;
            } else {
                s.dir[0] = view.x;
                s.dir[1] = view.y;
                s.dir[2] = view.z;
            }
            // The shot index m, not i, salts the spread, so each blade in a session gets its own
            // deterministic offset.
            BladeSpread.apply(s.seed, m, r.spreadDegrees(), s.dir);
            int cls = BladeClass.of(s.seed + m).ordinal();
            int id = PhantomFlights.nextId(level);
            PhantomFlights.launch(level, self, id, cls, from.x, from.y, from.z,
                    s.dir[0], s.dir[1], s.dir[2]);
            // Gate and class are narrowed to bytes for the payload; the class fits because it is
            // below 8.
            blades.add(new PhantomBladesPayload.Blade(id, (byte) g, (byte) cls,
                    from.x, from.y, from.z, (float) s.dir[0], (float) s.dir[1],
                    (float) s.dir[2], r.bladeSpeed()));
        }
        if (!blades.isEmpty()) {
            sendVolley(self, t.gates(), blades);
        }
    }

    /** Sends the volley to the caster and to every other player tracking it. */
    private static void sendVolley(ServerPlayer self, int gates, List<PhantomBladesPayload.Blade> blades) {
        PhantomBladesPayload p = new PhantomBladesPayload(self.getId(), gates, blades);
        ServerPlayNetworking.send(self, p);
        for (ServerPlayer far : PlayerLookup.tracking(self)) {
            // Guards against the tracking list including the caster, which was already sent the
            // payload.
            if (far != self) {
                ServerPlayNetworking.send(far, p);
            }
        }
    }

    /**
     * The aim direction: the client-reported aim if it lies within
     * {@link #AIM_TOLERANCE_DEGREES} of the server's view vector, the server's
     * view vector otherwise.
     */
    private static Vec3 aimOf(ServerPlayer self, Rainfall s) {
        Vec3 view = self.getViewVector(1.0F);
        double ry = Math.toRadians(s.yaw);
        double rp = Math.toRadians(s.pitch);
        // Same yaw and pitch convention as the game's view vector, so the dot product below is a
        // cosine of the angle between them.
        double x = -Math.sin(ry) * Math.cos(rp);
        double y = -Math.sin(rp);
        double z = Math.cos(ry) * Math.cos(rp);
        double cos = x * view.x + y * view.y + z * view.z;
        return cos >= Math.cos(Math.toRadians(AIM_TOLERANCE_DEGREES))
                ? new Vec3(x, y, z) : view;
    }

    /**
     * The point blades converge on: the first block hit along the view within
     * the blade range, or the far end in open air.
     */
    private static Vec3 aimPoint(ServerLevel level, Vec3 eye, Vec3 view, double range) {
        Vec3 far = eye.add(view.scale(range));
        BlockHitResult hit = level.clip(new ClipContext(
                eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                CollisionContext.empty()));
        // Colliders only; fluids never stop the aim point.
        return hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
    }
}
