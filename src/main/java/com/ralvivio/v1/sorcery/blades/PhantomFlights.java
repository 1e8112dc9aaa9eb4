package com.ralvivio.v1.sorcery.blades;

import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.firearm.AntiMateriel;
import com.ralvivio.v1.firearm.ballistics.Hitscan;
import com.ralvivio.v1.firearm.ballistics.ShotEnd;
import com.ralvivio.v1.firearm.ballistics.ShotTrace;
import com.ralvivio.v1.sorcery.SorceryDamageTypes;
import com.ralvivio.v1.sorcery.blades.net.PhantomImpactPayload;
import com.ralvivio.v1.sorcery.data.BladeRainRules;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.sight.KeenStrikes;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side phantom blade flights. Each level keeps a pool of blades in the air; every tick each
 * blade is stepped by hitscan in substeps and either strikes an entity, plants a fuse on a block,
 * stops at a field, or vanishes at the end of its range or life. Outcomes are sent to the players
 * tracking the spot as {@link PhantomImpactPayload}s.
 */
public final class PhantomFlights {
    /** Blades in flight at once, per dimension. */
    public static final int CAPACITY = 256;

    /** Hitscan substeps per blade per tick. */
    public static final int SUBSTEPS = 2;

    /** Sounds of each kind one level may play per tick. */
    static final int SOUNDS_PER_TICK = 4;

    static final class LevelState {
        final FlightPool flights = new FlightPool();
        final BlastQueue blasts = new BlastQueue();
        /** Reused target for popped fuses, so the tick does not allocate. */
        final BlastQueue.Blast scratch = new BlastQueue.Blast();
        long clock;
        int plantSounds;
        int blastSounds;
    }

    /**
     * Identity keys match the level instance itself; entries live until the server stops, when
     * init's listener clears them all.
     */
    private static final Map<ServerLevel, LevelState> STATES = new IdentityHashMap<>();

    private PhantomFlights() {}

    public static void init() {
        ServerTickEvents.END_LEVEL_TICK.register(PhantomFlights::tickLevel);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
    }

    static LevelState state(ServerLevel level) {
        // Created lazily, so tickLevel ignores a level until something here has first asked for
        // its state.
        return STATES.computeIfAbsent(level, l -> new LevelState());
    }

    /** Launches a blade from ({@code x,y,z}) along ({@code dx,dy,dz}). Returns false if the pool
     *  refuses it. */
    public static boolean launch(ServerLevel level, ServerPlayer owner, int id, int bladeClass, double x, double y,
            double z, double dx, double dy, double dz) {
        LevelState s = state(level);
        return s.flights.add(id, owner, bladeClass, x, y, z, dx, dy, dz, SorceryData.current().rain().bladeRange());
    }

    /** Blades in flight in {@code level}. */
    public static int flying(ServerLevel level) {
        return state(level).flights.count;
    }

    /** Blades in flight for this owner. */
    public static int flyingBy(ServerLevel level, ServerPlayer owner) {
        return state(level).flights.countOwned(owner);
    }

    public static int nextId(ServerLevel level) {
        LevelState s = state(level);
        // Post-increment: the caller gets the current value and the next call gets one more.
        return s.flights.nextId++;
    }

    public static long clock(ServerLevel level) {
        return state(level).clock;
    }

    /** Writes the position of blade {@code id} into {@code out}; false if it is not in flight. */
    public static boolean position(ServerLevel level, int id, double[] out) {
        FlightPool f = state(level).flights;
        for (int i = 0; i < f.count; i++) {
            if (f.id[i] == id) {
                out[0] = f.motion[i * 6];
                out[1] = f.motion[i * 6 + 1];
                out[2] = f.motion[i * 6 + 2];
                return true;
            }
        }
        return false;
    }

    public static void tickLevel(ServerLevel level) {
        // While ticking is frozen the clock stands still, so fuses and flights pause with it.
        if (!level.tickRateManager().runsNormally()) {
            return;
        }
        LevelState s = STATES.get(level);
        if (s == null) {
            return;
        }
        // Sound budgets reset here, before fuses fire, so blasts and plants each get four sounds a
        // tick.
        s.clock += 1L;
        s.plantSounds = 0;
        s.blastSounds = 0;
        BladeRainRules rules = SorceryData.current().rain();
        PendingBlasts.fire(level, s.clock, rules.blastsPerTick());
        FlightPool f = s.flights;
        // Backwards, so a blade removed during its step does not skip another.
        for (int i = f.count - 1; i >= 0; i--) {
            advance(level, s, rules, i);
        }
    }

    private static void advance(ServerLevel level, LevelState s, BladeRainRules rules, int i) {
        FlightPool f = s.flights;
        ServerPlayer owner = f.owner[i];
        if (owner == null || owner.isRemoved() || owner.level() != level) {
            vanish(level, f, i, f.motion[i * 6], f.motion[i * 6 + 1], f.motion[i * 6 + 2]);
            return;
        }
        // Half the per-tick speed per substep, matching SUBSTEPS of 2 so a full tick covers
        // bladeSpeed.
        double len = rules.bladeSpeed() / 2.0F;
        // motion holds position (0..2) and direction (3..5) per blade
        int m = i * 6;
        double px = f.motion[m];
        double py = f.motion[m + 1];
        double pz = f.motion[m + 2];
        double ux = f.motion[m + 3];
        double uy = f.motion[m + 4];
        double uz = f.motion[m + 5];
        for (int sub = 0; sub < SUBSTEPS; sub++) {
            double step = Math.min(len, f.rangeLeft[i]);
            // Written as a negated comparison so NaN range also counts as spent and the blade
            // vanishes.
            if (!(step > 0.0)) {
                vanish(level, f, i, px, py, pz);
                return;
            }
            Vec3 from = new Vec3(px, py, pz);
            Vec3 dir = new Vec3(ux, uy, uz);
            ShotTrace t = Hitscan.trace(level, owner, from, dir, step, 0.0F, 0, false);
            if (!t.hits().isEmpty()) {
                // Only the first hit counts; the blade is removed in strike and goes no further.
                ShotTrace.Hit hit = t.hits().get(0);
                strike(level, s, rules, i, owner, hit.entity(), hit.point(), hit.head());
                return;
            }
            ShotEnd stop = t.stop();
            if (stop == ShotEnd.BLOCK) {
                plant(level, s, rules, i, t);
                return;
            }
            if (stop == ShotEnd.FIELD) {
                Vec3 at = t.end();
                sendImpact(level, f.id[i], PhantomImpactPayload.FIELD, f.bladeClass[i], at.x, at.y, at.z, 0.0, 0.0, 0.0, 0);
                f.remove(i);
                return;
            }
            Vec3 end = t.end();
            // Any stop but RANGE ends the flight where the trace ended.
            if (stop != ShotEnd.RANGE) {
                vanish(level, f, i, end.x, end.y, end.z);
                return;
            }
            f.rangeLeft[i] -= step;
            px = end.x;
            py = end.y;
            pz = end.z;
            // The small tolerance keeps rounding leftovers from buying another near-zero substep.
            if (f.rangeLeft[i] <= 1e-09) {
                vanish(level, f, i, px, py, pz);
                return;
            }
        }
        // Position is written back only on a blade that survives the whole tick; every removal
        // path has returned earlier.
        f.motion[m] = px;
        f.motion[m + 1] = py;
        f.motion[m + 2] = pz;
        f.ticks[i]++;
        // Falling below the level's minimum height ends a blade even with range and life left.
        if (f.ticks[i] >= rules.flightTicks() || py < level.getMinY()) {
            vanish(level, f, i, px, py, pz);
        }
    }

    private static void vanish(ServerLevel level, FlightPool f, int i, double x, double y, double z) {
        int bladeId = f.id[i];
        int cls = f.bladeClass[i];
        // Id and class are read before removal, since remove may reuse slot i for another blade.
        f.remove(i);
        sendImpact(level, bladeId, PhantomImpactPayload.VANISH, cls, x, y, z, 0.0, 0.0, 0.0, 0);
    }

    private static void strike(ServerLevel level, LevelState s, BladeRainRules rules, int i, ServerPlayer owner,
            LivingEntity target, Vec3 point, boolean head) {
        FlightPool f = s.flights;
        int bladeId = f.id[i];
        int cls = f.bladeClass[i];
        f.remove(i);
        // Players are never spared as allies; AntiMateriel spares anyone, player or not.
        boolean spared = AntiMateriel.spares(target) || !(target instanceof Player) && Targets.isAlly(owner, target);
        if (!spared) {
            float base = rules.bladeDamage();
            float multiplier = KeenStrikes.multiplier(level, owner, target, point, head, 1.0F, base);
            target.hurtServer(level, SorceryDamageTypes.blade(level, owner), base * multiplier);
        }
        sendImpact(level, bladeId, PhantomImpactPayload.HIT, cls, point.x, point.y, point.z, 0.0, 0.0, 0.0, 0);
        // A strike plays the plant sound too, sharing the same per-tick budget.
        playPlant(level, s, point);
    }

    private static void plant(ServerLevel level, LevelState s, BladeRainRules rules, int i, ShotTrace t) {
        FlightPool f = s.flights;
        int bladeId = f.id[i];
        int cls = f.bladeClass[i];
        ServerPlayer owner = f.owner[i];
        f.remove(i);
        Vec3 normal = t.stopNormal();
        // A missing face normal leaves the fuse at the hit point with a zero normal sent.
        double nx = normal == null ? 0.0 : normal.x;
        double ny = normal == null ? 0.0 : normal.y;
        double nz = normal == null ? 0.0 : normal.z;
        Vec3 end = t.end();
        // The fuse sits just off the struck face.
        double ax = end.x + nx * 0.05;
        double ay = end.y + ny * 0.05;
        double az = end.z + nz * 0.05;
        // Per-blade jitter from a hash of the id, in [-jitter, jitter].
        long due = s.clock + rules.blastDelay() + (bladeId * -1640531527 >>> 16) % (2 * rules.blastJitter() + 1)
                - rules.blastJitter();
        // A delay shorter than the jitter could land due in the past; the fuse is then pushed to
        // the next tick.
        if (due <= s.clock) {
            due = s.clock + 1L;
        }
        int fuse = (int) (due - s.clock);
        if (!PendingBlasts.add(level, due, bladeId, cls, ax, ay, az, owner)) {
            // A refused fuse is reported as vanished at the planting spot and plays no sound.
            sendImpact(level, bladeId, PhantomImpactPayload.VANISH, cls, ax, ay, az, 0.0, 0.0, 0.0, 0);
            return;
        }
        sendImpact(level, bladeId, PhantomImpactPayload.PLANT, cls, ax, ay, az, nx, ny, nz, fuse);
        playPlant(level, s, new Vec3(ax, ay, az));
    }

    private static void playPlant(ServerLevel level, LevelState s, Vec3 at) {
        if (s.plantSounds < SOUNDS_PER_TICK) {
            s.plantSounds++;
            level.playSound(null, BlockPos.containing(at.x, at.y, at.z), OukaSounds.SORCERY_BLADE_PLANT,
                    SoundSource.PLAYERS, 0.6F, 1.0F);
        }
    }

    /** Sends one impact to every player tracking its position. Kinds: 0 strike, 1 planted,
     *  2 vanished, 3 field, 4 blast. */
    static void sendImpact(ServerLevel level, int bladeId, byte kind, int cls, double x, double y, double z, double nx,
            double ny, double nz, int fuse) {
        PhantomImpactPayload.Impact impact = new PhantomImpactPayload.Impact(bladeId, kind, (byte) cls, x, y, z,
                normal(nx), normal(ny), normal(nz), fuse);
        PhantomImpactPayload payload = new PhantomImpactPayload(List.of(impact));
        // Only players tracking the chunk at that block get the impact; with nobody nearby nothing
        // is sent.
        for (ServerPlayer watcher : PlayerLookup.tracking(level, BlockPos.containing(x, y, z))) {
            ServerPlayNetworking.send(watcher, payload);
        }
    }

    /** Packs a unit-vector component into a byte in [-127, 127]. */
    private static byte normal(double component) {
        // 127 keeps the range symmetric; e.g. −1.0 packs to −127, and out-of-range input is
        // clamped before the byte cast.
        return (byte) Math.max(-127L, Math.min(127L, Math.round(component * 127.0)));
    }
}
