package com.ralvivio.v1.limitless;

import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.limitless.domain.DomainVictims;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Passive Infinity field that stops entities and projectiles around its holder. */
public final class Infinity {
    public static final String TAG = "limitless_infinity";
    public static final double STOP_RADIUS = 1.15D;
    /** How far around an Infinity holder an approaching threat is caught. */
    public static final double FIELD_REACH = 2.75D;

    public static final int FREEZE_EFFECT_TICKS = 8;
    public static final float DRAIN_PER_TICK = 0.05F;
    public static final int COOLDOWN_TICKS = 100;
    public static final int OUTPUT_LOSS = 20;
    private static final int IGNORE_MIN_TICKS = 1;
    /**
     * Squared and unsquared quantities share this threshold, so on squared lengths it admits
     * motion as small as about 0.01 blocks per tick.
     */
    private static final double NEAR_ZERO = 0.0001D;
    private static final double SIZE_FACTOR = 0.35D;
    private static final double INSIDE_MARGIN = 0.28D;
    private static final double CENTRE_HEIGHT = 0.52D;
    private static final double TARGET_HEIGHT = 0.50D;
    private static final int PUSH_TRIES = 6;
    private static final double PUSH_STEP = 0.08D;
    private static final double LIFT = 0.025D;

    /**
     * Stored motion plus whether we actively set it to zero. Captured motion lets
     * projectiles resume, but must not override another system's deliberate freeze.
     */
    public record Held(boolean frozen, Vec3 stored) {}
    /**
     * Per-thread flag read by canBypass; only hurtThroughInfinity sets it, and its finally block
     * always clears it, even when the hurt call throws.
     */
    private static final ThreadLocal<Boolean> SURE_HIT = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private Infinity() {
    }

    /**
     * A living entity carrying TAG counts as a holder without any player state; for players the
     * technique timer decides.
     */
    public static boolean isActive(Entity entity) {
        if (entity instanceof LivingEntity livingEntity && livingEntity.entityTags().contains(TAG)) {
            return true;
        }
        return entity instanceof ServerPlayer player && Limitless.state(player).timers().infinity();
    }

    /**
     * Returns true when the toggle took effect, including switching off; switching on is refused
     * while domain-locked or during cooldown.
     */
    public static boolean toggle(ServerPlayer player) {
        LimitlessState state = Limitless.state(player);
        TechniqueTimers timers = state.timers();
        if (timers.infinity()) {
            forceOff(player);
            return true;
        }
        if (DomainVictims.isLocked(player.getUUID())) {
            say(player, "Infinity is blocked: you are inside a domain");
            return false;
        }
        long now = now(player);
        if (now < timers.infinityReady()) {
            say(player, "Infinity cooldown: " + seconds(timers.infinityReady() - now));
            return false;
        }
        // Turning on keeps the existing ready time, so the cooldown only advances when Infinity
        // goes off.
        Limitless.setState(player, state.withTimers(timers.withInfinity(true, timers.infinityReady())));
        say(player, "Infinity: ON");
        return true;
    }

    public static void forceOff(ServerPlayer player) {
        LimitlessState state = Limitless.state(player);
        TechniqueTimers timers = state.timers();
        if (!timers.infinity()) {
            return;
        }
        // Cooldown starts when the field drops; with COOLDOWN_TICKS = 100 at 20 ticks per second,
        // the next toggle-on waits 5.0 s.
        Limitless.setState(player, state.withTimers(timers.withInfinity(false, now(player) + COOLDOWN_TICKS)));
        say(player, "Infinity: OFF");
    }

    /**
     * Charges DRAIN_PER_TICK per call and shuts the field off the moment energy reaches zero, so
     * energy never goes negative.
     */
    public static void drain(ServerPlayer player) {
        LimitlessState state = Limitless.state(player);
        if (!state.timers().infinity()) {
            return;
        }
        if (state.cursedEnergy() <= 0.0F) {
            forceOff(player);
            return;
        }
        float after = Math.max(0.0F, state.cursedEnergy() - DRAIN_PER_TICK);
        Limitless.setState(player, state.withCursedEnergy(after));
        if (after <= 0.0F) {
            forceOff(player);
        }
    }

    /**
     * Returns true when the hit on an Infinity holder must be cancelled, i.e. the
     * victim has Infinity active and the source cannot bypass it.
     */
    public static boolean shouldNullify(LivingEntity victim, DamageSource source) {
        if (!isActive(victim) || canBypass(source)) {
            return false;
        }
        return true;
    }

    /** Deals damage that passes Infinity by marking it as a sure hit for this thread. */
    public static boolean hurtThroughInfinity(LivingEntity victim, ServerLevel level, DamageSource source, float amount) {
        SURE_HIT.set(true);
        try {
            // The victim's own hurt handling will consult canBypass on this same thread while the
            // flag is set.
            return victim.hurtServer(level, source, amount);
        } finally {
            SURE_HIT.set(false);
        }
    }

    /**
     * The allowed sources are deliberately narrow: a sure hit, Black Flash special-punch
     * damage, a Gojo using the Breakthrough, or that Gojo's own projectiles.
     * Anonymous/environmental damage without an owner stays blocked.
     */
    public static boolean canBypass(DamageSource source) {
        if (SURE_HIT.get()) return true;
        // Depends on thread state held by BlackFlash, not on the source, so it applies to whatever
        // damage is processed during a special punch.
        if (BlackFlash.isSpecialPunchDamage()) return true;
        if (hasBreakthrough(source.getEntity())) return true;
        Entity direct = source.getDirectEntity();
        if (hasBreakthrough(direct)) return true;
        // Covers a Breakthrough holder's projectile whose source names neither the owner nor the
        // projectile itself as a Breakthrough holder.
        return direct instanceof Projectile projectile && hasBreakthrough(projectile.getOwner());
    }

    public static boolean hasBreakthrough(Entity entity) {
        return entity instanceof ServerPlayer player && GojoCombo.hasBreakthrough(player);
    }

    /** Briefly exempts an entity from being stopped by Infinity fields. */
    public static void ignoreFor(Entity entity, int ticks) {
        if (entity.level() instanceof ServerLevel level) {
            // At least IGNORE_MIN_TICKS, so zero or negative ticks still give a one-tick
            // exemption; the exemption ends once game time passes this value.
            entity.setAttached(OukaAttachments.INFINITY_IGNORE_UNTIL, level.getGameTime() + Math.max(IGNORE_MIN_TICKS, ticks));
        }
    }

    /**
     * Gathers holders first, then applies every field, then releases projectiles no field reached;
     * that last step needs the complete stopped set, so it must run after all fields.
     */
    public static void processLevel(ServerLevel level) {
        List<Entity> alive = new ArrayList<>();
        List<Entity> holders = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!entity.isAlive()) {
                continue;
            }
            alive.add(entity);
            if (entity instanceof LivingEntity && isActive(entity)) {
                holders.add(entity);
            }
        }

        // Projectiles held at an Infinity surface this tick.
        Set<UUID> stopped = new HashSet<>();
        for (Entity holder : holders) {
            Vec3 centre = fieldCentre(holder);
            AABB box = holder.getBoundingBox().inflate(FIELD_REACH);
            // Catch entities up to FIELD_REACH away, not just those already inside the surface.
            for (Entity target : level.getEntities(holder, box, e -> shouldStop(holder, e))) {
                stopAtInfinity(holder, centre, target, stopped);
            }
        }

        // Release projectiles that Infinity froze earlier but that no field held this tick.
        for (Entity entity : alive) {
            // Only projectiles frozen by this field are released; a frozen projectile still held
            // by any field this tick stays frozen.
            if (entity instanceof Projectile projectile && isFrozen(projectile) && !stopped.contains(projectile.getUUID())) {
                unfreeze(projectile);
            }
        }
    }

    static Vec3 fieldCentre(Entity holder) {
        return holder.position().add(0.0D, holder.getBbHeight() * CENTRE_HEIGHT, 0.0D);
    }

    static boolean shouldStop(Entity holder, Entity target) {
        // LapseBlueEntity is also covered by isLimitlessSpell; this earlier check only adds a
        // short-circuit.
        if (target == holder || !target.isAlive() || target instanceof LapseBlueEntity) {
            return false;
        }
        // Limitless spells pass through Infinity.
        if (isLimitlessSpell(target)) {
            return false;
        }
        // Recently exempted entities are not stopped until their exemption runs out.
        if (isIgnoring(target)) {
            return false;
        }
        // Other Infinity holders, Breakthrough holders and their projectiles are never frozen.
        if (isActive(target) || hasBreakthrough(target)) {
            return false;
        }
        if (target instanceof Projectile projectile && hasBreakthrough(projectile.getOwner())) {
            return false;
        }
        return target instanceof LivingEntity || target instanceof Projectile;
    }

    /** Ranged Limitless sorcery may pass through Infinity. */
    static boolean isLimitlessSpell(Entity entity) {
        return entity instanceof LapseBlueEntity
                || entity instanceof ReversalRedEntity
                || entity instanceof HollowPurpleEntity
                || entity instanceof DomainExpansionEntity;
    }

    static boolean isIgnoring(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }
        Long until = entity.getAttached(OukaAttachments.INFINITY_IGNORE_UNTIL);
        if (until == null || until <= 0L) {
            return false;
        }
        // The stored tick itself still counts as exempt; the attachment is cleared lazily on the
        // first check after it expires.
        if (level.getGameTime() > until) {
            entity.removeAttached(OukaAttachments.INFINITY_IGNORE_UNTIL);
            return false;
        }
        return true;
    }

    static void stopAtInfinity(Entity holder, Vec3 centre, Entity target, Set<UUID> stopped) {
        Vec3 targetCentre = target.position().add(0.0D, target.getBbHeight() * TARGET_HEIGHT, 0.0D);
        Vec3 offset = targetCentre.subtract(centre);
        double distance = offset.length();
        // A target centred on the field centre has no direction, so it is pushed opposite the
        // holder's look direction instead.
        if (distance < NEAR_ZERO) {
            offset = holder.getLookAngle().reverse();
            distance = offset.length();
        }
        // Living threats lean against an upright wall. That pressure is deliberately
        // horizontal, so a target above/below Infinity is never pushed along the ceiling
        // or floor merely to satisfy the radial boundary. Projectiles use the exact
        // centre-to-surface separation.
        LivingEntity livingTarget = target instanceof LivingEntity living ? living : null;
        Vec3 outward = offset.normalize();
        Vec3 pressure = livingTarget == null ? outward : horizontalPressureDirection(holder, offset);
        double boundaryDistance = livingTarget == null ? distance : horizontalDistance(offset);

        // The stop radius grows with the target's larger box dimension; a 0.6 wide, 1.8 tall
        // target gives 1.15 + 1.8 * 0.35 = 1.78.
        double radius = STOP_RADIUS
                + Math.max(target.getBbWidth(), target.getBbHeight()) * SIZE_FACTOR;
        boolean inside = boundaryDistance < radius + INSIDE_MARGIN;
        List<InfinityWall.WallBlock> walls = livingTarget == null ? List.of()
                : InfinityWall.findWallBlocks(livingTarget, pressure);
        // A living target pressed against a block within the wall margin is pinned
        // there and crushes the wall instead of being pushed out.
        boolean wallPressure = !walls.isEmpty() && boundaryDistance <= radius + InfinityWall.WALL_MARGIN;

        if (boundaryDistance < radius && !wallPressure) {
            // Push a target that already crossed the surface back out of it.
            moveOutOfInfinity(target, pressure, radius - boundaryDistance);
        }

        Vec3 motion = target.getDeltaMovement();
        // A negative dot product with the outward pressure means the target is heading toward the
        // holder.
        boolean movingAcrossBoundary = motion.dot(pressure) < 0.0D;
        // Targets inside the margin, moving inward, or projectiles are stopped.
        boolean stop = inside || movingAcrossBoundary || target instanceof Projectile;
        if (!stop) {
            LimitlessVelocity.markForSync(target);
            return;
        }

        if (target instanceof Projectile projectile) {
            // Motion is captured before it is zeroed so that unfreeze can later restore it.
            storeMotion(projectile, motion);
        }
        LimitlessVelocity.setDeltaMovement(target, Vec3.ZERO);
        freeze(target);
        if (target instanceof Projectile projectile) {
            stopped.add(projectile.getUUID());
        }
        LimitlessVelocity.markForSync(target);

        if (livingTarget != null) {
            if (wallPressure) {
                InfinityWall.tryWallCrush(holder, livingTarget, walls,
                        InfinityWall.depthFraction(radius, boundaryDistance));
            } else {
                InfinityWall.reset(livingTarget);
            }
        }
    }

    static void freeze(Entity target) {
        // The direct set runs in addition to the LimitlessVelocity call before it.
        target.setDeltaMovement(Vec3.ZERO);
        if (target instanceof Projectile projectile) {
            projectile.setNoGravity(true);
            // Disabling gravity removes one unrelated motion source, but the field
            // remains authoritative: every Infinity tick returns the projectile to
            // zero velocity.
            Held held = projectile.getAttached(OukaAttachments.INFINITY_HELD);
            projectile.setAttached(OukaAttachments.INFINITY_HELD,
                    new Held(true, held == null ? null : held.stored()));
        }
        if (target instanceof LivingEntity living) {
            living.resetFallDistance();
            living.setSpeed(0.0F);
            // Slowness amplifier 255 with a short duration; renewed every tick the target is held,
            // so it lapses about FREEZE_EFFECT_TICKS after the field lets go.
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, FREEZE_EFFECT_TICKS, 255,
                    false, false, false));
            if (living instanceof Mob mob) {
                mob.setSpeed(0.0F);
                mob.getNavigation().stop();
            }
        }
    }

    /**
     * Captures motion only at the first Infinity freeze. Fields hold frozen
     * projectiles every tick, so a newer capture would be all zeros.
     */
    static void storeMotion(Projectile projectile, Vec3 motion) {
        Held held = projectile.getAttached(OukaAttachments.INFINITY_HELD);
        if (held != null && held.stored() != null) {
            return;
        }
        if (motion.lengthSqr() < NEAR_ZERO) {
            return;
        }
        projectile.setAttached(OukaAttachments.INFINITY_HELD,
                new Held(held != null && held.frozen(), motion));
    }

    /** Restores motion that this field stopped itself. Foreign freezes are untouched. */
    static void unfreeze(Projectile projectile) {
        Held held = projectile.getAttached(OukaAttachments.INFINITY_HELD);
        if (held == null || !held.frozen()) {
            return;
        }
        Vec3 restored = held.stored() == null ? Vec3.ZERO : held.stored();
        projectile.setNoGravity(false);
        // Removing the attachment clears the stored motion as well, so the next freeze captures
        // fresh motion.
        projectile.removeAttached(OukaAttachments.INFINITY_HELD);
        // Zero or tiny stored motion is not written back, leaving the projectile's current
        // velocity as it is.
        if (restored.lengthSqr() > NEAR_ZERO) {
            LimitlessVelocity.setDeltaMovement(projectile, restored);
        }
    }

    static boolean isFrozen(Projectile projectile) {
        Held held = projectile.getAttached(OukaAttachments.INFINITY_HELD);
        return held != null && held.frozen();
    }

    static Vec3 horizontalPressureDirection(Entity holder, Vec3 offset) {
        Vec3 flat = new Vec3(offset.x, 0.0D, offset.z);
        if (flat.lengthSqr() > NEAR_ZERO) {
            return flat.normalize();
        }
        Vec3 look = holder.getLookAngle();
        Vec3 back = new Vec3(-look.x, 0.0D, -look.z);
        if (back.lengthSqr() > NEAR_ZERO) {
            return back.normalize();
        }
        // Fallback when both the offset and the look direction are vertical.
        return new Vec3(1.0D, 0.0D, 0.0D);
    }

    static double horizontalDistance(Vec3 offset) {
        return Math.sqrt(offset.x * offset.x + offset.z * offset.z);
    }

    /**
     * Tries the requested distance first, then up to five longer pushes in 0.08 steps, e.g. amount
     * 0.3 tries 0.30, 0.38 ... 0.70; if all collide it only lifts the target 0.025.
     */
    static void moveOutOfInfinity(Entity target, Vec3 direction, double amount) {
        Vec3 position = target.position();
        AABB box = target.getBoundingBox();
        for (int i = 0; i < PUSH_TRIES; i++) {
            double step = amount + i * PUSH_STEP;
            Vec3 moved = direction.scale(step);
            if (target.level().noCollision(target, box.move(moved))) {
                target.teleportTo(position.x + moved.x,
                        position.y + moved.y,
                        position.z + moved.z);
                return;
            }
        }

        Vec3 lift = new Vec3(0.0D, LIFT, 0.0D);
        if (target.level().noCollision(target, box.move(lift))) {
            target.teleportTo(position.x, position.y + lift.y, position.z);
        }
    }

    private static void say(ServerPlayer player, String text) {
        player.sendOverlayMessage(Component.literal(text));
    }

    private static String seconds(long ticks) {
        // Converts ticks at 20 per second; 37 ticks shows as "1.9 s" under the root locale.
        return String.format(Locale.ROOT, "%.1f s", ticks / 20.0D);
    }

    private static long now(ServerPlayer player) {
        return player.level().getGameTime();
    }
}
