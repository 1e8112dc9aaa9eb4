/*
 * Runs Cleave from a press and a release. Releasing before the hold matures casts either the
 * spider web, if the press began while sneaking, or a 10-cut barrage on the entity in the line of
 * sight. Holding for CLEAVE_GRAB_HOLD_TICKS instead grabs the nearest living entity, pins it in
 * front of the player through an accelerated 15-slash barrage, then throws it. Per-player progress
 * is kept in four static collections keyed by the player's UUID. Every cut is queued through
 * ServerWork and checks its owner and target again before it lands.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SukunaCleaveTechnique {

    /**
     * Stores the game time each hold began. matureHold compares it with the time it captured, so a
     * stale callback from an earlier hold is ignored.
     */
    private static final Map<UUID, Long> HOLD_START = new HashMap<>();
    private static final Set<UUID> HOLD_SHIFTED = new HashSet<>();
    /**
     * Owner to grabbed entity. An entry exists only while a grab is running, and grabbed cuts stop
     * landing once it is removed.
     */
    private static final Map<UUID, UUID> GRAB_TARGET = new HashMap<>();
    /**
     * Marks that the last grab slash has fired, so finishGrab does not add a final cut of its own.
     */
    private static final Set<UUID> FINAL_CUT = new HashSet<>();

    private SukunaCleaveTechnique() {}

    public static boolean startHold(ServerPlayer player, LimitlessState state) {
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }
        UUID id = player.getUUID();
        // A repeated press during a hold succeeds without queueing a second maturation.
        if (HOLD_START.containsKey(id)) return true;
        ServerLevel level = player.level();
        long now = level.getGameTime();
        if (now < state.timers().cleaveReady()) return Limitless.refuse(player, "Cleave is cooling down");
        // Energy is only checked here. useCleave and beginGrab spend it when the cast actually
        // happens.
        if (!state.canSpend(SukunaCleave.CLEAVE_COST, 0.0F)) {
            return Limitless.refuse(player, "Not enough Cursed Energy for Cleave");
        }
        HOLD_START.put(id, now);
        if (player.isShiftKeyDown()) {
            HOLD_SHIFTED.add(id);
        }
        ServerWork.queue(SukunaCleave.CLEAVE_GRAB_HOLD_TICKS, () -> matureHold(id, level, now));
        return true;
    }

    public static boolean release(ServerPlayer player, LimitlessState state) {
        UUID id = player.getUUID();
        // A hold entry that is still present means the hold never matured, so this is a quick
        // release. Without one, release can only end a running grab early.
        if (HOLD_START.remove(id) != null) {
            boolean shifted = HOLD_SHIFTED.remove(id);
            return shifted ? SukunaSpiderWeb.cast(player, state) : useCleave(player, state);
        }
        LivingEntity active = activeGrab(player);
        if (active == null) return false;
        finishGrab(player, active, true);
        return true;
    }

    /**
     * Clears grab progress too. Queued grabbed cuts then stop at isGrabActive, but cuts from a
     * quick cleave do not consult these collections and still land.
     */
    public static void cancelHold(ServerPlayer player) {
        UUID id = player.getUUID();
        HOLD_START.remove(id);
        HOLD_SHIFTED.remove(id);
        GRAB_TARGET.remove(id);
        FINAL_CUT.remove(id);
    }

    public static boolean useCleave(ServerPlayer player, LimitlessState state) {
        ServerLevel level = player.level();
        long now = level.getGameTime();
        if (GojoTechniques.isAmplificationActive(player)) {
            return Limitless.refuse(player, "Domain Amplification blocks spells");
        }
        if (now < state.timers().cleaveReady()) return Limitless.refuse(player, "Cleave is cooling down");
        LivingEntity target = findCleaveTarget(player, SukunaCleave.CLEAVE_RANGE);
        if (target == null) return Limitless.refuse(player, "Cleave requires a living target directly in front of you");
        if (!state.canSpend(SukunaCleave.CLEAVE_COST, 0.0F)) {
            return Limitless.refuse(player, "Not enough Cursed Energy for Cleave");
        }
        Limitless.trySpend(player, SukunaCleave.CLEAVE_COST, 0.0F);
        // Reads the state again after spending, so the cooldown is written onto the spent state
        // rather than the copy passed in.
        LimitlessState afterCost = Limitless.state(player);
        Limitless.setState(player, afterCost.withTimers(
                afterCost.timers().withCleaveReady(now + SukunaCleave.CLEAVE_COOLDOWN_TICKS)));
        launchBarrage(player, target, SukunaCleave.CLEAVE_CUT_DELAYS.length, false);
        return true;
    }

    private static void matureHold(UUID id, ServerLevel level, long startedAt) {
        // Looks the player up by UUID because the callback runs ticks later. The player may have
        // left, died or changed character or level by then.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
        if (player == null || !player.isAlive() || Limitless.state(player).character() != LimitlessState.SUKUNA) return;
        if (player.level() != level) return;
        Long heldSince = HOLD_START.get(id);
        // No entry means the player already released; a different time means a newer hold replaced
        // this one.
        if (heldSince == null || heldSince != startedAt) return;
        beginGrab(player);
    }

    private static void beginGrab(ServerPlayer player) {
        UUID id = player.getUUID();
        // The hold is consumed before any check. A refused grab therefore leaves nothing for
        // release to act on, and release returns false.
        HOLD_START.remove(id);
        HOLD_SHIFTED.remove(id);
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // The cooldown is checked again because it may have started during the hold ticks.
        if (now < Limitless.state(player).timers().cleaveReady()) {
            Limitless.refuse(player, "Cleave is cooling down");
            return;
        }
        LivingEntity target = findNearestCleaveTarget(player, SukunaCleave.GRAB_CLEAVE_RANGE);
        if (target == null) {
            Limitless.refuse(player, "No living target close enough to grab");
            return;
        }
        if (!Limitless.state(player).canSpend(SukunaCleave.CLEAVE_COST, 0.0F)) {
            Limitless.refuse(player, "Not enough Cursed Energy for Cleave: Grab Barrage");
            return;
        }
        Limitless.trySpend(player, SukunaCleave.CLEAVE_COST, 0.0F);
        LimitlessState afterCost = Limitless.state(player);
        Limitless.setState(player, afterCost.withTimers(
                afterCost.timers().withCleaveReady(now + SukunaCleave.CLEAVE_COOLDOWN_TICKS)));
        // Recorded before the barrage is queued so that every grabbed cut passes isGrabActive.
        GRAB_TARGET.put(id, target.getUUID());
        FINAL_CUT.remove(id);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.PLAYERS, 1.45F, 0.42F);
        launchBarrage(player, target, SukunaCleave.GRAB_CLEAVE_SLASHES, true);
    }

    private static void launchBarrage(ServerPlayer player, LivingEntity target, int slashCount, boolean grabbed) {
        UUID ownerId = player.getUUID();
        // Total damage is fixed once at launch from the target's max health and armor, not from
        // its later health.
        float totalDamage = SukunaCleave.adaptiveDamage(target.getMaxHealth(), target.getArmorValue());
        for (int i = 0; i < slashCount; i++) {
            final int index = i;
            // Quick cleaves use the fixed delay table, so slashCount must not exceed its length.
            int delay = grabbed
                    ? SukunaCleave.acceleratedDelay(i, slashCount, SukunaCleave.GRAB_CLEAVE_DURATION_TICKS)
                    : SukunaCleave.CLEAVE_CUT_DELAYS[i];
            ServerWork.queue(delay,
                    () -> cutFromOwner(ownerId, target, index, slashCount, grabbed, totalDamage));
        }
    }

    private static void cutFromOwner(UUID ownerId, LivingEntity target, int index, int slashCount, boolean grabbed,
            float totalDamage) {
        MinecraftServer server = ((ServerLevel) target.level()).getServer();
        ServerPlayer player = server.getPlayerList().getPlayer(ownerId);
        if (player == null || !player.isAlive()) return;
        if (Limitless.state(player).character() != LimitlessState.SUKUNA) return;
        if (!target.isAlive() || target.level() != player.level()) return;
        // Each grabbed cut re-pins the target in front of the player. FINAL_CUT is set before the
        // last cut so finishGrab knows it already happened.
        if (grabbed) {
            if (!isGrabActive(player, target)) return;
            holdGrabbed(player, target);
            if (index == slashCount - 1) FINAL_CUT.add(ownerId);
        }
        launchCleaveCut(player, target, index, slashCount, totalDamage);
        if (grabbed && index == slashCount - 1) finishGrab(player, target, false);
    }

    private static void finishGrab(ServerPlayer player, LivingEntity target, boolean releasedEarly) {
        if (!isGrabActive(player, target)) return;
        UUID ownerId = player.getUUID();
        boolean finalCut = FINAL_CUT.remove(ownerId);
        GRAB_TARGET.remove(ownerId);
        // An early release still delivers the heavy final cut immediately, using the last index so
        // launchCleaveCut takes its uncapped branch. Because GRAB_TARGET was removed above, the
        // slashes still queued do nothing.
        if (releasedEarly && !finalCut && target.isAlive()) {
            holdGrabbed(player, target);
            float totalDamage = SukunaCleave.adaptiveDamage(target.getMaxHealth(), target.getArmorValue());
            launchCleaveCut(player, target, SukunaCleave.GRAB_CLEAVE_SLASHES - 1,
                    SukunaCleave.GRAB_CLEAVE_SLASHES,
                    totalDamage);
        }
        if (!target.isAlive() || !player.isAlive()
                || Limitless.state(player).character() != LimitlessState.SUKUNA
                || target.level() != player.level()) return;
        throwGrabbed(player, target);
    }

    private static void holdGrabbed(ServerPlayer player, LivingEntity target) {
        Vec3 look = safeLook(player);
        Vec3 side = lateral(look);
        // The target is held 1.18 blocks ahead, 0.72 to the side and raised by at least 0.30. For
        // a 1.8-tall player the raise is 1.8 * 0.27 = 0.486.
        Vec3 held = player.position()
                .add(look.scale(1.18))
                .add(side.scale(0.72))
                .add(0.0, Math.max(0.30, player.getBbHeight() * 0.27), 0.0);
        target.teleportTo(held.x, held.y, held.z);
        // Zeroing motion and fall distance on every re-pin keeps the held target from drifting or
        // building up fall damage.
        LimitlessVelocity.setDeltaMovement(target, Vec3.ZERO);
        target.fallDistance = 0.0F;
    }

    private static void throwGrabbed(ServerPlayer player, LivingEntity target) {
        Vec3 look = safeLook(player);
        // The throw follows only the horizontal part of the look, with a fixed upward 0.4375, so
        // looking down does not slam the target into the ground.
        LimitlessVelocity.push(target, new Vec3(look.x * 1.45, 0.4375, look.z * 1.45));
        player.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.85F, 0.36F);
    }

    private static LivingEntity activeGrab(ServerPlayer player) {
        UUID targetId = GRAB_TARGET.get(player.getUUID());
        if (targetId == null) return null;
        Entity target = player.level().getEntity(targetId);
        // Returns null when the grabbed entity is gone or dead, so release then reports false.
        return target instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    private static boolean isGrabActive(ServerPlayer player, LivingEntity target) {
        UUID targetId = GRAB_TARGET.get(player.getUUID());
        return targetId != null && targetId.equals(target.getUUID());
    }

    static void launchCleaveCut(ServerPlayer player, LivingEntity target, int index, int slashCount,
            float totalDamage) {
        ServerLevel level = player.level();
        long now = level.getGameTime();
        float unit = SukunaCleave.cutUnit(totalDamage, slashCount);
        // The last cut deals the full final share. Earlier cuts are capped against current health
        // so they leave at least 1 HP spread over the cuts after them.
        if (index == slashCount - 1) {
            hurt(player, target, applySpell(target, SukunaCleave.finalCut(unit), now));
            return;
        }
        float raw = applySpell(target, SukunaCleave.heldRaw(unit), now);
        float capped = SukunaCleave.heldCap(raw, target.getHealth(), slashCount - index - 1);
        // Negligible hits below 0.001 are skipped rather than sent as damage.
        if (capped > 0.001F) hurt(player, target, capped);
    }

    private static float applySpell(LivingEntity target, float amount, long now) {
        // Player victims pass through LimitlessOutput.outputDamage. Other entities take the raw
        // amount.
        return target instanceof ServerPlayer victim ? LimitlessOutput.outputDamage(amount, victim, now, false) : amount;
    }

    private static void hurt(ServerPlayer player, LivingEntity target, float damage) {
        ServerLevel level = player.level();
        ((LivingEntityHurtCooldownAccessor) target).ouka$setDamageCooldownTime(0);
        target.hurtServer(level, level.damageSources().source(DamageTypes.MAGIC, player, player), damage);
    }

    static Vec3 safeLook(ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        // Falls back to +Z when the look vector is too short to normalize reliably.
        return look.lengthSqr() < 1.0e-4 ? new Vec3(0.0, 0.0, 1.0) : look;
    }

    private static Vec3 lateral(Vec3 look) {
        // When looking almost straight up or down, the cross product with the vertical axis nears
        // zero, so the X axis is used instead. Looking along +Z, the side vector is +X.
        Vec3 up = Math.abs(look.y) > 0.98 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        return up.cross(look).normalize();
    }

    /**
     * Casts a ray from the eyes along the look for range blocks. It tests each entity's box,
     * widened by 0.3, and picks the one hit nearest the eye, or returns null if none is hit.
     */
    public static LivingEntity findCleaveTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range));
        AABB search = new AABB(eye, end).inflate(1.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, search,
                e -> e != player && e.isAlive())) {
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (hit.isEmpty()) continue;
            double dist = eye.distanceToSqr(hit.get());
            if (dist < bestDist) {
                bestDist = dist;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Searches an axis-aligned box grown by range around the player, so corner candidates can lie
     * farther than range. It picks the entity whose body centre is nearest the eyes.
     */
    public static LivingEntity findNearestCleaveTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range),
                e -> e != player && e.isAlive())) {
            Vec3 center = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
            double dist = center.distanceToSqr(eye);
            if (dist < bestDist) {
                bestDist = dist;
                best = entity;
            }
        }
        return best;
    }
}
