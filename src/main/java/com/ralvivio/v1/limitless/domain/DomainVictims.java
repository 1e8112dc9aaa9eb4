/*
 * Tracks living entities trapped in an Unlimited Void domain in two static maps shared by all
 * domains and levels. LOCKS holds each victim's pin point, rotation and prior flight flags, and
 * PENDING holds saved victim states waiting for a player to be online. applyDomainSureHit gives
 * occupants the sure-hit effects, creates their locks and records new victims in DomainSnapshots.
 * holdLocked re-pins one domain's victims, and unlockDomainVictims releases them and restores
 * their flight. After a restart, recoverVictims and applyPending clear the effects and restore
 * flight from the saved states, either at once or once the player is online.
 */
package com.ralvivio.v1.limitless.domain;

import com.ralvivio.v1.limitless.GojoTechniques;
import com.ralvivio.v1.limitless.Infinity;
import com.ralvivio.v1.limitless.LimitlessVelocity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Entities trapped inside a live Unlimited Void domain.
 *
 * <p>Handles the position and rotation lock, cancelling upward motion, flight
 * revocation, the domain sure-hit effects, and snapshot recovery over server restart.
 */
public final class DomainVictims {

    /** Domain sure-hit SLOWNESS/WEAKNESS/MINING_FATIGUE duration ticks. */
    public static final int SURE_HIT_TICKS = 220;
    /**
     * Zero-based amplifier given to all three sure-hit effects, so each effect runs at level 255.
     * Next to it, SURE_HIT_TICKS of 220 lasts 11 seconds at 20 ticks per second.
     */
    public static final int SURE_HIT_AMPLIFIER = 254;

    /** A victim lock: where they were pinned, what domain pinned them and their prior flight abilities. */
    public static final class Lock {
        /**
         * UUID of the domain that owns this lock; holdLocked, unlockDomainVictims and lockedCount
         * filter on it.
         */
        final UUID domain;
        final float yaw;
        final float pitch;
        final double x;
        final double y;
        final double z;
        final boolean priorFlying;
        final boolean priorMayfly;

        /**
         * Snapshots the entity at construction, so it must run before flight is revoked.
         * lockDomainVictim builds it before clearing flying and mayfly, which keeps the prior
         * flags genuine. Non-players record false for both flags.
         */
        Lock(UUID domain, LivingEntity living) {
            this.domain = domain;
            this.yaw = living.getYRot();
            this.pitch = living.getXRot();
            this.x = living.getX();
            this.y = living.getY();
            this.z = living.getZ();
            if (living instanceof ServerPlayer player) {
                this.priorFlying = player.getAbilities().flying;
                this.priorMayfly = player.getAbilities().mayfly;
            } else {
                this.priorFlying = false;
                this.priorMayfly = false;
            }
        }
    }

    /**
     * Holds one lock per entity UUID across all domains. Once a lock exists, a later domain reuses
     * it, so the first domain's pin point and owner stay in force.
     */
    private static final Map<UUID, Lock> LOCKS = new HashMap<>();

    /**
     * Recovered victim states for players who are not online, keyed by player UUID; a second state
     * for the same player replaces the first.
     */
    private static final Map<UUID, DomainSnapshots.VictimState> PENDING = new HashMap<>();

    private DomainVictims() {}

    /**
     * Creative and spectator players are exempt; every non-player living entity is affected.
     */
    public static boolean canBeAffectedByUnlimitedVoid(LivingEntity living) {
        if (living instanceof ServerPlayer player) {
            return !player.isCreative() && !player.isSpectator();
        }
        return true;
    }

    /** Whether a position relative to the domain centre lies inside the domain volume. */
    public static boolean inside(Vec3 rel) {
        return DomainGeometry.isInside(rel.x, rel.y, rel.z);
    }

    /** Applies the domain sure-hit set to occupants and locks them; simple-domain users are cleared instead. */
    public static void applyDomainSureHit(ServerLevel level, UUID domain, List<UUID> participants, List<LivingEntity> occupants) {
        // Dead entities, the domain's own participants and exempt players are skipped on each
        // pass.
        for (LivingEntity living : occupants) {
            if (!living.isAlive()
                    || participants.contains(living.getUUID())
                    || !canBeAffectedByUnlimitedVoid(living)) {
                continue;
            }
            if (hasSimpleDomainProtection(living)) {
                clearDomainSureHitEffects(living);
                continue;
            }
            // Must be read before lockDomainVictim inserts the lock. Read afterwards, containsKey
            // would always be true and no victim would count as fresh.
            boolean fresh = !LOCKS.containsKey(living.getUUID());
            // Force the victim's Limitless off.
            if (living instanceof ServerPlayer victimPlayer) {
                Infinity.forceOff(victimPlayer);
            }
            // Reapplied on every call, for new and already-locked victims alike.
            applyDomainSureHitEffects(living, SURE_HIT_TICKS);
            lockDomainVictim(living, domain);
            // Only newly-trapped victims change the snapshot.
            if (fresh) {
                // stateOf reads the lock just created, so the snapshot stores the pre-lock
                // position and flight flags. The level's data storage is then told to save, so the
                // new victim is written out right away.
                DomainSnapshots.get(level).recordVictim(domain, stateOf(living.getUUID(), LOCKS.get(living.getUUID())));
                level.getDataStorage().saveAndJoin();
            }
        }
    }

    public static boolean isLocked(UUID id) {
        return LOCKS.containsKey(id);
    }

    /** Whether the entity is a player with an active simple domain. */
    public static boolean hasSimpleDomainProtection(LivingEntity living) {
        return living instanceof ServerPlayer player && GojoTechniques.isSimpleDomainActive(player);
    }

    /**
     * Copies a lock into a snapshot record; the lock must be non-null.
     */
    private static DomainSnapshots.VictimState stateOf(UUID id, Lock lock) {
        return new DomainSnapshots.VictimState(id, lock.x, lock.y, lock.z, lock.yaw, lock.pitch, lock.priorFlying, lock.priorMayfly);
    }

    // ======================================================================
    // Offline snapshot recovery
    // ======================================================================

    /** Re-applies saved victim state to online players; offline ones pend for join. */
    public static void recoverVictims(MinecraftServer server, List<DomainSnapshots.VictimState> victims) {
        for (DomainSnapshots.VictimState victim : victims) {
            ServerPlayer online = server.getPlayerList().getPlayer(victim.id());
            if (online != null) {
                // Recovery clears effects and restores flight only; no lock or position pin is
                // recreated.
                applyRecovered(online, victim);
            } else {
                PENDING.put(victim.id(), victim);
            }
        }
    }

    /** Applies pending snapshots to any players now online. */
    public static void applyPending(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Only players currently online are taken out of PENDING; entries for absent players wait
        // for a later call.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DomainSnapshots.VictimState victim = PENDING.remove(player.getUUID());
            if (victim != null) {
                applyRecovered(player, victim);
            }
        }
    }

    private static void applyRecovered(ServerPlayer player, DomainSnapshots.VictimState victim) {
        clearDomainSureHitEffects(player);
        restoreAbilities(player, victim.priorFlying(), victim.priorMayfly());
    }

    public static int pendingCount() {
        return PENDING.size();
    }

    /** Queues a pending recovery as if the victim were offline. */
    public static void queuePending(DomainSnapshots.VictimState victim) {
        PENDING.put(victim.id(), victim);
    }

    public static void clearPending() {
        PENDING.clear();
    }

    private static void restoreAbilities(ServerPlayer player, boolean priorFlying, boolean priorMayfly) {
        // mayfly comes from the saved flag but is forced true for creative players, and flying is
        // restored only when mayfly ends up true. Example: a survival player saved with
        // flying=true and mayfly=false ends with both false. A creative player saved with both
        // false ends with mayfly=true and flying=false.
        player.getAbilities().mayfly = priorMayfly || player.isCreative();
        player.getAbilities().flying = priorFlying && player.getAbilities().mayfly;
        player.onUpdateAbilities();
    }

    // ======================================================================
    // Sure-hit effects
    // ======================================================================

    public static void applyDomainSureHitEffects(LivingEntity living, int ticks) {
        // The three false flags make each effect non-ambient, with no particles and no icon.
        living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, ticks, SURE_HIT_AMPLIFIER, false, false, false));
        living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, SURE_HIT_AMPLIFIER, false, false, false));
        living.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, ticks, SURE_HIT_AMPLIFIER, false, false, false));
    }

    public static void clearDomainSureHitEffects(LivingEntity living) {
        // Removes the three effects whatever their source, including ones not given by a domain.
        living.removeEffect(MobEffects.SLOWNESS);
        living.removeEffect(MobEffects.WEAKNESS);
        living.removeEffect(MobEffects.MINING_FATIGUE);
    }

    // ======================================================================
    // Victim lock
    // ======================================================================

    /** Pins a victim inside a domain: cancel upward motion and flight, freeze rotation. */
    public static void lockDomainVictim(LivingEntity living, UUID domain) {
        // Capture the lock point once.
        Lock lock = LOCKS.get(living.getUUID());
        // Only the first call for an entity creates the lock. Later calls, including those from
        // holdLocked, reuse the stored pin point and rotation even if the domain argument differs.
        if (lock == null) {
            lock = new Lock(domain, living);
            LOCKS.put(living.getUUID(), lock);
        }

        // Upward motion (knockback, jumping) is cancelled while locked.
        Vec3 motion = living.getDeltaMovement();
        // Only positive y velocity is zeroed, so falling is left alone.
        if (motion.y > 0) {
            LimitlessVelocity.setDeltaMovement(living, new Vec3(motion.x, 0, motion.z));
            living.fallDistance = 0;
        }

        // Revoke flight while locked.
        if (living instanceof ServerPlayer player
                && (player.getAbilities().flying || player.getAbilities().mayfly)) {
            // Both flags are cleared when either one is set; the earlier values survive only in
            // the lock.
            player.getAbilities().flying = false;
            player.getAbilities().mayfly = false;
            player.onUpdateAbilities();
        }

        // Hold rotation.
        living.setYRot(lock.yaw);
        living.setXRot(lock.pitch);
    }

    /** Re-pins locked victims of this domain; drops locks whose entity is gone or dead. */
    public static void holdLocked(ServerLevel level, UUID domain) {
        // Uses an explicit iterator so dead or missing entries can be removed mid-loop. The
        // lockDomainVictim call below finds the existing lock and never puts, so the map does not
        // change in any other way during iteration.
        Iterator<Map.Entry<UUID, Lock>> iterator = LOCKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Lock> entry = iterator.next();
            Lock lock = entry.getValue();
            if (!lock.domain.equals(domain)) {
                continue;
            }
            // getEntity searches only this level. A victim that is elsewhere or not loaded loses
            // its lock here without its flight being restored.
            Entity found = level.getEntity(entry.getKey());
            if (!(found instanceof LivingEntity living) || !living.isAlive()) {
                iterator.remove();
                continue;
            }
            // Uses exact comparison, so any drift from the stored coordinates teleports the victim
            // back with the stored rotation.
            if (living.getX() != lock.x || living.getY() != lock.y || living.getZ() != lock.z) {
                teleport(living, lock.x, lock.y, lock.z, lock.yaw, lock.pitch);
            }
            if (living.getDeltaMovement().lengthSqr() > 0) {
                LimitlessVelocity.setDeltaMovement(living, Vec3.ZERO);
            }
            // Fall distance is reset every tick. lockDomainVictim then reasserts flight revocation
            // and the rotation hold.
            living.fallDistance = 0;
            lockDomainVictim(living, domain);
        }
    }

    /** Releases a domain's victims and restores their pre-lock abilities. */
    public static void unlockDomainVictims(UUID domain, ServerLevel level) {
        // IDs are gathered first because removing entries from LOCKS inside the entry loop would
        // break the iteration.
        List<UUID> released = new ArrayList<>();
        for (Map.Entry<UUID, Lock> entry : LOCKS.entrySet()) {
            if (entry.getValue().domain.equals(domain)) {
                released.add(entry.getKey());
            }
        }
        for (UUID id : released) {
            Lock lock = LOCKS.remove(id);
            Entity found = level.getEntity(id);
            // Entities not found in this level still lose their lock but keep their effects and
            // their revoked flight.
            if (found instanceof LivingEntity living) {
                clearDomainSureHitEffects(living);
                clearDomainLock(living, lock);
            }
        }
    }

    public static void clearDomainLock(LivingEntity living, Lock lock) {
        // Non-players and a null lock do nothing; players get back the flight flags saved when
        // they were first locked.
        if (living instanceof ServerPlayer player && lock != null) {
            restoreAbilities(player, lock.priorFlying, lock.priorMayfly);
        }
    }

    /**
     * Scans every lock of every domain to count this one's.
     */
    public static int lockedCount(UUID domain) {
        int count = 0;
        for (Lock lock : LOCKS.values()) {
            if (lock.domain.equals(domain)) {
                count++;
            }
        }
        return count;
    }

    public static void clearAll() {
        // Clears locks only: PENDING is left for clearPending, and no abilities are restored.
        LOCKS.clear();
    }

    /** Teleports a victim; players are moved through their connection. */
    public static void teleport(LivingEntity living, double x, double y, double z, float yaw, float pitch) {
        if (living instanceof ServerPlayer player) {
            // Players go through their connection, so the client is told the new position and
            // rotation. Other entities use teleportTo, which takes no rotation; lockDomainVictim
            // holds their rotation instead.
            player.connection.teleport(x, y, z, yaw, pitch);
        } else {
            living.teleportTo(x, y, z);
        }
    }
}
