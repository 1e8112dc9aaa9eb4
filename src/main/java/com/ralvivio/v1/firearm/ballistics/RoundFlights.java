package com.ralvivio.v1.firearm.ballistics;

import com.ralvivio.v1.firearm.AmmoType;
import com.ralvivio.v1.firearm.ArsenalSounds;
import com.ralvivio.v1.firearm.data.AmmoDefinition;
import com.ralvivio.v1.firearm.data.GunDefinition;
import com.ralvivio.v1.firearm.data.WeaponSet;
import com.ralvivio.v1.firearm.server.GunService;
import com.ralvivio.v1.sorcery.sight.KeenStrikes;
import com.ralvivio.v1.wonder.WonderRoster;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Flying rounds kept in a flat per-level pool and stepped together once per level tick.
 *
 * <h2>Layout</h2>
 * <p>Everything a round carries sits in {@link Pool}'s parallel arrays, indexed by the
 * round. Motion is six doubles ({@code pos, vel}) per round in one array and advances
 * through {@link RoundMotion#SUBSTEPS} in-place substeps each tick; shooter, gun, ammo,
 * motion and crack sound are stored as references resolved once at {@link #launch}.
 *
 * <p>The whole subsystem is one level tick, registered once in {@link #init}.
 */
public final class RoundFlights {
  /**
   * Hard cap per level; launch refuses new rounds once a level's pool holds this many.
   */
  public static final int MAX_ROUNDS_PER_LEVEL = 256;
  /**
   * A round still flying after this many level ticks is dropped, so at most 100 ticks of flight.
   */
  public static final int MAX_FLIGHT_TICKS = 100;
  /**
   * Per-round cap on remembered crack listeners; ids past the eighth are not carried into the
   * pool.
   */
  public static final int HEARD_SLOTS = 8;

  /**
   * Per-round cap on remembered struck entity ids; remember stops appending once 17 are held.
   */
  public static final int STRUCK_SLOTS = 17;

  /**
   * Shared empty id list for launches that carry no heard or struck ids; never written to, as its
   * length is zero.
   */
  private static final int[] NO_ONE = new int[0];

  private static final class Pool {
    /** Six doubles per round: position then velocity. */
    final double[] motion = new double[6 * MAX_ROUNDS_PER_LEVEL];

    // One cell per round, every array sized MAX_ROUNDS_PER_LEVEL — one count keeps them aligned.
    final double[] rangeLeft = new double[MAX_ROUNDS_PER_LEVEL];
    final double[] traveled = new double[MAX_ROUNDS_PER_LEVEL];
    final float[] budget = new float[MAX_ROUNDS_PER_LEVEL];
    final float[] damageScale = new float[MAX_ROUNDS_PER_LEVEL];
    final int[] shot = new int[MAX_ROUNDS_PER_LEVEL];
    final int[] ticks = new int[MAX_ROUNDS_PER_LEVEL];
    final int[] pierceLeft = new int[MAX_ROUNDS_PER_LEVEL];

    // Set once a round has ricocheted; further ricochets are then not allowed.
    final boolean[] ricocheted = new boolean[MAX_ROUNDS_PER_LEVEL];
    /**
     * Round r owns cells r*HEARD_SLOTS up to r*HEARD_SLOTS+heardCount[r]; the rest of its block is
     * stale.
     */
    final int[] heard = new int[MAX_ROUNDS_PER_LEVEL * HEARD_SLOTS];
    final int[] heardCount = new int[MAX_ROUNDS_PER_LEVEL];
    /**
     * Round r owns cells r*STRUCK_SLOTS up to r*STRUCK_SLOTS+struckCount[r]; the rest of its block
     * is stale.
     */
    final int[] struck = new int[MAX_ROUNDS_PER_LEVEL * STRUCK_SLOTS];
    final int[] struckCount = new int[MAX_ROUNDS_PER_LEVEL];
    final ServerPlayer[] shooter = new ServerPlayer[MAX_ROUNDS_PER_LEVEL];
    final GunDefinition[] gun = new GunDefinition[MAX_ROUNDS_PER_LEVEL];
    final AmmoDefinition[] ammo = new AmmoDefinition[MAX_ROUNDS_PER_LEVEL];
    final RoundMotion[] motionOf = new RoundMotion[MAX_ROUNDS_PER_LEVEL];
    final @Nullable Holder<SoundEvent>[] crack = new Holder[MAX_ROUNDS_PER_LEVEL];
    int count;

    /** Swap-removes round {@code r}, then clears the vacated tail cell's references. */
    void remove(int r) {
      // Order is not kept: the tail round takes slot r, so callers must re-process r rather than
      // advance past it.
      int last = count - 1;
      if (r != last) {
        System.arraycopy(motion, last * 6, motion, r * 6, 6);
        rangeLeft[r] = rangeLeft[last];
        traveled[r] = traveled[last];
        budget[r] = budget[last];
        damageScale[r] = damageScale[last];
        shot[r] = shot[last];
        ticks[r] = ticks[last];
        pierceLeft[r] = pierceLeft[last];
        ricocheted[r] = ricocheted[last];
        System.arraycopy(heard, last * HEARD_SLOTS, heard, r * HEARD_SLOTS, HEARD_SLOTS);
        heardCount[r] = heardCount[last];
        System.arraycopy(struck, last * STRUCK_SLOTS, struck, r * STRUCK_SLOTS, STRUCK_SLOTS);
        struckCount[r] = struckCount[last];
        shooter[r] = shooter[last];
        gun[r] = gun[last];
        ammo[r] = ammo[last];
        motionOf[r] = motionOf[last];
        crack[r] = crack[last];
      }
      // Only reference cells are nulled so the pool does not keep players or definitions
      // reachable; primitive tail cells are simply overwritten by the next launch.
      shooter[last] = null;
      gun[last] = null;
      ammo[last] = null;
      motionOf[last] = null;
      crack[last] = null;
      count = last;
    }
  }

  /**
   * Keyed by identity, one pool per level instance; entries are only dropped when the server
   * stops.
   */
  private static final Map<ServerLevel, Pool> POOLS = new IdentityHashMap<>();

  // RoundMotion per ammo type, built on first use; discarded whenever the WeaponSet is
  // replaced so a reload rebuilds motion.
  private static WeaponSet motionsFor = WeaponSet.EMPTY;
  /**
   * Indexed by AmmoType ordinal.
   */
  private static final RoundMotion[] MOTIONS = new RoundMotion[AmmoType.COUNT];

  private RoundFlights() {}

  public static void init() {
    ServerTickEvents.END_LEVEL_TICK.register(RoundFlights::tick);

    // So no pending round survives into the next world, and the pool never pins the last one.
    ServerLifecycleEvents.SERVER_STOPPED.register(server -> POOLS.clear());
  }

  /** Queues one round with the gun's current definition and its full pierce. */
  public static boolean launch(
      ServerLevel level,
      ServerPlayer shooter,
      WonderRoster gun,
      AmmoType ammo,
      int shot,
      Vec3 from,
      Vec3 direction,
      double speed,
      double rangeLeft,
      float budget,
      float damageScale) {
    // A missing definition gives zero pierce here, but the full launch below then rejects the
    // round anyway.
    GunDefinition def = WonderDefinitions.gun(gun.id());
    return launch(
        level,
        shooter,
        gun,
        ammo,
        shot,
        from,
        direction,
        speed,
        rangeLeft,
        budget,
        damageScale,
        def == null ? 0 : def.ballistics().pierce(),
        NO_ONE,
        0);
  }

  /** Queues a round with the given pierce and already-heard ids, and no struck targets. */
  public static boolean launch(
      ServerLevel level,
      ServerPlayer shooter,
      WonderRoster gun,
      AmmoType ammo,
      int shot,
      Vec3 from,
      Vec3 direction,
      double speed,
      double rangeLeft,
      float budget,
      float damageScale,
      int pierceLeft,
      int[] heard,
      int heardCount) {
    return launch(
        level,
        shooter,
        gun,
        ammo,
        shot,
        from,
        direction,
        speed,
        rangeLeft,
        budget,
        damageScale,
        pierceLeft,
        heard,
        heardCount,
        NO_ONE,
        0);
  }

  /** Continuation that also inherits already-dealt targets for one-hit-per-volley pierce. */
  public static boolean launch(
      ServerLevel level,
      ServerPlayer shooter,
      WonderRoster gun,
      AmmoType ammo,
      int shot,
      Vec3 from,
      Vec3 direction,
      double speed,
      double rangeLeft,
      float budget,
      float damageScale,
      int pierceLeft,
      int[] heard,
      int heardCount,
      int[] struck,
      int struckCount) {
    return launch(
        level,
        shooter,
        gun,
        ammo,
        shot,
        from,
        direction,
        speed,
        rangeLeft,
        budget,
        damageScale,
        pierceLeft,
        heard,
        heardCount,
        struck,
        struckCount,
        WonderDefinitions.gun(gun.id()),
        false);
  }

  /**
   * Queues a round using the given fitted definition; {@code quietCrack} launches it without
   * a crack sound. Returns {@code false} when the definition or ammo is missing, the
   * direction, speed or range is not positive, or the level's pool is full.
   */
  public static boolean launch(
      ServerLevel level,
      ServerPlayer shooter,
      WonderRoster gun,
      AmmoType ammo,
      int shot,
      Vec3 from,
      Vec3 direction,
      double speed,
      double rangeLeft,
      float budget,
      float damageScale,
      int pierceLeft,
      int[] heard,
      int heardCount,
      int[] struck,
      int struckCount,
      @Nullable GunDefinition fitted,
      boolean quietCrack) {
    // The current WeaponSet is read for the ammo here, while the gun definition comes from the
    // caller.
    WeaponSet set = WonderDefinitions.weapons();
    GunDefinition def = fitted;
    AmmoDefinition ammoDef = set.ammo(ammo);
    double norm = direction.length();
    // Negated comparisons also reject NaN direction lengths, speeds and ranges.
    if (def == null
        || ammoDef == null
        || !(norm > 1e-09)
        || !(speed > 0.0)
        || !(rangeLeft > 0.0)) return false;
    Pool pool = POOLS.computeIfAbsent(level, key -> new Pool());
    if (pool.count >= MAX_ROUNDS_PER_LEVEL) return false;

    // Post-increment claims the first free slot; every array cell at r is then fully rewritten so
    // no stale state from a removed round survives.
    int r = pool.count++;
    int off = r * 6;
    pool.motion[off] = from.x;
    pool.motion[off + 1] = from.y;
    pool.motion[off + 2] = from.z;
    // Direction is normalised, so the velocity magnitude equals speed whatever the input length.
    pool.motion[off + 3] = direction.x / norm * speed;
    pool.motion[off + 4] = direction.y / norm * speed;
    pool.motion[off + 5] = direction.z / norm * speed;
    pool.rangeLeft[r] = rangeLeft;

    // Distance already covered, for damage falloff; never negative when rangeLeft exceeds maxRange.
    pool.traveled[r] = Math.max(0.0, def.ballistics().maxRange() - rangeLeft);
    pool.budget[r] = budget;
    pool.damageScale[r] = damageScale;
    pool.shot[r] = shot;
    pool.ticks[r] = 0;
    // Negative pierce is clamped to zero.
    pool.pierceLeft[r] = Math.max(0, pierceLeft);
    pool.ricocheted[r] = false;

    // Copies at most the smallest of the claimed count, the array length and the slot cap, so
    // oversized inputs are truncated silently; e.g. heardCount 12 keeps 8.
    int keep = Math.min(Math.min(heardCount, heard.length), HEARD_SLOTS);
    System.arraycopy(heard, 0, pool.heard, r * HEARD_SLOTS, keep);
    pool.heardCount[r] = keep;
    int keepStruck = Math.min(Math.min(struckCount, struck.length), STRUCK_SLOTS);
    System.arraycopy(struck, 0, pool.struck, r * STRUCK_SLOTS, keepStruck);
    pool.struckCount[r] = keepStruck;

    pool.shooter[r] = shooter;
    pool.gun[r] = def;
    pool.ammo[r] = ammoDef;
    // Resolved once per launch and shared by every round of that ammo type.
    pool.motionOf[r] = motion(set, ammo, ammoDef);

    // A null crack makes advance skip crack sounds for this round.
    pool.crack[r] = quietCrack ? null : ArsenalSounds.crack(set, ammo);
    return true;
  }

  public static int inFlight(ServerLevel level) {
    Pool pool = POOLS.get(level);
    return pool == null ? 0 : pool.count;
  }

  private static RoundMotion motion(WeaponSet set, AmmoType type, AmmoDefinition ammo) {
    // Reference comparison: any new WeaponSet instance clears the cache, even if its contents
    // match.
    if (set != motionsFor) {
      motionsFor = set;
      Arrays.fill(MOTIONS, null);
    }
    RoundMotion motion = MOTIONS[type.ordinal()];
    if (motion == null) {
      motion = RoundMotion.of(ammo);
      MOTIONS[type.ordinal()] = motion;
    }
    return motion;
  }

  static void tick(ServerLevel level) {
    Pool pool = POOLS.get(level);
    // Levels with no pool or no rounds cost only the lookup.
    if (pool == null || pool.count == 0) return;

    // A frozen level carries its rounds unmoved and their tick budgets unburned.
    if (!level.tickRateManager().runsNormally()) return;

    // A swap-remove refills `r` with the tail round, so only an advancing round moves the cursor.
    int r = 0;
    while (r < pool.count) {
      if (advance(level, pool, r)) r++;
      else pool.remove(r);
    }
  }

  // Appends the ids of newly hit entities, skipping known ones, up to STRUCK_SLOTS.
  private static int remember(int[] ids, int offset, int count, ShotTrace trace) {
    int n = count;
    for (int h = 0; h < trace.hits().size() && n < STRUCK_SLOTS; h++) {
      int id = trace.hits().get(h).entity().getId();
      boolean known = false;
      for (int i = 0; i < n; i++) {
        if (ids[offset + i] == id) {
          known = true;
          break;
        }
      }
      if (!known) {
        ids[offset + n] = id;
        n++;
      }
    }
    return n;
  }

  /**
   * Steps one round through its substeps, tracing each moved segment for hits, ricochets and
   * stops. Returns whether the round is still in flight.
   */
  private static boolean advance(ServerLevel level, Pool pool, int r) {
    ServerPlayer shooter = pool.shooter[r];
    GunDefinition def = pool.gun[r];
    AmmoDefinition ammo = pool.ammo[r];
    int off = r * 6;
    double[] s = pool.motion;
    for (int sub = 0; sub < RoundMotion.SUBSTEPS; sub++) {
      double px = s[off];
      double py = s[off + 1];
      double pz = s[off + 2];
      pool.motionOf[r].step(s, off);
      double dx = s[off] - px;
      double dy = s[off + 1] - py;
      double dz = s[off + 2] - pz;
      double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
      // A substep that did not move has no segment to trace; it still counts toward the tick.
      if (!(length > 1e-09)) continue;

      // Trace length is capped at the remaining range, so the round never travels further than its
      // range.
      double segment = Math.min(length, pool.rangeLeft[r]);
      Vec3 start = new Vec3(px, py, pz);
      Vec3 direction = new Vec3(dx / length, dy / length, dz / length);
      ShotTrace trace =
          Hitscan.trace(
              level,
              shooter,
              start,
              direction,
              segment,
              pool.budget[r],
              pool.pierceLeft[r],
              !pool.ricocheted[r],
              pool.struck,
              r * STRUCK_SLOTS,
              pool.struckCount[r]);
      // Struck ids are recorded before damage is applied so later segments and continuations skip
      // them.
      pool.struckCount[r] = remember(pool.struck, r * STRUCK_SLOTS, pool.struckCount[r], trace);
      // Captured before traveled grows, so falloff and crack positions use the distance at the
      // segment start.
      double traveledBefore = pool.traveled[r];

      // Crack sounds along the segment before the hits are resolved.
      Holder<SoundEvent> crack = pool.crack[r];
      if (crack != null) {
        pool.heardCount[r] =
            GunService.crackAlong(
                level, shooter, crack, start, trace, traveledBefore, pool.heard, r * HEARD_SLOTS, pool.heardCount[r]);
      }
      // Empty immutable lists are passed on when nothing was hit.
      List<LivingEntity> targets = List.of();
      List<Float> amounts = List.of();
      if (!trace.hits().isEmpty()) {
        targets = new ArrayList<>(trace.hits().size());
        amounts = new ArrayList<>(trace.hits().size());
        boolean head = false;
        for (ShotTrace.Hit hit : trace.hits()) {
          // Falloff damage at the hit's distance, scaled by ammo, keen strikes, the round's scale and the hit's keep.
          float amount =
              def.damageAt((float) (traveledBefore + hit.distance()))
                  * ammo.damageMultiplier()
                  * KeenStrikes.multiplier(
                      level,
                      shooter,
                      hit.entity(),
                      hit.point(),
                      hit.head(),
                      def.damage().headshot(),
                      def.damageAt((float) (traveledBefore + hit.distance())) * ammo.damageMultiplier())
                  * pool.damageScale[r]
                  * hit.keep();
          targets.add(hit.entity());
          amounts.add(amount);
          head |= hit.head();
        }
        GunService.strike(level, shooter, pool.shot[r], targets, amounts, head, def);
        // Each hit spends one pierce, floored at zero.
        pool.pierceLeft[r] = Math.max(0, pool.pierceLeft[r] - trace.hits().size());
      }
      pool.traveled[r] += segment;
      pool.budget[r] = trace.budgetLeft();
      // Multiplicative: reductions from successive segments compound.
      pool.damageScale[r] *= trace.damageKeep();

      Vec3 ricochetFrom = trace.ricochetFrom();
      Vec3 ricochetDirection = trace.ricochetDirection();
      if (ricochetFrom != null && ricochetDirection != null) {
        GunService.ricochetAt(level, ricochetFrom, direction, ricochetDirection);
        // Passing false as the ricochet flag to later traces means a round ricochets at most once.
        pool.ricocheted[r] = true;

        // Halve the remaining range and restart from the trace end along the deflection at the current speed.
        pool.rangeLeft[r] *= 0.5;
        // Speed is kept but drag and gravity have already acted this substep, so the deflected
        // round keeps its slowed speed.
        double speed = Math.sqrt(s[off + 3] * s[off + 3] + s[off + 4] * s[off + 4] + s[off + 5] * s[off + 5]);
        s[off] = trace.end().x;
        s[off + 1] = trace.end().y;
        s[off + 2] = trace.end().z;
        s[off + 3] = ricochetDirection.x * speed;
        s[off + 4] = ricochetDirection.y * speed;
        s[off + 5] = ricochetDirection.z * speed;
      }
      // RANGE, RICOCHET and FLIES_ON do not end flight here; range and the world floor are checked
      // below.
      if (trace.stop() == ShotEnd.ENTITY
          || trace.stop() == ShotEnd.BLOCK
          || trace.stop() == ShotEnd.UNLOADED
          || trace.stop() == ShotEnd.FIELD) {
        // Explosions only happen on entity or block stops, not when the round reached unloaded
        // terrain or a field.
        if ((trace.stop() == ShotEnd.ENTITY || trace.stop() == ShotEnd.BLOCK)
            && def.mechanics().explosion().isPresent()) {
          Explosions.impact(level, shooter, def.mechanics().explosion().get(), trace.end());
        }
        GunService.stopped(level, shooter, pool.shot[r], trace, targets, amounts);
        return false;
      }
      // The full segment is charged, even if a ricochet restarted the round mid-segment.
      pool.rangeLeft[r] -= segment;

      // Keeps flying while range remains and the round is not below the world.
      if (pool.rangeLeft[r] > 1e-06
          && !(s[off + 1] < level.getMinY())) continue;
      GunService.stopped(level, shooter, pool.shot[r], trace, targets, amounts);
      return false;
    }
    // Only a round that finished all substeps burns a tick.
    pool.ticks[r]++;
    return pool.ticks[r] < MAX_FLIGHT_TICKS;
  }
}
