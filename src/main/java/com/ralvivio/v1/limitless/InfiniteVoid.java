/*
 * Runs the domain-expansion lifecycle from a key press to its end. A request is checked, charged
 * and placed in a pending clash, which casters on the same level within 10 blocks can join until
 * its timer runs out. The end-of-tick handler completes each expired clash as a solo domain, a
 * shared domain or a timed open-world clash. Damage between participants is scored, and each clash
 * ends with a winner or a collapse, with cooldowns and lockouts for the losers. Saved snapshots
 * that no live domain holds are undone every tick. All state lives in static collections that are
 * cleared when the server stops.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.common.registry.OukaAttachments;
import com.ralvivio.v1.common.registry.OukaEntities;
import com.ralvivio.v1.limitless.domain.DomainSnapshots;
import com.ralvivio.v1.limitless.domain.DomainVictims;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/**
 * Infinite Void: the Limitless domain expansion.
 *
 * Casting opens a pending clash. Other casters in range may join it before it
 * expires; a single caster gets a domain of their own, several casters share
 * one domain and are scored by the damage they deal to each other. Clashes
 * that include a barrierless (open) domain are fought out in the open world
 * instead.
 */
public final class InfiniteVoid {

    /**
     * Cursed energy charged by requestDomain for a regular (not short) Infinite Void; it is spent
     * before the caster joins or opens any clash.
     */
    public static final float COST_CE           = 30f;

    /** Cost of the short Infinite Void. */
    public static final float SHORT_COST_CE     = 60f;

    /** Five minutes at 20 ticks per second. */
    public static final int COOLDOWN_TICKS      = 6000;

    /** UUID -> the one domain each caster may have up at a time. */
    private static final Map<UUID, DomainExpansionEntity> ACTIVE = new HashMap<>();

    /** Domains whose close is finished on the next server tick. */
    private static final List<DomainExpansionEntity> PENDING_CLOSES = new ArrayList<>();

    /** Clashes still waiting for their join window to run out. */
    private static final List<PendingDomainClash> PENDING_CLASHES = new ArrayList<>();

    /** Clashes currently fought in the open world. */
    private static final List<ActiveOpenWorldClash> ACTIVE_OPEN_WORLD_CLASHES = new ArrayList<>();

    /**
     * Length of an open-world clash, 10 seconds at 20 ticks per second; each new joiner resets the
     * timer to now plus this value.
     */
    public static final int OPEN_CLASH_TICKS = 200;

    /** Squared distance within which a caster joins an existing clash (10 blocks). */
    private static final double JOIN_RADIUS_SQ = 100.0;

    private static final double SHARED_OFFSET = 9.0;

    /**
     * 10 seconds at 20 ticks per second; applyDomainEndPenalty pushes every technique's ready tick
     * and the domain ready tick to at least now plus this value.
     */
    public static final int DOMAIN_LOSS_LOCKOUT_TICKS = 200;

    /**
     * A join window on one level around a fixed centre. Participants keep their join order, and
     * the first one still alive sets the origin of a shared domain. Short and open casters are
     * tracked apart so the clash can pick its wait time and its outcome.
     */
    public static final class PendingDomainClash {
        private final ServerLevel level;
        /**
         * Join order matters: completeSharedClash places the domain in front of the first
         * participant who is still alive.
         */
        private final java.util.List<UUID> participants = new java.util.ArrayList<>();
        private final java.util.List<UUID> shortCasters = new java.util.ArrayList<>();
        /**
         * Any open caster in a clash of two or more turns the whole clash into an open-world fight
         * when the window ends.
         */
        private final java.util.Set<UUID> openCasters = new java.util.HashSet<>();
        private final net.minecraft.world.phys.Vec3 centre;
        /**
         * Reset on every join, so each new caster lengthens the window for everyone.
         */
        private long expiresAt;

        private PendingDomainClash(ServerLevel level, net.minecraft.world.phys.Vec3 centre) {
            this.level = level;
            this.centre = centre;
        }

        /**
         * True once any participant has asked for a short domain; the wait is then recomputed with
         * the short rules for everyone.
         */
        private boolean hasShortDomain() { return !shortCasters.isEmpty(); }
        /**
         * Returns an immutable copy so outside callers cannot change the roster.
         */
        public java.util.List<UUID> participants() { return java.util.List.copyOf(participants); }
        public long expiresAt() { return expiresAt; }
    }

    private InfiniteVoid() {}

    /**
     * Registers four server hooks: closing a domain entity on unload, closing domains on stop,
     * clearing state after stop, and the per-tick driver.
     */
    public static void init() {
        // A domain entity leaving the world closes itself.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD.register((entity, level) -> {
            if (entity instanceof DomainExpansionEntity domain) {
                domain.closeOnRemoval(level);
            }
        });
        // Takes a copy of the active values so the map is not iterated while domains close; a
        // shared domain appears once per caster in that list.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING.register(server ->
                closeForStop(server, java.util.List.copyOf(ACTIVE.values())));
        // Drop all static state once the server has stopped, so a later
        // session in the same process starts clean.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ACTIVE.clear();
            PENDING_CLASHES.clear();
            ACTIVE_OPEN_WORLD_CLASHES.clear();
            PENDING_CLOSES.clear();
            DomainVictims.clearPending();
        });
        // Order each tick: deferred closes finish first, then due clashes complete and stale
        // snapshots are recovered on each level, then open-world clashes are checked, and pending
        // victim work runs last.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
            flushPendingCloses();
            for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                completeDueClashes(level);
                // Restore any saved domain that no live entity owns anymore.
                recoverMissing(level);
            }
            tickOpenWorldClashes(server);
            DomainVictims.applyPending(server);
        });
    }

    /**
     * Close one tick later. The domain stays findable through
     * {@code activeFor} until the close is finished.
     */
    public static void deferClose(DomainExpansionEntity domain) {
        // The domain stays in ACTIVE until finishDeferred runs on the next end-of-tick flush.
        PENDING_CLOSES.add(domain);
    }

    /**
     * Takes entries from the front until the list is empty, so closes queued while finishDeferred
     * runs are finished in the same flush. A domain whose level is not a ServerLevel is dropped
     * without finishing.
     */
    public static void flushPendingCloses() {
        while (!PENDING_CLOSES.isEmpty()) {
            DomainExpansionEntity domain = PENDING_CLOSES.remove(0);
            if (domain.level() instanceof ServerLevel level) domain.finishDeferred(level);
        }
    }

    /** Closes the given domains when the server stops. */
    public static void closeForStop(MinecraftServer server, java.util.List<DomainExpansionEntity> domains) {
        // Deferred closes are finished before the remaining domains close.
        flushPendingCloses();
        for (DomainExpansionEntity domain : domains) {
            if (domain.level() instanceof ServerLevel level) domain.close(level);
        }
    }

    /**
     * Sweep the saved {@link DomainSnapshots} for domains this run no longer
     * holds, and put the level back the way it was: recover the victims,
     * restore the terrain and remove the barrier from the snapshot alone.
     * <p>
     * A snapshot that is still {@link #isLive live} in this process is left
     * alone.
     */
    public static void recoverMissing(ServerLevel level) {
        // Runs every tick for each level, so a snapshot left by an earlier run is undone on the
        // first tick its level is processed.
        DomainSnapshots saved = DomainSnapshots.get(level);
        int recovered = 0;
        for (DomainSnapshots.Snapshot snapshot : saved.all()) {
            // A snapshot whose domain is still open and tracked in ACTIVE is left alone.
            if (isLive(snapshot.id())) continue;
            if (level.getEntity(snapshot.id()) instanceof DomainExpansionEntity stale) {
                // A leftover entity for this snapshot that is no longer tracked.
                stale.abandon();
            }
            // Steps run in order: victims are unlocked and recovered, then the saved cells are
            // restored, then the barrier is cleared, and only then is the snapshot dropped.
            DomainVictims.unlockDomainVictims(snapshot.id(), level);
            DomainVictims.recoverVictims(level.getServer(), snapshot.victims());
            DomainSnapshots.restore(level, snapshot.cells());
            DomainSnapshots.removeBarrier(level, snapshot.origin());
            // The owner still pays the cooldown for a recovered domain.
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(snapshot.owner());
            // The owner may be offline; startCooldown then does nothing, so the cooldown is only
            // set when the owner is online.
            startCooldown(owner, level.getGameTime());
            saved.remove(snapshot.id());
            recovered++;
            OukaMod.LOGGER.info("OUKA Limitless recovered an unclosed Infinite Void {} at {}",
                    snapshot.id(), snapshot.origin());
        }
        // Data storage is written at once, and only when at least one snapshot was removed.
        if (recovered > 0) level.getDataStorage().saveAndJoin();
    }

    /** Whether this run owns an open domain under {@code domain} right now. */
    public static boolean isLive(UUID domain) {
        // Matches the domain entity's own UUID, not the caster key, and skips domains that report
        // closed; a shared domain is checked once per caster but gives the same answer.
        for (DomainExpansionEntity ours : ACTIVE.values()) {
            if (ours.getUUID().equals(domain) && !ours.isClosed()) return true;
        }
        return false;
    }

    /** Test seam: removes the owner's registry entry for this domain. */
    public static void forgetForTest(DomainExpansionEntity domain) { ACTIVE.remove(domain.owner(), domain); }

    /**
     * Server side, from the press. Pressing again while a domain is up closes
     * it. Each refusal is logged with its reason.
     */
    public static boolean requestDomain(ServerPlayer player, boolean shortDomain) {
        // Checks run in order: alive, not already waiting, toggle off an open domain, cooldown,
        // then cost. Energy is spent only after all the others pass.
        ServerLevel level = player.level();
        if (!player.isAlive()) return refuseRequest(player, "the player cannot join a domain clash");
        if (pendingFor(player.getUUID()) != null) {
            return refuseRequest(player, "the player is already waiting in a domain clash");
        }
        // A second press while a domain is up closes it and reports false without a log line or a
        // charge.
        if (cancelActiveDomain(player)) return false;
        LimitlessState state = Limitless.state(player);
        if (level.getGameTime() < state.domainReadyTick()) {
            return refuseRequest(player, "Infinite Void is cooling down");
        }
        // The short domain costs 60 and the regular one 30.
        float cost = shortDomain ? SHORT_COST_CE : COST_CE;
        if (!Limitless.trySpend(player, cost, 0f)) {
            return refuseRequest(player, "not enough cursed energy to start Infinite Void");
        }

        // A running open-world clash nearby takes precedence over pending clashes and over opening
        // a new one.
        if (joinActiveOpenWorldClash(level, player, shortDomain, false)) return true;

        // Joining recomputes the wait after adding the caster, so a short caster who joins
        // switches the whole clash to the short wait.
        PendingDomainClash joinable = findJoinableClash(level, player.position(), level.getGameTime());
        if (joinable != null) {
            joinable.participants.add(player.getUUID());
            if (shortDomain) joinable.shortCasters.add(player.getUUID());
            joinable.expiresAt = level.getGameTime() + DomainClashRules.waitTicks(joinable.hasShortDomain());
            return true;
        }
        // A new clash is centred on the caster's position at the time of the press.
        PendingDomainClash clash = new PendingDomainClash(level, player.position());
        clash.participants.add(player.getUUID());
        if (shortDomain) clash.shortCasters.add(player.getUUID());
        clash.expiresAt = level.getGameTime() + DomainClashRules.waitTicks(clash.hasShortDomain());
        PENDING_CLASHES.add(clash);
        return true;
    }

    /**
     * Returns the first match in creation order. Example: a clash centred 8 blocks away gives 64,
     * which is within 100, so the caster joins; at 11 blocks, 121 is too far. An expired clash
     * that has not been completed yet cannot be joined.
     */
    private static PendingDomainClash findJoinableClash(ServerLevel level, net.minecraft.world.phys.Vec3 at, long now) {
        for (PendingDomainClash clash : PENDING_CLASHES) if (clash.level == level && now < clash.expiresAt
                && clash.centre.distanceToSqr(at) <= JOIN_RADIUS_SQ) return clash;
        return null;
    }

    /** Turns a pending clash into a solo or shared domain. */
    public static void completeClash(PendingDomainClash clash) {
        // Removing first means a clash never completes twice, even if it was already taken off the
        // list.
        PENDING_CLASHES.remove(clash);
        ServerLevel level = clash.level;
        if (clash.participants.size() > 1) { completeSharedClash(level, clash); return; }
        // A clash with no participants ends without a domain.
        if (clash.participants.size() != 1) return;
        UUID ownerId = clash.participants.get(0);
        ServerPlayer owner = clash.level.getServer().getPlayerList().getPlayer(ownerId);
        // An owner who is offline or dead gets no domain; the energy spent on the request is not
        // returned.
        if (owner == null || !owner.isAlive()) return;
        DomainExpansionEntity domain = new DomainExpansionEntity(OukaEntities.DOMAIN_EXPANSION, level);
        // The origin is 9 blocks ahead along the flat look direction. Example: a player at (0, 64,
        // 0) looking toward +x gets an origin of (9, 64, 0).
        BlockPos origin = BlockPos.containing(owner.position().add(clashDirection(owner).scale(9.0)));
        domain.begin(level, ownerId, origin, level.getGameTime());
        level.addFreshEntity(domain); ACTIVE.put(ownerId, domain);
    }

    private static void completeSharedClash(ServerLevel level, PendingDomainClash clash) {
        java.util.List<ServerPlayer> alive = new java.util.ArrayList<>();
        // Only participants who are online and alive are kept, in join order; if none are left, no
        // domain is made.
        for (UUID id : clash.participants) { ServerPlayer p = level.getServer().getPlayerList().getPlayer(id); if (p != null && p.isAlive()) alive.add(p); }
        if (alive.isEmpty()) return;
        ServerPlayer first = alive.get(0);
        BlockPos origin = BlockPos.containing(first.position().add(clashDirection(first).scale(9.0)));
        java.util.List<UUID> ids = new java.util.ArrayList<>(); for (ServerPlayer p : alive) ids.add(p.getUUID());
        // Short casters are copied even when they were dropped as offline.
        java.util.Set<UUID> shorts = new java.util.HashSet<>(clash.shortCasters);
        DomainExpansionEntity domain = new DomainExpansionEntity(OukaEntities.DOMAIN_EXPANSION, level);
        domain.beginClash(level, ids, shorts, origin, level.getGameTime());
        // Every surviving caster maps to the same entity, so each of them can find it through
        // activeFor.
        level.addFreshEntity(domain); for (UUID id : ids) ACTIVE.put(id, domain);
    }

    /**
     * Drops the vertical part of the look vector. Looking almost straight up or down leaves a
     * horizontal length under 0.01, so +z is used; otherwise the vector is normalized to length 1
     * so scale(9.0) moves exactly 9 blocks.
     */
    private static net.minecraft.world.phys.Vec3 clashDirection(ServerPlayer player) {
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(look.x, 0, look.z);
        return flat.lengthSqr() < 0.0001 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : flat.normalize();
    }

    public static void recordClashDamage(UUID victim, UUID attacker, float amount) {
        // !(amount > 0) rejects zero, negative and NaN amounts.
        if (victim == null || attacker == null || !(amount > 0)) return;
        // Credits the attacker in every open-world clash that holds both attacker and victim.
        for (ActiveOpenWorldClash clash : ACTIVE_OPEN_WORLD_CLASHES) {
            if (clash.participants.contains(victim) && clash.participants.contains(attacker)) {
                clash.damageByCaster.merge(attacker, amount, Float::sum);
            }
        }
        // Domain scoring goes through the attacker's entry and counts only in a domain with two or
        // more participants that holds both players; solo domains are not scored.
        DomainExpansionEntity domain = ACTIVE.get(attacker);
        if (domain == null || domain.isClosed()) return;
        java.util.List<UUID> participants = domain.participants();
        if (participants.size() < 2 || !participants.contains(attacker) || !participants.contains(victim)) return;
        domain.addClashDamage(attacker, amount);
    }

    /**
     * The score key for clash damage: technique projectiles count for their
     * owner, anything else for the source's attacking entity, if any.
     */
    public static UUID clashDamageOwner(DamageSource source) {
        // Projectiles are checked first so a technique's hit scores for its caster; otherwise the
        // source's attacking entity scores, and null means nobody does.
        Entity direct = source.getDirectEntity();
        if (direct instanceof LapseBlueEntity blue) return blue.ownerUuid();
        if (direct instanceof ReversalRedEntity red) return red.ownerUuid();
        if (direct instanceof HollowPurpleEntity purple) return purple.ownerUuid();
        Entity attacker = source.getEntity();
        return attacker == null ? null : attacker.getUUID();
    }

    public static void decideClash(ServerLevel level, DomainExpansionEntity domain) {
        // A null result is treated as a tie and collapses the clash.
        UUID winner = DomainClashRules.winnerOrTie(domain.participants(), domain.damageByCaster());
        if (winner == null) collapseDomainClash(level, domain);
        else resolveDomainClashWinner(level, domain, winner);
    }

    /**
     * Drops dead participants with the loss penalty. Returns true when this
     * closed the domain or decided its winner.
     */
    public static boolean handleDeadParticipants(ServerLevel level, DomainExpansionEntity domain) {
        // A participant not found in this level, whether offline, in another dimension or removed,
        // counts as dead just like one that is not alive. Only players get the cooldown and
        // penalty.
        long now = level.getGameTime();
        boolean removed = false;
        for (UUID id : domain.participants()) {
            Entity entity = level.getEntity(id);
            if (entity instanceof net.minecraft.world.entity.LivingEntity living && living.isAlive()) continue;
            if (entity instanceof ServerPlayer player) {
                startCooldown(player, now);
                applyDomainEndPenalty(player, now);
            }
            domain.dropParticipant(id); ACTIVE.remove(id, domain); removed = true;
        }
        if (!removed) return false;
        // With nobody left the domain closes; with one left that caster wins by default and the
        // domain resolves to them.
        if (domain.participants().isEmpty()) { domain.close(level); return true; }
        if (domain.participants().size() == 1) {
            resolveDomainClashWinner(level, domain, domain.participants().get(0));
            return true;
        }
        return false;
    }

    /**
     * Every online participant gets the end penalty but no full cooldown, so the domain ready tick
     * rises only to at least now plus 200.
     */
    private static void collapseDomainClash(ServerLevel level, DomainExpansionEntity domain) {
        long now = level.getGameTime();
        for (UUID id : domain.participants()) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
            if (player == null) continue;
            applyDomainEndPenalty(player, now); player.sendOverlayMessage(Component.literal("Domain Clash collapsed"));
        }
        domain.close(level);
    }

    private static void resolveDomainClashWinner(ServerLevel level, DomainExpansionEntity domain, UUID winner) {
        // Whether the winner cast a short domain is read before the losers are processed, then
        // passed to resolveTo.
        long now = level.getGameTime(); boolean shortWinner = domain.isShortCaster(winner);
        for (UUID id : domain.participants()) {
            if (id.equals(winner)) continue;
            // The loser's entry is removed even when they are offline; only online losers get the
            // cooldown, penalty and message. The winner keeps their entry.
            ACTIVE.remove(id, domain);
            ServerPlayer loser = level.getServer().getPlayerList().getPlayer(id);
            if (loser != null) {
                startCooldown(loser, now);
                applyDomainEndPenalty(loser, now);
                loser.sendOverlayMessage(Component.literal("Domain Clash Lost"));
            }
        }
        domain.resolveTo(winner, shortWinner, now);
    }

    static void applyDomainEndPenalty(ServerPlayer player, long now) {
        // Math.max keeps any longer wait already set. Example: now 1000 gives until 1200; a lapse
        // ready at 1100 moves to 1200, but a domain ready at 7000 stays at 7000.
        Infinity.forceOff(player); long until = now + DOMAIN_LOSS_LOCKOUT_TICKS;
        LimitlessState state = Limitless.state(player);
        state = state.withLapseBlueReadyTick(Math.max(state.lapseBlueReadyTick(), until))
                .withReversalRedReadyTick(Math.max(state.reversalRedReadyTick(), until))
                .withHollowPurpleReadyTick(Math.max(state.hollowPurpleReadyTick(), until))
                .withDomainReadyTick(Math.max(state.domainReadyTick(), until))
                .withDomainLossLockout(until);
        player.setAttached(OukaAttachments.LIMITLESS, state);
    }

    /** Test-only: requests a domain and completes its clash at once. */
    public static DomainExpansionEntity activateNowForTest(ServerPlayer player) {
        // Returns null when the request is refused or the press only closed an existing domain.
        if (!requestDomain(player, false)) return null;
        PendingDomainClash clash = pendingFor(player.getUUID());
        // If the caster joined a clash that was already pending, completing it early builds a
        // shared domain for all its current participants.
        if (clash == null) return null; completeClash(clash);
        return ACTIVE.get(player.getUUID());
    }

    private static void completeDueClashes(ServerLevel level) {
        long now = level.getGameTime();
        // Iterates a copy because completion removes entries from the live list. Only clashes on
        // this level that have reached expiresAt are handled.
        for (PendingDomainClash clash : java.util.List.copyOf(PENDING_CLASHES)) {
            if (clash.level != level || now < clash.expiresAt) continue;
            PENDING_CLASHES.remove(clash);
            // Any open caster among two or more participants makes it an open-world clash; every
            // other case goes through finishPending.
            if (!clash.openCasters.isEmpty() && clash.participants.size() > 1) startOpenWorldClash(level, clash);
            else finishPending(level, clash);
        }
    }

    /** A lone open caster resumes their shrine; anything else completes as a domain. */
    private static void finishPending(ServerLevel level, PendingDomainClash clash) {
        // A lone open caster gets no barrier domain, while a lone barrier caster or a mixed group
        // with no open caster is built by completeClash.
        if (clash.participants.size() == 1 && clash.openCasters.contains(clash.participants.get(0))) {
            // playerOf returns null for a dead caster or one on another level, so the shrine is
            // then not resumed.
            ServerPlayer owner = playerOf(level, clash.participants.get(0));
            if (owner != null) SukunaShrine.resumeAfterClash(owner, level.getGameTime());
            return;
        }
        completeClash(clash);
    }

    /** Joins or opens a clash for a barrierless (open) domain. */
    public static void requestBarrierlessDomain(ServerPlayer player) {
        // Fails silently. Unlike requestDomain, no cooldown, cost or existing domain is checked
        // here.
        ServerLevel level = player.level();
        if (!player.isAlive() || pendingFor(player.getUUID()) != null) return;
        if (joinActiveOpenWorldClash(level, player, false, true)) return;
        long now = level.getGameTime();
        PendingDomainClash joinable = findJoinableClash(level, player.position(), now);
        if (joinable != null) {
            joinable.participants.add(player.getUUID());
            joinable.openCasters.add(player.getUUID());
            joinable.expiresAt = now + DomainClashRules.waitTicks(joinable.hasShortDomain());
            return;
        }
        PendingDomainClash clash = new PendingDomainClash(level, player.position());
        clash.participants.add(player.getUUID());
        clash.openCasters.add(player.getUUID());
        // A newly opened barrierless clash has no short caster, so the regular wait applies.
        clash.expiresAt = now + DomainClashRules.waitTicks(false);
        PENDING_CLASHES.add(clash);
    }

    /**
     * Joins the first clash on the same level within 10 blocks that the player is not already in.
     * The player's score starts at 0, and the timer is reset for everyone.
     */
    private static boolean joinActiveOpenWorldClash(ServerLevel level, ServerPlayer player, boolean shortDomain, boolean open) {
        long now = level.getGameTime(); UUID id = player.getUUID();
        for (ActiveOpenWorldClash clash : ACTIVE_OPEN_WORLD_CLASHES) {
            if (clash.level != level || clash.center.distanceToSqr(player.position()) > JOIN_RADIUS_SQ
                    || clash.participants.contains(id)) continue;
            clash.participants.add(id); clash.damageByCaster.put(id, 0f);
            if (open) clash.openCasters.add(id);
            if (shortDomain) clash.shortCasters.add(id);
            clash.expiresAt = now + OPEN_CLASH_TICKS;
            player.sendOverlayMessage(Component.literal("Domain Clash"));
            return true;
        }
        return false;
    }

    private static void startOpenWorldClash(ServerLevel level, PendingDomainClash pending) {
        // Participants who are offline, dead or on another level are dropped before the clash
        // starts.
        pending.participants.removeIf(id -> playerOf(level, id) == null);
        // With fewer than two left, the clash falls back to finishPending, which can give a lone
        // open caster their shrine back or build a barrier domain.
        if (pending.participants.size() < 2) {
            finishPending(level, pending);
            return;
        }
        long expires = level.getGameTime() + OPEN_CLASH_TICKS;
        // The constructor copies the lists, so the pending clash's collections are not shared with
        // the running clash.
        ActiveOpenWorldClash clash = new ActiveOpenWorldClash(level, pending.centre, expires,
                pending.participants, pending.openCasters, pending.shortCasters);
        ACTIVE_OPEN_WORLD_CLASHES.add(clash);
        for (UUID id : pending.participants) {
            ServerPlayer player = playerOf(level, id);
            if (player != null) player.sendOverlayMessage(Component.literal("Domain Clash"));
        }
    }

    private static void tickOpenWorldClashes(MinecraftServer server) {
        // Iterates a copy because finished clashes are removed from the live list during the loop.
        for (ActiveOpenWorldClash clash : java.util.List.copyOf(ACTIVE_OPEN_WORLD_CLASHES)) {
            ServerLevel level = clash.level;
            // Participants who leave the level, log out or die are dropped each tick. A clash is
            // resolved once fewer than two remain or the timer runs out.
            clash.participants.removeIf(id -> playerOf(level, id) == null);
            if (clash.participants.size() < 2 || level.getGameTime() >= clash.expiresAt) {
                resolveOpenWorldClash(level, clash);
                ACTIVE_OPEN_WORLD_CLASHES.remove(clash);
            }
        }
    }

    private static void resolveOpenWorldClash(ServerLevel level, ActiveOpenWorldClash clash) {
        // A null winner means a tie, and every participant is treated as a loser.
        UUID winner = DomainClashRules.winnerOrTie(clash.participants, clash.damageByCaster);
        long now = level.getGameTime();
        for (UUID id : java.util.List.copyOf(clash.participants)) {
            ServerPlayer player = playerOf(level, id); if (player == null) continue;
            if (id.equals(winner)) player.sendOverlayMessage(Component.literal("Domain Clash Won"));
            else {
                // Losers get their shrine cancelled, the full domain cooldown and the end penalty;
                // the message says whether the clash collapsed or was lost.
                SukunaShrine.cancelAfterClash(id); startCooldown(player, now);
                applyDomainEndPenalty(player, now);
                player.sendOverlayMessage(Component.literal(winner == null ? "Domain Clash collapsed" : "Domain Clash Lost"));
            }
        }
        if (winner == null) return;
        ServerPlayer winnerPlayer = playerOf(level, winner);
        // An open-caster winner resumes their shrine and gets no barrier domain.
        if (clash.openCasters.contains(winner)) {
            if (winnerPlayer != null) SukunaShrine.resumeAfterClash(winnerPlayer, now);
            return;
        }
        // A winner who cast a barrier domain gets it as a solo domain.
        if (winnerPlayer == null) return;
        // A barrier winner who is still present gets a solo domain at once, placed 9 blocks ahead
        // of their current position and keeping the short flag they joined with.
        PendingDomainClash solo = new PendingDomainClash(level, winnerPlayer.position());
        solo.participants.add(winner);
        if (clash.shortCasters.contains(winner)) solo.shortCasters.add(winner);
        completeClash(solo);
    }

    private static ServerPlayer playerOf(ServerLevel level, UUID id) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(id);
        // Null for a player who is offline, dead or on a different level; most of the clash code
        // uses this to treat such players as gone.
        return player == null || !player.isAlive() || player.level() != level ? null : player;
    }

    /**
     * Linear scan over every open-world clash on all levels.
     */
    public static boolean isOpenWorldClashParticipant(UUID id) {
        for (ActiveOpenWorldClash clash : ACTIVE_OPEN_WORLD_CLASHES) {
            if (clash.participants.contains(id)) return true;
        }
        return false;
    }

    /**
     * The running state of an open-world clash. Every field except damageByCaster and expiresAt is
     * fixed once the clash starts, although the participant list can still grow and shrink.
     */
    public static final class ActiveOpenWorldClash {
        private final ServerLevel level;
        private final net.minecraft.world.phys.Vec3 center;
        private final java.util.List<UUID> participants;
        private final java.util.Set<UUID> openCasters;
        private final java.util.Set<UUID> shortCasters;
        private final java.util.Map<UUID, Float> damageByCaster = new java.util.HashMap<>();
        private long expiresAt;

        ActiveOpenWorldClash(ServerLevel level, net.minecraft.world.phys.Vec3 center, long expiresAt,
                             java.util.List<UUID> participants, java.util.Collection<UUID> openCasters,
                             java.util.Collection<UUID> shortCasters) {
            this.level = level; this.center = center; this.expiresAt = expiresAt;
            this.participants = new java.util.ArrayList<>(participants);
            this.openCasters = new java.util.HashSet<>(openCasters);
            this.shortCasters = new java.util.HashSet<>(shortCasters);
            // Every participant starts at 0 so each caster has a score entry even if they never
            // land a hit.
            for (UUID id : this.participants) damageByCaster.put(id, 0f);
        }

        public java.util.List<UUID> participants() { return java.util.List.copyOf(participants); }
        /**
         * Returns immutable copies so callers cannot change the live scores or roster.
         */
        public java.util.Map<UUID, Float> damageByCaster() { return java.util.Map.copyOf(damageByCaster); }
        public long expiresAt() { return expiresAt; }
    }

    /**
     * Returns the first pending clash on any level that lists the player.
     */
    private static PendingDomainClash pendingFor(UUID owner) {
        for (PendingDomainClash clash : PENDING_CLASHES) {
            if (clash.participants.contains(owner)) return clash;
        }
        return null;
    }

    private static boolean cancelActiveDomain(ServerPlayer player) {
        // Returns true whenever an entry exists, even when its level is not a ServerLevel and
        // nothing is closed.
        DomainExpansionEntity domain = ACTIVE.get(player.getUUID());
        if (domain == null) return false;
        if (domain.level() instanceof ServerLevel level) domain.close(level);
        return true;
    }

    /**
     * The entry can be a domain that reports closed; isLive and recordClashDamage check isClosed
     * for that reason.
     */
    public static DomainExpansionEntity activeFor(UUID owner) { return ACTIVE.get(owner); }

    /** Stop tracking a domain under every caster that holds it. */
    public static void forget(DomainExpansionEntity domain) {
        // Matches by identity, so a shared domain is removed under every caster at once, unlike
        // forgetForTest, which removes only the owner's entry.
        ACTIVE.values().removeIf(known -> known == domain);
    }

    /** The 5-minute recharge. */
    public static void startCooldown(ServerPlayer owner, long gameTime) {
        // A null owner is ignored, which lets recoverMissing pass a player who is offline. The
        // ready tick is overwritten, not maxed.
        if (owner == null) return;
        owner.setAttached(OukaAttachments.LIMITLESS,
                Limitless.state(owner).withDomainReadyTick(gameTime + COOLDOWN_TICKS));
    }

    /**
     * Always returns false so callers can return its result directly after logging the reason.
     */
    private static boolean refuseRequest(ServerPlayer player, String why) {
        OukaMod.LOGGER.info("OUKA Limitless from {} refused Infinite Void: {}",
                player.nameAndId().name(), why);
        return false;
    }
}
