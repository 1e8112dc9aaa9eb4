package com.ralvivio.v1.client.firearm;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.client.render.OukaRenderTypes;
import com.ralvivio.v1.client.wonder.ClientWonderDefs;
import com.ralvivio.v1.client.wonder.WonderMuzzle;
import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.firearm.GunMechanics;
import com.ralvivio.v1.firearm.PelletPatterns;
import com.ralvivio.v1.firearm.ballistics.RoundMotion;
import com.ralvivio.v1.firearm.ballistics.ShotEnd;
import com.ralvivio.v1.firearm.data.AmmoDefinition;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.net.GunShotPayload;
import com.ralvivio.v1.wonder.WonderRoster;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

/**
 * Client-side tracer visuals: a fixed ring of tracer paths discarded by age, a smaller ring of
 * smoke trails, and flame puffs for igniting guns.
 */
public final class GunTracers {
    public static final int CAPACITY = 64;

    /** Path points per round that leaves a smoke trail. */
    public static final int POINTS = 32;

    /** Path points per round without a smoke trail. */
    public static final int LEGACY_POINTS = 18;

    /** Motion steps between kept path samples for smoke rounds. */
    static final int SMOKE_SUBSTEPS = 4;

    /** Motion steps between kept path samples for all other rounds. */
    static final int LEGACY_SUBSTEPS = 2;

    /** How long a smoke trail lasts. */
    public static final float SMOKE_LIFE_SECONDS = 4f;

    /** Smoke ribbon width at birth and at the end of its life. */
    static final float SMOKE_WIDTH_START = 0.25f;
    static final float SMOKE_WIDTH_END = 1.10f;

    /** Smoke opacity at birth; it fades linearly from here. */
    static final float SMOKE_ALPHA_PEAK = 0.30f;

    /** Three nested smoke bands: relative widths and opacities. */
    private static final float[] SMOKE_BAND_WIDTH = {1.00f, 0.62f, 0.30f};

    private static final float[] SMOKE_BAND_ALPHA = {0.35f, 0.60f, 1.00f};

    /** Size of the smoke trail ring. */
    static final int SMOKE_CAPACITY = 8;

    /** Muzzle cloud puffs per smoke shot, and their speed range. */
    static final int PUFF_MIN = 6;

    static final int PUFF_MAX = 8;

    static final double PUFF_SPEED_MIN = 0.020;
    static final double PUFF_SPEED_MAX = 0.050;

    /** Speed of the drawn head, in blocks per second. */
    static final float SPEED = 400f;

    /** The drawn streak behind the head, in blocks. */
    static final float STREAK = 8f;

    /** Ribbon width in blocks. */
    static final float WIDTH = 0.12f;

    static final Identifier RIBBON_TEXTURE = OukaMod.id("textures/oke/white_1x1.png");

    /**
     * Plasma look: the streak in blocks, and the tube and core widths as fractions of
     * {@link #WIDTH}.
     */
    static final float PLASMA_STREAK = 2.5f;

    static final float PLASMA_WIDTH_SCALE = 1.80f;

    static final float PLASMA_CORE_SCALE = 0.60f;

    /** Nothing is drawn within this many blocks of the camera. */
    static final float NEAR = 2.0f;

    /** Flame reach in blocks, spacing between flames, and the cap per ray. */
    public static final float FLAME_REACH = 6.0f;

    public static final float FLAME_SPACING = 1.5f;

    public static final int FLAME_MAX_PER_RAY = 4;

    /** Flame speed along the ray, and random velocity jitter. */
    static final double FLAME_SPEED = 0.04;

    static final double FLAME_JITTER = 0.01;

    /** Longest simulated flight, in seconds. */
    static final double MAX_FLIGHT_SECONDS = 5.0;

    /**
     * Cached values() arrays, used to turn packet indices into constants after a range check.
     */
    private static final ShotEnd[] ENDS = ShotEnd.values();
    private static final AmmoType[] AMMO = AmmoType.values();
    private static final WonderRoster[] ROSTER = WonderRoster.values();

    /**
     * Each slot owns POINTS points. Slot i's xyz triples start at i × POINTS × 3 in PATH and its
     * distances at i × POINTS in DISTANCE. POINTS must stay at least LEGACY_POINTS.
     */
    private static final double[] PATH = new double[CAPACITY * POINTS * 3];
    private static final float[] DISTANCE = new float[CAPACITY * POINTS];
    private static final int[] POINT_COUNT = new int[CAPACITY];
    /**
     * Birth time in game ticks, compared against getGameTime.
     */
    private static final double[] BORN = new double[CAPACITY];
    private static final int[] COLOUR = new int[CAPACITY];
    private static final boolean[] PLASMA = new boolean[CAPACITY];
    private static final boolean[] LIVE = new boolean[CAPACITY];
    private static int cursor;

    private static final double[] SMOKE_PATH = new double[SMOKE_CAPACITY * POINTS * 3];

    private static final float[] SMOKE_DISTANCE = new float[SMOKE_CAPACITY * POINTS];

    private static final int[] SMOKE_POINTS = new int[SMOKE_CAPACITY];

    private static final double[] SMOKE_BORN = new double[SMOKE_CAPACITY];

    private static final double[] SMOKE_VELOCITY = new double[SMOKE_CAPACITY];

    private static final int[] SMOKE_COLOUR = new int[SMOKE_CAPACITY];

    private static final boolean[] SMOKE_LIVE = new boolean[SMOKE_CAPACITY];

    private static int smokeCursor;

    /**
     * Camera-relative centres and unit sides, laid out like SMOKE_PATH. submitSmoke rebuilds them
     * each frame and emitSmoke reads them.
     */
    private static final float[] SMOKE_CENTRE = new float[SMOKE_CAPACITY * POINTS * 3];

    private static final float[] SMOKE_SIDE = new float[SMOKE_CAPACITY * POINTS * 3];

    private static final int[] SMOKE_DRAWN = new int[SMOKE_CAPACITY];

    private static final float[] SMOKE_HALF = new float[SMOKE_CAPACITY];

    private static final float[] SMOKE_NOW_ALPHA = new float[SMOKE_CAPACITY];

    private static int smokeDrawnCount;

    /** What the last spawn integrated. */
    private static int lastPathPoints;

    private static float lastPathLength;

    /**
     * Scratch array reused by every spawn; it holds nothing between calls.
     */
    private static final double[] STATE = new double[6];

    private static final double[] FLAME_DIRECTION = new double[3];

    /** Flame puffs spawned so far. */
    private static int flamePuffs;

    private static final float[] FRAME = new float[12];

    private static final float[] VIEW = new float[12];

    private static final float[] POINT = new float[3];

    /**
     * Six floats per ribbon: tail xyz, then head xyz, camera-relative. There is at most one ribbon
     * per ring slot, so CAPACITY ribbons always fit.
     */
    private static final float[] RIBBONS = new float[CAPACITY * 6];

    private static final int[] RIBBON_COLOUR = new int[CAPACITY];

    private static final boolean[] RIBBON_PLASMA = new boolean[CAPACITY];

    private static int ribbonCount;

    private static final double[] HEAD = new double[3];
    private static final double[] TAIL = new double[3];

    /** Rays spawned by multi-core launches, and the gap between the first and last core starts. */
    private static int coreRays;

    private static float lastCoreGap;

    /** Sideways axis the core offsets are taken along. */
    private static final double[] CORE_RIGHT = new double[3];

    /** Start points of the first and last core. */
    private static final double[] CORE_FIRST = new double[3];
    private static final double[] CORE_LAST = new double[3];

    /**
     * {@code -1} until a local launch draws a tracer, then its colour — or {@code -1} again when a
     * launch draws nothing.
     */
    private static int lastLocalColour = -1;

    private static double @Nullable [] lastLocalStart;

    /** Local wonder rounds launched, the ring slot of the newest one, and its birth tick. */
    private static int wonderLaunches;

    private static int lastLocalWonderSlot = -1;
    private static long lastLocalWonderBorn;

    /** How many ticks after launch the newest local wonder round may still be re-anchored. */
    static final long ANCHOR_TICKS = 2;

    /** Per-instrument shot counters. */
    private static final int[] WONDER_SHOTS = new int[WonderRoster.values().length];

    /** The weapon set {@link #MOTIONS} was built for. */
    private static @Nullable WeaponSet motionsOf;

    /** Per-ammo flight models, built once and reused. */
    private static final RoundMotion[] MOTIONS = new RoundMotion[AmmoType.COUNT];

    /** Minimum ribbon width as a fraction of its distance from the camera. */
    static final float SCREEN_WIDTH = 0.03f;

    static final boolean TRACER_POINTS_DEBUG = false;

    /** Size of the dot drawn for a ribbon seen end-on, relative to its width. */
    static final float DOT_SCALE = 1.5f;

    /** Ribbons that survived the cull in the last pass. */
    static int submittedRibbons;

    private GunTracers() {}

    /**
     * Launch a local wonder instrument's own round from its own muzzle, and remember it so the
     * muzzle can be re-anchored later.
     */
    public static void localWonder(
            Minecraft minecraft,
            LocalPlayer player,
            WonderMuzzle muzzle,
            GunDefinition def,
            int ammoSlot,
            double dx,
            double dy,
            double dz,
            long tick) {
        var ammoId = AmmoType.byId(def.ammoAt(ammoSlot));
        var ammo = ammoId == null ? null : ClientWonderDefs.weapons().ammo(ammoId);
        launch(
                minecraft,
                player,
                muzzle,
                def,
                ammoId,
                ammo,
                ammo,
                dx,
                dy,
                dz,
                tick,
                1,
                0f);
        // A launch that drew nothing leaves lastLocalColour at -1, so it is neither counted nor
        // anchorable.
        if (lastLocalColour < 0) return;
        wonderLaunches++;
        // The round just written: launch advances the cursor, so the newest is one behind.
        lastLocalWonderSlot = (cursor + CAPACITY - 1) % CAPACITY;
        lastLocalWonderBorn = tick;
    }

    /**
     * Move the start of the newest local wonder round to the given muzzle position, if it is still
     * within {@link #ANCHOR_TICKS} of its birth.
     */
    public static void anchorWonderMuzzle(double x, double y, double z, long now) {
        int slot = lastLocalWonderSlot;
        // The birth check catches a slot that a newer round has since overwritten. The age check
        // limits re-anchoring to ANCHOR_TICKS game ticks, the same unit as BORN.
        if (slot < 0
                || BORN[slot] != lastLocalWonderBorn
                || now - BORN[slot] > ANCHOR_TICKS
                || lastLocalStart == null) return;
        int base = slot * POINTS;
        PATH[base * 3] = x;
        PATH[base * 3 + 1] = y;
        PATH[base * 3 + 2] = z;
        double dx = PATH[(base + 1) * 3] - x;
        double dy = PATH[(base + 1) * 3 + 1] - y;
        double dz = PATH[(base + 1) * 3 + 2] - z;
        DISTANCE[base + 1] = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The stored start follows the anchor, so lastLocalStart() reports the moved muzzle.
        lastLocalStart[0] = x;
        lastLocalStart[1] = y;
        lastLocalStart[2] = z;
    }

    public static int wonderLaunches() {
        return wonderLaunches;
    }

    /** Where the last local round was drawn from. */
    public static double @Nullable [] lastLocalStart() {
        // Returns a copy, so callers cannot move the stored start.
        return lastLocalStart == null ? null : lastLocalStart.clone();
    }

    /** Next shot number for the given instrument. */
    public static int nextWonderShot(WonderRoster roster) {
        // Pre-increment, so the first shot of each instrument is 1.
        return ++WONDER_SHOTS[roster.ordinal()];
    }

    public static boolean wonderTracerShown(boolean shown) {
        return shown;
    }

    /**
     * The ammo whose tracer a round is drawn with: the amp's cost ammo when the shot is amped and
     * that ammo is defined, otherwise the flying ammo.
     */
    public static AmmoDefinition tracerLook(
            WeaponSet set, GunDefinition def, AmmoDefinition flying, boolean amped) {
        // Without an amp, or when the shot is not amped, the flying ammo's look is used.
        if (!amped || def.mechanics().amp().isEmpty()) return flying;
        var cost = AmmoType.byId(def.mechanics().amp().get().costAmmo());
        var look = cost == null ? null : set.ammo(cost);
        // An undefined cost ammo falls back to the flying ammo.
        return look == null ? flying : look;
    }

    public static boolean smokeStyle(AmmoDefinition looks) {
        return looks.tracer().style() == AmmoDefinition.TracerStyle.SMOKE;
    }

    private static void launch(
            Minecraft minecraft,
            LocalPlayer player,
            WonderMuzzle source,
            GunDefinition def,
            @Nullable AmmoType type,
            @Nullable AmmoDefinition ammo,
            @Nullable AmmoDefinition looks,
            double dx,
            double dy,
            double dz,
            long tick,
            int cores,
            float gap) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        // A missing definition or a NONE style draws nothing and marks the launch with -1 for
        // localWonder.
        if (ammo == null || looks == null || looks.tracer().style() == AmmoDefinition.TracerStyle.NONE) {
            lastLocalColour = -1;
            return;
        }
        lastLocalColour = looks.tracer().color() & 0xFFFFFF;
        // Clamping hitscan to maxRange keeps the remaining flight range, maxRange - hitscan, at
        // zero or above.
        double hitscan = Math.min(def.ballistics().hitscanRange(), def.ballistics().maxRange());
        Vec3 eye = player.getEyePosition();
        // The ray is traced from the eye; the tracer is drawn from the muzzle.
        double[] barrel = source.start(minecraft, player, eye.x, eye.y, eye.z);
        lastLocalStart = barrel;
        double speed = def.ballistics().velocity() * ammo.velocityMultiplier();
        var style = looks.tracer().style();
        boolean smoke = smokeStyle(looks);
        for (int core = 0; core < cores; core++) {
            double[] from = barrel;
            Vec3 origin = eye;
            // Cores spread symmetrically about the eye. Three cores with gap 0.2 sit at -0.2, 0
            // and +0.2; two sit at -0.1 and +0.1. A core with offset 0 keeps the barrel start and
            // the eye origin unchanged.
            double wanted = (core - (cores - 1) * 0.5) * gap;
            if (wanted != 0) {
                // The offset is horizontal only; CORE_RIGHT's Y component is not used here.
                Vec3 free = eye.add(CORE_RIGHT[0] * wanted, 0, CORE_RIGHT[2] * wanted);
                // Clipping from the eye to the offset point keeps a core beside a wall from
                // starting inside it.
                BlockHitResult inWall =
                        level.clip(
                                new ClipContext(
                                        eye,
                                        free,
                                        ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.NONE,
                                        CollisionContext.empty()));
                if (inWall.getType() == HitResult.Type.MISS) {
                    origin = free;
                } else {
                    // When the wall is closer than 0.02 blocks, the scale reaches 1 and the origin
                    // falls back onto the eye. The len guard avoids dividing by zero.
                    Vec3 back = eye.subtract(inWall.getLocation());
                    double len = eye.distanceTo(inWall.getLocation());
                    // Stop just short of the wall, on the eye's side.
                    origin =
                            len < 1.0e-6
                                    ? eye
                                    : inWall.getLocation().add(back.scale(Math.min(0.02, len) / len));
                }
                // The tracer start moves sideways by the distance the origin actually moved, with
                // the core's sign. A core cut short by a wall is therefore drawn from a matching
                // shorter offset.
                from =
                        new double[] {barrel[0] + CORE_RIGHT[0] * origin.distanceTo(eye) * Math.copySign(1, wanted), barrel[1], barrel[2] + CORE_RIGHT[2] * origin.distanceTo(eye) * Math.copySign(1, wanted)
                        };
            }
            Vec3 far = origin.add(dx * hitscan, dy * hitscan, dz * hitscan);
            BlockHitResult hit =
                    level.clip(
                            new ClipContext(
                                    origin, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            boolean struck = hit.getType() != HitResult.Type.MISS;
            Vec3 reached = struck ? hit.getLocation() : far;
            // A round that reaches the end of the hitscan range unblocked keeps flying.
            boolean flies = !struck && def.ballistics().maxRange() > hitscan;
            spawn(
                    level,
                    from[0], from[1], from[2],
                    reached.x, reached.y, reached.z,
                    dx, dy, dz, flies, motion(type),
                    speed,
                    def.ballistics().maxRange() - hitscan,
                    looks.tracer().color(),
                    style == AmmoDefinition.TracerStyle.PLASMA,
                    smoke,
                    tick);
            // coreRays is a running total over all multi-core launches and is not reset per
            // launch.
            if (cores > 1) {
                coreRays++;
                double[] held =
                        core == 0 ? CORE_FIRST : core == cores - 1 ? CORE_LAST : null;
                if (held != null) {
                    held[0] = from[0];
                    held[1] = from[1];
                    held[2] = from[2];
                }
            }
        }
        if (cores > 1) {
            lastCoreGap =
                    coreRays > 1
                            ? (float)
                                    Math.sqrt(
                                            (CORE_FIRST[0] - CORE_LAST[0]) * (CORE_FIRST[0] - CORE_LAST[0])
                                                    + (CORE_FIRST[1] - CORE_LAST[1]) * (CORE_FIRST[1] - CORE_LAST[1])
                                                    + (CORE_FIRST[2] - CORE_LAST[2]) * (CORE_FIRST[2] - CORE_LAST[2]))
                            : 0f;
        }
        // Muzzle smoke comes from the barrel centre, once per launch whatever the core count.
        if (smoke) puffMuzzle(level, barrel[0], barrel[1], barrel[2], dx, dy, dz);
    }

    /** A few cloud particles at the muzzle, drifting along the shot. */
    private static void puffMuzzle(
            ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        // nextInt(3) gives 6 to 8 puffs inclusive.
        int puffs = PUFF_MIN + level.getRandom().nextInt(PUFF_MAX - PUFF_MIN + 1);
        for (int i = 0; i < puffs; i++) {
            // Each puff moves 0.02 to 0.05 along the shot, plus up to ±0.005 of random drift per
            // axis.
            double speed =
                    PUFF_SPEED_MIN + level.getRandom().nextDouble() * (PUFF_SPEED_MAX - PUFF_SPEED_MIN);
            level.addParticle(
                    net.minecraft.core.particles.ParticleTypes.CLOUD,
                    x,
                    y,
                    z,
                    dx * speed + (level.getRandom().nextDouble() - 0.5) * 0.01,
                    dy * speed + (level.getRandom().nextDouble() - 0.5) * 0.01,
                    dz * speed + (level.getRandom().nextDouble() - 0.5) * 0.01);
        }
    }

    /**
     * The local flame draw: each pellet's direction is clipped against blocks from the eye, and
     * flames are puffed from the muzzle up to that length.
     */
    static void flames(
            Minecraft minecraft,
            LocalPlayer player,
            WonderRoster gun,
            GunDefinition def,
            boolean aiming,
            float yaw,
            float pitch,
            float cone,
            int seed,
            long tick) {
        ClientLevel level = minecraft.level;
        // Only guns that ignite draw flames.
        if (level == null || GunMechanics.igniteTicks(def) <= 0) return;
        Vec3 eye = player.getEyePosition();
        // Rays are clipped from the eye but flames start at the muzzle, so each run takes the
        // eye's clipped length.
        double[] from = startPoint(minecraft, player, gun, eye.x, eye.y, eye.z);
        for (int pellet = 0; pellet < def.pellets().count(); pellet++) {
            PelletPatterns.direction(def, aiming, yaw, pitch, cone, seed, pellet, FLAME_DIRECTION);
            double dx = FLAME_DIRECTION[0];
            double dy = FLAME_DIRECTION[1];
            double dz = FLAME_DIRECTION[2];
            Vec3 far = eye.add(dx * FLAME_REACH, dy * FLAME_REACH, dz * FLAME_REACH);
            BlockHitResult hit =
                    level.clip(
                            new ClipContext(
                                    eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            // A miss uses the full 6-block FLAME_REACH.
            double length = hit.getType() == HitResult.Type.MISS ? FLAME_REACH : hit.getLocation().distanceTo(eye);
            puffFlames(level, from[0], from[1], from[2], dx, dy, dz, (float) length);
        }
    }

    /** Remote flames: one run of puffs per reported ray, no longer than the ray or the flame reach. */
    private static void flamesFromRays(GunShotPayload payload, GunDefinition def) {
        if (GunMechanics.igniteTicks(def) <= 0) return;
        var minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        // The gun index comes from the payload; out-of-range values are dropped before indexing
        // ROSTER.
        if (payload.gun() < 0 || payload.gun() >= ROSTER.length) return;
        var gun = ROSTER[payload.gun()];
        // Without a shooter entity, the flames start at the payload's origin.
        var shooter = level.getEntity(payload.shooterId());
        double[] from =
                shooter instanceof AbstractClientPlayer body
                        ? startPoint(Minecraft.getInstance(), body, gun, payload.x(), payload.y(), payload.z())
                        : new double[] {payload.x(), payload.y(), payload.z()};
        var rays = payload.rays();
        for (int r = 0; r < rays.size(); r++) {
            var ray = rays.get(r);
            // Reported lengths are capped at FLAME_REACH, so a remote ray never yields more flames
            // than a local one.
            puffFlames(level, from[0], from[1], from[2], ray.dx(), ray.dy(), ray.dz(), Math.min(ray.length(), FLAME_REACH));
        }
    }

    /** Up to {@link #FLAME_MAX_PER_RAY} flame particles spaced along a ray of the given length. */
    private static void puffFlames(
            ClientLevel level, double sx, double sy, double sz, double dx, double dy, double dz, float length) {
        int puffs = flameCount(length);
        for (int i = 0; i < puffs; i++) {
            // Puffs sit at 0, 1.5, 3 and 4.5 blocks along the ray.
            double along = i * FLAME_SPACING;
            double jitter = 0.02;
            level.addParticle(
                    ParticleTypes.FLAME,
                    sx + dx * along,
                    sy + dy * along,
                    sz + dz * along,
                    dx * FLAME_SPEED + (level.getRandom().nextDouble() - 0.5) * jitter,
                    dy * FLAME_SPEED + (level.getRandom().nextDouble() - 0.5) * jitter,
                    dz * FLAME_SPEED + (level.getRandom().nextDouble() - 0.5) * jitter);
        }
        // flamePuffs() reports this running total across all shots.
        flamePuffs += puffs;
    }

    /**
     * Flames for a clipped ray: one at the origin and one per {@link #FLAME_SPACING} span, capped
     * at {@link #FLAME_MAX_PER_RAY}.
     */
    public static int flameCount(float lengthBlocks) {
        // There is always at least one puff, even for length 0. A 0.5-block ray gives 1, 2.0 gives
        // 2, and the full 6.0 gives 5, capped to 4.
        return Math.min(FLAME_MAX_PER_RAY, 1 + (int) (lengthBlocks / FLAME_SPACING));
    }

    public static int lastCoreRays() {
        return coreRays;
    }

    public static float lastCoreGap() {
        return lastCoreGap;
    }

    public static int flamePuffs() {
        return flamePuffs;
    }

    public static int lastLocalColour() {
        return lastLocalColour;
    }

    /** Smoke trails currently alive. */
    public static int smokeLive() {
        int n = 0;
        for (int i = 0; i < SMOKE_CAPACITY; i++) if (SMOKE_LIVE[i]) n++;
        return n;
    }

    public static int lastPathPoints() {
        return lastPathPoints;
    }

    public static float lastPathLength() {
        return lastPathLength;
    }

    /** Draw another shooter's shot from its packet: flames for igniting guns, then one tracer per ray. */
    public static void remote(GunShotPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        int ammoIndex = payload.ammoIndex();
        int gunIndex = payload.gun();
        // Both indices come from the packet; anything outside the known enum ranges is ignored
        // before indexing.
        if (ammoIndex < 0 || ammoIndex >= AMMO.length || gunIndex < 0 || gunIndex >= ROSTER.length) {
            return;
        }
        AmmoType type = AMMO[ammoIndex];
        var set = ClientWonderDefs.weapons();
        AmmoDefinition ammo = set.ammo(type);
        // Flames come from the gun, tracers need the ammo as well.
        var def = RemoteGunLookup.remoteGun(gunIndex, ClientWonderDefs::gun);
        // Flames need only the gun, so they are drawn even when the ammo is undefined; the tracer
        // checks follow.
        if (def != null) flamesFromRays(payload, def);
        if (ammo == null || def == null) return;
        AmmoDefinition look = tracerLook(set, def, ammo, payload.amped());
        if (look.tracer().style() == AmmoDefinition.TracerStyle.NONE) return;
        boolean smoke = smokeStyle(look);
        double sx = payload.x();
        double sy = payload.y();
        double sz = payload.z();
        double[] start;
        var shooter = level.getEntity(payload.shooterId());
        // Without a shooter player, the tracer starts at the payload's origin.
        start =
                shooter instanceof AbstractClientPlayer body
                        ? startPoint(Minecraft.getInstance(), body, ROSTER[gunIndex], sx, sy, sz)
                        : new double[] {sx, sy, sz};
        // Speed and flight model follow the flying ammo, while colour and style follow the look,
        // which may be the amp's cost ammo.
        double speed = def.ballistics().velocity() * ammo.velocityMultiplier();
        double hitscan = Math.min(def.ballistics().hitscanRange(), def.ballistics().maxRange());
        double rangeLeft = def.ballistics().maxRange() - hitscan;
        List<GunShotPayload.Ray> rays = payload.rays();
        for (int r = 0; r < rays.size(); r++) {
            var ray = rays.get(r);
            // An end index outside ShotEnd is treated as not flying on.
            boolean flies = ray.end() >= 0 && ray.end() < ENDS.length && ENDS[ray.end()] == ShotEnd.FLIES_ON;
            var style = look.tracer().style();
            // The end point is the payload origin plus the reported ray, while the start is the
            // shooter's muzzle when the shooter is a known player. Birth is the local game time on
            // receipt.
            spawn(
                    level,
                    start[0],
                    start[1],
                    start[2],
                    sx + ray.dx() * ray.length(),
                    sy + ray.dy() * ray.length(),
                    sz + ray.dz() * ray.length(),
                    ray.dx(),
                    ray.dy(),
                    ray.dz(),
                    flies,
                    motion(type),
                    speed,
                    rangeLeft,
                    look.tracer().color(),
                    style == AmmoDefinition.TracerStyle.PLASMA,
                    smoke,
                    level.getGameTime());
        }
    }

    private static double[] startPoint(
            Minecraft minecraft, AbstractClientPlayer player, WonderRoster gun, double eyeX, double eyeY, double eyeZ) {
        return new WonderMuzzle(gun).start(minecraft, player, eyeX, eyeY, eyeZ);
    }

    /**
     * One flight model per ammo type, built once. {@code null} for an undefined ammo type; rebuilt
     * when the weapon set changes.
     */
    private static @Nullable RoundMotion motion(@Nullable AmmoType type) {
        var set = ClientWonderDefs.weapons();
        // The set is compared by reference, and any new set object rebuilds every model.
        if (set != motionsOf) {
            motionsOf = set;
            for (AmmoType ammo : AMMO) {
                var def = set.ammo(ammo);
                // Models are indexed by ordinal, so MOTIONS, AmmoType.COUNT long, must cover every
                // AmmoType.
                MOTIONS[ammo.ordinal()] = def == null ? null : RoundMotion.of(def);
            }
        }
        return type == null ? null : MOTIONS[type.ordinal()];
    }

    /**
     * Record a round's path in the next ring slot: the straight hitscan segment, then, for a round
     * that flies on, its simulated flight sampled every few motion steps until it hits a block,
     * runs out of range or time, or fills the slot.
     */
    private static void spawn(
            ClientLevel level,
            double sx,
            double sy,
            double sz,
            double ex,
            double ey,
            double ez,
            double dx,
            double dy,
            double dz,
            boolean flies,
            @Nullable RoundMotion motion,
            double speed,
            double rangeLeft,
            int rgb,
            boolean plasma,
            boolean smoke,
            double born) {
        // The ring overwrites the oldest slot whether or not it is still live, so with 64 slots a
        // tracer is lost once 63 newer rounds have spawned.
        int i = cursor;
        cursor = (cursor + 1) % CAPACITY;
        int base = i * POINTS;
        PATH[base * 3] = sx;
        PATH[base * 3 + 1] = sy;
        PATH[base * 3 + 2] = sz;
        // Point 0 is the drawn start and point 1 the end of the hitscan ray. That ray was traced
        // from the eye or the payload origin, so this first segment need not lie on the traced
        // ray.
        DISTANCE[base] = 0f;
        PATH[(base + 1) * 3] = ex;
        PATH[(base + 1) * 3 + 1] = ey;
        PATH[(base + 1) * 3 + 2] = ez;
        double first =
                Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy) + (ez - sz) * (ez - sz));
        DISTANCE[base + 1] = (float) first;
        int points = 2;
        // Without a flight model, or with no range left beyond hitscan, the path is just the
        // two-point hitscan segment.
        if (flies && motion != null && rangeLeft > 0) {
            // Position plus velocity.
            STATE[0] = ex;
            STATE[1] = ey;
            STATE[2] = ez;
            STATE[3] = dx * speed;
            STATE[4] = dy * speed;
            STATE[5] = dz * speed;
            double travelled = 0;
            double flown = 0;
            // Smoke rounds keep up to 32 points, sampled every 4 motion steps (0.05 s); other
            // rounds keep 18 points, sampled every 2 steps (0.025 s). After the two hitscan points
            // that leaves 30 samples, at most 1.5 s of flight, for smoke and 16 samples, 0.4 s,
            // for the rest. So the point cap usually ends the path before MAX_FLIGHT_SECONDS. The
            // stop value never exceeds POINTS, which keeps every write inside this slot.
            int stop = smoke ? POINTS : LEGACY_POINTS;
            int stride = smoke ? SMOKE_SUBSTEPS : LEGACY_SUBSTEPS;
            while (points < stop && travelled < rangeLeft && flown < MAX_FLIGHT_SECONDS){
                double fromX = STATE[0];
                double fromY = STATE[1];
                double fromZ = STATE[2];
                for (int step = 0; step < stride; step++) motion.step(STATE, 0);
                // 0.0125 seconds per motion step
                flown += stride * 0.0125;
                // Stop the path at the first block between samples.
                var wall =
                        level.clip(
                                new ClipContext(
                                        new Vec3(fromX, fromY, fromZ),
                                        new Vec3(STATE[0], STATE[1], STATE[2]),
                                        ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.NONE,
                                        CollisionContext.empty()));
                boolean bounce = wall.getType() != HitResult.Type.MISS;
                double ax = bounce ? wall.getLocation().x : STATE[0];
                double ay = bounce ? wall.getLocation().y : STATE[1];
                double az = bounce ? wall.getLocation().z : STATE[2];
                double seg =
                        Math.sqrt(
                                (ax - fromX) * (ax - fromX)
                                        + (ay - fromY) * (ay - fromY)
                                        + (az - fromZ) * (az - fromZ));
                // Only flight beyond the hitscan end counts against rangeLeft, which is maxRange
                // minus the hitscan length.
                travelled += seg;
                int at = (base + points) * 3;
                PATH[at] = ax;
                PATH[at + 1] = ay;
                PATH[at + 2] = az;
                // DISTANCE holds the cumulative path length at each point, so the last entry is
                // the length of the whole path.
                DISTANCE[base + points] = DISTANCE[base + points - 1] + (float) seg;
                points++;
                if (bounce) break; // a round that hit something is spent
            }
        }
        lastPathPoints = points;
        lastPathLength = DISTANCE[base + points - 1];
        // POINT_COUNT must be written before spawnSmoke, which reads it to know how many points to
        // copy.
        POINT_COUNT[i] = points;
        BORN[i] = born;
        // Always opaque: the definition's colour is RGB only.
        COLOUR[i] = 0xFF000000 | (rgb & 0xFFFFFF);
        PLASMA[i] = plasma;
        // A smoke round draws no streak; its path goes to the smoke ring instead.
        if (smoke) {
            // With LIVE false, tick and submit never draw a streak for this slot. The path lives
            // on in the smoke ring even after this slot is overwritten.
            LIVE[i] = false;
            spawnSmoke(i, speed, rgb, born);
        } else {
            LIVE[i] = true;
        }
    }

    /** Start a smoke trail by copying the path the given slot just recorded into the smoke ring. */
    private static void spawnSmoke(int slot, double speed, int rgb, double born) {
        // This overwrites the oldest of the 8 trails, even one still live.
        int s = smokeCursor;
        smokeCursor = (smokeCursor + 1) % SMOKE_CAPACITY;
        int n = POINT_COUNT[slot];
        // Only the n recorded points are copied; SMOKE_POINTS keeps the rest of the smoke slot out
        // of use.
        System.arraycopy(PATH, slot * POINTS * 3, SMOKE_PATH, s * POINTS * 3, n * 3);
        System.arraycopy(DISTANCE, slot * POINTS, SMOKE_DISTANCE, s * POINTS, n);
        SMOKE_POINTS[s] = n;
        SMOKE_BORN[s] = born;
        SMOKE_VELOCITY[s] = speed;
        // Colour is stored without alpha; emitSmoke ORs in a per-band alpha.
        SMOKE_COLOUR[s] = rgb & 0xFFFFFF;
        SMOKE_LIVE[s] = true;
    }

    /** Alpha at {@code ageSeconds}: the peak at birth, fading linearly to zero at the end of its life. */
    public static float smokeAlpha(float ageSeconds) {
        // At 1 s the alpha is 0.30 × 0.75 = 0.225; from 4 s onward it is 0.
        return SMOKE_ALPHA_PEAK * Math.max(0f, 1f - ageSeconds / SMOKE_LIFE_SECONDS);
    }

    /** Width at {@code ageSeconds}, growing linearly from start to end width over its life. */
    public static float smokeWidth(float ageSeconds) {
        // At 2 s the width is 0.25 + 0.85 × 0.5 = 0.675 blocks. The clamp keeps widths between
        // 0.25 and 1.10.
        float t = Math.clamp(ageSeconds / SMOKE_LIFE_SECONDS, 0f, 1f);
        return SMOKE_WIDTH_START + (SMOKE_WIDTH_END - SMOKE_WIDTH_START) * t;
    }

    private static float streak(int i) {
        return PLASMA[i] ? PLASMA_STREAK : STREAK;
    }

    /**
     * Once per client tick: retire smoke past its life and tracers whose streak has left the end
     * of their path, and clear everything when there is no level.
     */
    static void tick(Minecraft minecraft) {
        var level = minecraft.level;
        if (level == null) {
            for (int i = 0; i < CAPACITY; i++) LIVE[i] = false;
            for (int s = 0; s < SMOKE_CAPACITY; s++) SMOKE_LIVE[s] = false;
            return;
        }
        long game = level.getGameTime();
        for (int s = 0; s < SMOKE_CAPACITY; s++) {
            if (!SMOKE_LIVE[s]) continue;
            // Ages are game ticks divided by 20, in seconds. A birth more than one second ahead of
            // the level's clock also retires the trail.
            double age = (game - SMOKE_BORN[s]) / 20.0;
            if (age >= SMOKE_LIFE_SECONDS || age < -1.0) SMOKE_LIVE[s] = false;
        }
        for (int i = 0; i < CAPACITY; i++) {
            if (!LIVE[i]) continue;
            double age = (game - BORN[i]) / 20.0;
            float total = DISTANCE[i * POINTS + POINT_COUNT[i] - 1];
            // A tracer retires once its tail passes the path end. A 100-block path with an 8-block
            // streak lasts (100 + 8) / 400 = 0.27 s, so it retires on the sixth tick.
            if (age * SPEED - streak(i) > total || age < -1.0) LIVE[i] = false;
        }
    }

    /**
     * Collect the visible tracer ribbons, camera-relative, and submit them as custom geometry;
     * then submit the smoke.
     */
    static void submit(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        ribbonCount = 0;
        if (level == null || context.levelState().cameraRenderState == null) return;
        Vec3 camera = context.levelState().cameraRenderState.pos;
        // Partial ticks let the head move smoothly between game ticks.
        double now = level.getGameTime() + context.levelState().worldPartialTicks;
        for (int i = 0; i < CAPACITY; i++) {
            if (!LIVE[i]) continue;
            double covered = (now - BORN[i]) / 20.0 * SPEED;
            double full = DISTANCE[i * POINTS + POINT_COUNT[i] - 1];
            // The head stops at the path end while the tail keeps advancing, so the streak shrinks
            // into the impact point.
            double t = Math.min(covered, full);
            double from = Math.max(t - streak(i), 0.0);
            // The round is not yet born at this partial tick.
            if (t <= 0) continue;
            at(i, t, HEAD);
            at(i, from, TAIL);
            // A head within NEAR (2 blocks) hides the whole ribbon; a tail within it is pulled
            // toward the head instead.
            if (distanceSquared(HEAD, camera) < NEAR * NEAR) continue;
            if (distanceSquared(TAIL, camera) < NEAR * NEAR) pull(camera);
            // Values are stored camera-relative, so the floats stay small and keep their precision
            // in the vertex data.
            int at = ribbonCount * 6;
            RIBBONS[at] = (float) (TAIL[0] - camera.x);
            RIBBONS[at + 1] = (float) (TAIL[1] - camera.y);
            RIBBONS[at + 2] = (float) (TAIL[2] - camera.z);
            RIBBONS[at + 3] = (float) (HEAD[0] - camera.x);
            RIBBONS[at + 4] = (float) (HEAD[1] - camera.y);
            RIBBONS[at + 5] = (float) (HEAD[2] - camera.z);
            RIBBON_COLOUR[ribbonCount] = COLOUR[i];
            RIBBON_PLASMA[ribbonCount] = PLASMA[i];
            ribbonCount++;
        }
        submittedRibbons = ribbonCount;
        if (ribbonCount > 0) {
            int last = (ribbonCount - 1) * 6;
            debugHead = new double[] {RIBBONS[last + 3], RIBBONS[last + 4], RIBBONS[last + 5]};
            debugTail = new double[] {RIBBONS[last], RIBBONS[last + 1], RIBBONS[last + 2]};
        }
        if (ribbonCount > 0) {
            // The emit callback reads RIBBONS, RIBBON_COLOUR and ribbonCount directly, so they
            // must stay unchanged until it has run.
            context.submitNodeCollector().submitCustomGeometry(context.poseStack(), OukaRenderTypes.TRANSCEIVER_BEAM, GunTracers::emit);
        }
        submitSmoke(context, camera, now);
    }

    /**
     * Build each live smoke trail's strip up to where its round has flown by now, and submit them
     * all when any is drawable.
     */
    private static void submitSmoke(LevelRenderContext context, Vec3 camera, double now) {
        smokeDrawnCount = 0;
        for (int s = 0; s < SMOKE_CAPACITY; s++) {
            // Cleared every frame, so emitSmoke skips trails not rebuilt this frame.
            SMOKE_DRAWN[s] = 0;
            if (!SMOKE_LIVE[s]) continue;
            double age = (now - SMOKE_BORN[s]) / 20.0;
            if (age <= 0) continue;
            float alpha = smokeAlpha((float) age);
            if (alpha <= 0) continue;
            // The drawn trail reaches age times the round's speed along the path, so the smoke
            // grows behind the round.
            int count = smokeStrip(s, camera, age * SMOKE_VELOCITY[s]);
            // A strip needs at least two points to form a segment.
            if (count < 2) continue;
            smokeSides(s, count);
            SMOKE_DRAWN[s] = count;
            SMOKE_HALF[s] = smokeWidth((float) age) * 0.5f;
            SMOKE_NOW_ALPHA[s] = alpha;
            smokeDrawnCount++;
        }
        if (smokeDrawnCount == 0) return;
        context.submitNodeCollector().submitCustomGeometry(context.poseStack(), RenderTypes.lightning(), GunTracers::emitSmoke);
    }

    /**
     * Camera-relative centre points of a smoke trail up to {@code head} blocks along its path.
     * Points within {@link #NEAR} of the camera at the start are dropped, and the first kept point
     * is pulled back to that boundary. Returns the number of points written.
     */
    private static int smokeStrip(int s, Vec3 camera, double head) {
        int pbase = s * POINTS;
        int n = SMOKE_POINTS[s];
        int out = 0;
        boolean intact = false;
        double px = 0;
        double py = 0;
        double pz = 0;
        for (int k = 0; k < n; k++) {
            double dist = SMOKE_DISTANCE[pbase + k];
            double x = SMOKE_PATH[(pbase + k) * 3] - camera.x;
            double y = SMOKE_PATH[(pbase + k) * 3 + 1] - camera.y;
            double z = SMOKE_PATH[(pbase + k) * 3 + 2] - camera.z;
            boolean record = false;
            if (dist > head) {
                // Even the first point lies beyond the head, so there is nothing to draw yet.
                if (k == 0) return out;
                double from = SMOKE_DISTANCE[pbase + k - 1];
                // The cut point is interpolated to exactly head blocks along the path. f is 0 for
                // a zero-length segment, which avoids a division by zero.
                double f = dist > from ? (head - from) / (dist - from) : 0;
                x = px + (x - px) * f;
                y = py + (y - py) * f;
                z = pz + (z - pz) * f;
                record = true;
            }
            if (!intact) {
                // 4.0 is NEAR squared (2 blocks). Points inside that sphere at the start of the
                // trail are dropped.
                if (x * x + y * y + z * z < 4.0) {
                    // The cut end is still inside the near zone, so none of the strip is visible
                    // yet.
                    if (record) return out;
                    px = x;
                    py = y;
                    pz = z;
                    continue;
                }
                intact = true;
                if (k > 0) {
                    double lo = 0;
                    double hi = 1;
                    // Twelve halvings narrow the crossing to 1/4096 of the segment. The point is
                    // taken at hi, which is always on the far side, so the inserted point lies at
                    // least NEAR from the camera.
                    for (int step = 0; step < 12; step++) {
                        double mid = (lo + hi) * 0.5;
                        double mx = px + (x - px) * mid;
                        double my = py + (y - py) * mid;
                        double mz = pz + (z - pz) * mid;
                        if (mx * mx + my * my + mz * mz < 4.0) lo = mid;
                        else hi = mid;
                    }
                    int at = (pbase + out) * 3;
                    SMOKE_CENTRE[at] = (float) (px + (x - px) * hi);
                    SMOKE_CENTRE[at + 1] = (float) (py + (y - py) * hi);
                    SMOKE_CENTRE[at + 2] = (float) (pz + (z - pz) * hi);
                    out++;
                }
            }
            int at = (pbase + out) * 3;
            SMOKE_CENTRE[at] = (float) x;
            SMOKE_CENTRE[at + 1] = (float) y;
            SMOKE_CENTRE[at + 2] = (float) z;
            out++;
            px = x;
            py = y;
            pz = z;
            // The cap keeps writes inside this trail's POINTS-point region of SMOKE_CENTRE.
            if (record || out >= POINTS) return out;
        }
        return out;
    }

    /**
     * Unit side vector per point, perpendicular to the strip and the view direction; a degenerate
     * point reuses the previous side, or +Y for the first.
     */
    private static void smokeSides(int s, int count) {
        final int b = s * POINTS * 3;
        for (int k = 0; k < count; k++) {
            // The tangent spans the neighbours on either side, clamped at the ends, which smooths
            // the side direction at bends.
            int p = b + Math.max(k - 1, 0) * 3;
            int q = b + Math.min(k + 1, count - 1) * 3;
            float lx = SMOKE_CENTRE[q] - SMOKE_CENTRE[p];
            float ly = SMOKE_CENTRE[q + 1] - SMOKE_CENTRE[p + 1];
            float lz = SMOKE_CENTRE[q + 2] - SMOKE_CENTRE[p + 2];
            int a = b + k * 3;
            // Centres are camera-relative, so the negated centre points toward the camera.
            float vx = -SMOKE_CENTRE[a];
            float vy = -SMOKE_CENTRE[a + 1];
            float vz = -SMOKE_CENTRE[a + 2];
            float sx = ly * vz - lz * vy;
            float sy = lz * vx - lx * vz;
            float sz = lx * vy - ly * vx;
            float len = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            // When the tangent is zero or parallel to the view, the previous side is reused so the
            // strip does not twist.
            if (len < 1.0e-6f) {
                if (k > 0) {
                    SMOKE_SIDE[a] = SMOKE_SIDE[a - 3];
                    SMOKE_SIDE[a + 1] = SMOKE_SIDE[a - 2];
                    SMOKE_SIDE[a + 2] = SMOKE_SIDE[a - 1];
                } else {
                    SMOKE_SIDE[a] = 0f;
                    SMOKE_SIDE[a + 1] = 1f;
                    SMOKE_SIDE[a + 2] = 0f;
                }
                continue;
            }
            SMOKE_SIDE[a] = sx / len;
            SMOKE_SIDE[a + 1] = sy / len;
            SMOKE_SIDE[a + 2] = sz / len;
        }
    }

    /** Three bands per smoke trail, each segment a quad drawn with both windings. */
    static void emitSmoke(PoseStack.Pose pose, VertexConsumer consumer) {
        for (int s = 0; s < SMOKE_CAPACITY; s++) {
            int count = SMOKE_DRAWN[s];
            if (count < 2) continue;
            int b = s * POINTS * 3;
            for (int ring = 0; ring < SMOKE_BAND_WIDTH.length; ring++) {
                // Bands are emitted widest and faintest first. At birth their half-widths are
                // 0.125, 0.0775 and 0.0375 blocks, and their opacities 0.105, 0.18 and 0.30.
                float half = SMOKE_HALF[s] * SMOKE_BAND_WIDTH[ring];
                // min(1, ...) keeps the alpha byte at 255 or below before the shift.
                int argb =
                        (Math.round(255f * Math.min(1f, SMOKE_NOW_ALPHA[s] * SMOKE_BAND_ALPHA[ring])) << 24) | SMOKE_COLOUR[s];
                for (int k = 0; k < count - 1; k++) {
                    int at = b + k * 3;
                    int next = at + 3;
                    float al = SMOKE_CENTRE[at] - SMOKE_SIDE[at] * half;
                    float ar = SMOKE_CENTRE[at + 1] - SMOKE_SIDE[at + 1] * half;
                    float ax = SMOKE_CENTRE[at + 2] - SMOKE_SIDE[at + 2] * half;
                    float bl = SMOKE_CENTRE[at] + SMOKE_SIDE[at] * half;
                    float br = SMOKE_CENTRE[at + 1] + SMOKE_SIDE[at + 1] * half;
                    float bx = SMOKE_CENTRE[at + 2] + SMOKE_SIDE[at + 2] * half;
                    float cl = SMOKE_CENTRE[next] - SMOKE_SIDE[next] * half;
                    float cr = SMOKE_CENTRE[next + 1] - SMOKE_SIDE[next + 1] * half;
                    float cx = SMOKE_CENTRE[next + 2] - SMOKE_SIDE[next + 2] * half;
                    float dl = SMOKE_CENTRE[next] + SMOKE_SIDE[next] * half;
                    float dr = SMOKE_CENTRE[next + 1] + SMOKE_SIDE[next + 1] * half;
                    float dx = SMOKE_CENTRE[next + 2] + SMOKE_SIDE[next + 2] * half;
                    // Corners a, c, d, b, then the reverse order, giving both windings.
                    ribbon(pose, consumer, al, ar, ax, argb);
                    ribbon(pose, consumer, cl, cr, cx, argb);
                    ribbon(pose, consumer, dl, dr, dx, argb);
                    ribbon(pose, consumer, bl, br, bx, argb);
                    ribbon(pose, consumer, bl, br, bx, argb);
                    ribbon(pose, consumer, dl, dr, dx, argb);
                    ribbon(pose, consumer, cl, cr, cx, argb);
                    ribbon(pose, consumer, al, ar, ax, argb);
                }
            }
        }
    }

    /**
     * The point {@code distance} blocks along slot {@code i}'s path, interpolated between the two
     * recorded points that straddle it.
     */
    private static void at(int i, double distance, double[] out) {
        int base = i * POINTS;
        int last = POINT_COUNT[i] - 1;
        // A linear scan finds the first point at or past the distance. Beyond the end, the last
        // segment is used with f clamped to 1.
        for (int k = 1; k <= last; k++) {
            float to = DISTANCE[base + k];
            if (distance <= to || k == last) {
                float from = DISTANCE[base + k - 1];
                // A zero-length segment takes its start, avoiding a division by zero.
                double f = to > from ? Math.max(0, Math.min(1, (distance - from) / (to - from))) : 0;
                int a = (base + k - 1) * 3;
                int b = (base + k) * 3;
                out[0] = PATH[a] + (PATH[b] - PATH[a]) * f;
                out[1] = PATH[a + 1] + (PATH[b + 1] - PATH[a + 1]) * f;
                out[2] = PATH[a + 2] + (PATH[b + 2] - PATH[a + 2]) * f;
                return;
            }
        }
        // This is reached only for a path with fewer than two points.
        out[0] = PATH[base * 3];
        out[1] = PATH[base * 3 + 1];
        out[2] = PATH[base * 3 + 2];
    }

    /** Move a tail that is too close to the camera toward the head until it is {@link #NEAR} away. */
    private static void pull(Vec3 camera) {
        double hx = TAIL[0];
        double hy = TAIL[1];
        double hz = TAIL[2];
        // bisect along tail-to-head on "this point is far enough from the camera"
        double lo = 0;
        double hi = 1;
        // The caller has already checked that the head is at least NEAR away, so hi always ends on
        // a point at least NEAR from the camera. Twelve halvings give 1/4096 of the segment.
        for (int i = 0; i < 12; i++) {
            double mid = (lo + hi) * 0.5;
            double x = hx + (HEAD[0] - hx) * mid - camera.x;
            double y = hy + (HEAD[1] - hy) * mid - camera.y;
            double z = hz + (HEAD[2] - hz) * mid - camera.z;
            if (x * x + y * y + z * z < NEAR * NEAR) {
                lo = mid;
            } else{
                hi = mid;
            }
        }
        TAIL[0] = hx + (HEAD[0] - hx) * hi;
        TAIL[1] = hy + (HEAD[1] - hy) * hi;
        TAIL[2] = hz + (HEAD[2] - hz) * hi;
    }

    private static double distanceSquared(double[] a, Vec3 b) {
        double dx = a[0] - b.x;
        double dy = a[1] - b.y;
        double dz = a[2] - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    static void emit(PoseStack.Pose pose, VertexConsumer consumer){
        // emitCalls and emitRibbons feed debugRibbons.
        emitCalls++;
        emitRibbons = ribbonCount;
        for (int i = 0; i < ribbonCount; i++) {
            int rgb = RIBBON_COLOUR[i];
            if (RIBBON_PLASMA[i]) {
                // a wide tube in the round's colour with a thinner white core
                band(pose, consumer, i, WIDTH * PLASMA_WIDTH_SCALE, rgb);
                // This keeps the round's alpha byte and sets the RGB to white.
                band(pose, consumer, i, WIDTH * PLASMA_CORE_SCALE, (rgb & ~0xFFFFFF) | 0xFFFFFF);
            } else{
                band(pose, consumer, i, WIDTH, rgb);
            }
        }
    }

    private static void band(PoseStack.Pose pose, VertexConsumer consumer, int i, float width, int rgb){
        int at = i * 6;
        float ax = RIBBONS[at];
        float ay = RIBBONS[at + 1];
        float az = RIBBONS[at + 2];
        float bx = RIBBONS[at + 3];
        float by = RIBBONS[at + 4];
        float bz = RIBBONS[at + 5];
        float tx = bx - ax;
        float ty = by - ay;
        float tz = bz - az;
        // toward the camera, which sits at the origin
        float vx = -(ax + bx) * 0.5f;
        float vy = -(ay + by) * 0.5f;
        float vz = -(az + bz) * 0.5f;
        // side = tangent x to-camera
        float sx = ty * vz - tz * vy;
        float sy = tz * vx - tx * vz;
        float sz = tx * vy - ty * vx;
        float n = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        float distance = (float) Math.sqrt(bx * bx + by * by + bz * bz);
        // Width floor. A head 10 blocks away gets 0.3 blocks instead of 0.12, so beyond 4 blocks
        // the floor decides a plain ribbon's width. For the 0.216-block plasma tube the floor
        // takes over beyond 7.2 blocks.
        width = Math.max(width, distance * SCREEN_WIDTH);
        if (n < 1.0e-6f) {
            // seen end-on: draw a dot at the head instead
            dot(pose, consumer, bx, by, bz, tx, ty, tz, width * DOT_SCALE, rgb);
            return;
        }
        // Dividing by n makes the side vector exactly half the width long.
        float half = width * 0.5f / n;
        sx *= half;
        sy *= half;
        sz *= half;
        // The tail end fades to transparent.
        int faded = rgb & 0xFFFFFF;
        // One quad, emitted with both windings so it shows from either side.
        beam(pose, consumer, ax - sx, ay - sy, az - sz, 0f, 0f, faded);
        beam(pose, consumer, bx - sx, by - sy, bz - sz, 1f, 0f, rgb);
        beam(pose, consumer, bx + sx, by + sy, bz + sz, 1f, 1f, rgb);
        beam(pose, consumer, ax + sx, ay + sy, az + sz, 0f, 1f, faded);
        beam(pose, consumer, ax + sx, ay + sy, az + sz, 0f, 1f, faded);
        beam(pose, consumer, bx + sx, by + sy, bz + sz, 1f, 1f, rgb);
        beam(pose, consumer, bx - sx, by - sy, bz - sz, 1f, 0f, rgb);
        beam(pose, consumer, ax - sx, ay - sy, az - sz, 0f, 0f, faded);
    }

    private static void dot(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x,
            float y,
            float z,
            float ax,
            float ay,
            float az,
            float width,
            int rgb){
        // u is the tangent crossed with +Y. For a tangent along Y that product vanishes, and +X is
        // used instead.
        float ux = ay * 0.0f - az * 1.0f;
        float uy = az * 0.0f - ax * 0.0f;
        float uz = ax * 1.0f - ay * 0.0f;
        if (Math.abs(ux) + Math.abs(uy) + Math.abs(uz) < 1.0e-6f) {
            ux = 1f;
            uy = 0f;
            uz = 0f;
        }
        float ul = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul;
        uy /= ul;
        uz /= ul;
        ux *= width;
        uy *= width;
        uz *= width;
        // v is the tangent crossed with u, perpendicular to both. Together u and v span the plane
        // facing along the tangent, each scaled to width.
        float vx = ay * uz - az * uy;
        float vy = az * ux - ax * uz;
        float vz = ax * uy - ay * ux;
        float vl = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
        if (vl > 1.0e-6f) {
            vx /= vl;
            vy /= vl;
            vz /= vl;
            vx *= width;
            vy *= width;
            vz *= width;
        }
        float px = x + ux;
        float py = y + uy;
        float pz = z + uz;
        float qx = x + vx;
        float qy = y + vy;
        float qz = z + vz;
        float rx = x - ux;
        float ry = y - uy;
        float rz = z - uz;
        float sx = x - vx;
        float sy = y - vy;
        float sz = z - vz;
        // Diamond corners p, q, r, s, then the reverse order, giving both windings.
        beam(pose, consumer, px, py, pz, 1f, 0f, rgb);
        beam(pose, consumer, qx, qy, qz, 1f, 1f, rgb);
        beam(pose, consumer, rx, ry, rz, 1f, 0f, rgb);
        beam(pose, consumer, sx, sy, sz, 1f, 1f, rgb);
        beam(pose, consumer, sx, sy, sz, 1f, 1f, rgb);
        beam(pose, consumer, rx, ry, rz, 1f, 0f, rgb);
        beam(pose, consumer, qx, qy, qz, 1f, 1f, rgb);
        beam(pose, consumer, px, py, pz, 1f, 0f, rgb);
    }

    private static void beam(
            PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, float u, float v, int rgb){
        consumer.addVertex(pose, x, y, z).setUv(0.5f, 0.5f).setColor(rgb);
    }

    private static void ribbon(
            PoseStack.Pose pose, VertexConsumer consumer, float x, float y, float z, int rgb){
        consumer.addVertex(pose, x, y, z)
                .setColor(rgb)
                .setUv(0f, 0f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880) // full bright
                .setNormal(pose, 0f, 1f, 0f);
    }

    static double[] debugHead = new double[3];
    static double[] debugTail = new double[3];
    static int emitCalls;
    static int emitRibbons = -1;

    /** Ribbon counts and the camera-relative head and tail of the last submitted ribbon. */
    public static String debugRibbons(){
        return submittedRibbons + " emit=" + emitCalls + " head=" + String.format(Locale.ROOT, "%.2f,%.2f,%.2f", debugHead[0], debugHead[1], debugHead[2]) + " tail=" + String.format(Locale.ROOT, "%.2f,%.2f,%.2f", debugTail[0], debugTail[1], debugTail[2]) + " emitRibbons=" + emitRibbons;
    }

    public static int live(){
        int n = 0;
        for (int i = 0; i < CAPACITY; i++) if (LIVE[i]) n++;
        return n;
    }
}
