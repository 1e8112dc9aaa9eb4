/*
 * Runs a timed area ability on the server, keyed by the caster's UUID. use() either collapses the
 * caster's live shrine or spends CE, stores a new Shrine in ACTIVE and starts a cooldown in READY.
 * The end-of-tick handler drives tick() for each online player: it expires the shrine, resends
 * visuals every 20 ticks, and after the activation delay runs a pulse every PULSE_TICKS ticks. A
 * pulse damages nearby living targets on alternate pulses and carves terrain in growing rings,
 * resuming through a stored column cursor. Both maps are cleared when the server stops.
 */
package com.ralvivio.v1.limitless;

import com.ralvivio.v1.OukaMod;
import com.ralvivio.v1.limitless.entity.DismantleEntity;
import com.ralvivio.v1.limitless.entity.DomainExpansionEntity;
import com.ralvivio.v1.limitless.entity.HollowPurpleEntity;
import com.ralvivio.v1.limitless.entity.LapseBlueEntity;
import com.ralvivio.v1.limitless.entity.OpenEntity;
import com.ralvivio.v1.limitless.entity.ReversalRedEntity;
import com.ralvivio.v1.limitless.net.SukunaShrineVisualPayload;
import com.ralvivio.v1.mixin.LivingEntityHurtCooldownAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Sukuna Slot 3: Malevolent Shrine, an open domain that periodically cuts
 * living targets and carves the terrain in growing rings.
 */
public final class SukunaShrine {
    public static final int ABILITY = 3;
    /**
     * Checked with canSpend and then spent in use() before the shrine is created.
     */
    public static final float COST_CE = 30f;
    /**
     * 6000 ticks, which is 300 seconds at 20 ticks per second. It is set when the shrine opens, so
     * collapsing early does not shorten it.
     */
    public static final int COOLDOWN_TICKS = 20 * 300;
    /**
     * 1200 ticks (60 seconds) after opening; resumeAfterClash can push the end later.
     */
    public static final int LIFETIME_TICKS = 20 * 60;
    /**
     * Pulses wait 40 ticks (2 seconds) after opening, unless the caster is in an open-world clash.
     */
    public static final int ACTIVATE_DELAY_TICKS = 40;
    /**
     * One pulse per 5 ticks; damage lands on every other pulse, so once per 10 ticks.
     */
    public static final int PULSE_TICKS = 5;

    /**
     * shrineRadius returns this value, so every shrine opened through use() has radius 100.
     */
    public static final int DEFAULT_RADIUS = 100;
    public static final int MIN_RADIUS = 25;
    public static final int MAX_RADIUS = 100;

    /**
     * Multiplied by DEFAULT_RADIUS / radius clamped to [1, MAX_DAMAGE_SCALE]; at radius 100 the
     * scale is 1, giving 7.5 before outputDamage.
     */
    public static final float BASE_DAMAGE = 7.5f;
    public static final float MAX_DAMAGE_SCALE = 2.5f;
    /**
     * Removed blocks per pulse; reaching it stops the batch mid-column.
     */
    public static final int BLOCK_LIMIT_PER_PULSE = 2048;
    /**
     * Columns visited per pulse, counting columns skipped by the ring test.
     */
    public static final int COLUMN_LIMIT_PER_PULSE = 768;
    /**
     * Upper bound for the reported destructionCount; carving continues after it is reached.
     */
    public static final int DESTRUCTION_FULL_BLOCKS = 100_000;
    public static final int VISUAL_EVERY_TICKS = 20;
    /**
     * Sweep particles per damage pulse, shared across all victims of that pulse.
     */
    public static final int CUT_LIMIT_PER_PULSE = 24;

    /**
     * At most one shrine per owner UUID. Both maps are plain HashMaps touched from server event
     * handlers.
     */
    private static final Map<UUID, Shrine> ACTIVE = new HashMap<>();
    /**
     * Game tick at which the owner may open a new shrine; a missing entry reads as 0, meaning
     * ready.
     */
    private static final Map<UUID, Long> READY = new HashMap<>();
    /**
     * Optional hook that receives every visual payload addressed to a viewer.
     */
    public static volatile BiConsumer<ServerPlayer, SukunaShrineVisualPayload> visualCapture;

    private SukunaShrine() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Iterates over a snapshot of the player list.
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) tick(player);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Prevents shrines and cooldowns from one server run carrying over into the next
            // within the same process.
            ACTIVE.clear();
            READY.clear();
        });
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> syncVisualsTo(handler.getPlayer()));
    }

    /**
     * Checks run in a fixed order: the Domain Amplification refusal, then toggle-off, then
     * cooldown, then CE. Returns true when a shrine was opened or collapsed.
     */
    public static boolean use(ServerPlayer player) {
        ServerLevel level = player.level();
        long now = level.getGameTime();
        if (GojoTechniques.isAmplificationActive(player)) {
            return refuse(player, "Domain Amplification blocks spells");
        }
        // Collapsing comes before the cooldown check, so a live shrine can be dismissed during its
        // own cooldown. It costs nothing and leaves READY unchanged.
        if (ACTIVE.containsKey(player.getUUID())) {
            Shrine collapsed = ACTIVE.remove(player.getUUID());
            sendVisual(player, collapsed, false, false);
            player.sendOverlayMessage(Component.literal("Malevolent Shrine collapsed"));
            return true;
        }
        if (now < READY.getOrDefault(player.getUUID(), 0L))
            return refuse(player, "Malevolent Shrine is cooling down");
        if (!Limitless.state(player).canSpend(COST_CE, 0f)) {
            player.sendOverlayMessage(Component.literal("Not enough CE: Malevolent Shrine"));
            return false;
        }
        // canSpend already passed, so the boolean returned by trySpend is not checked.
        Limitless.trySpend(player, COST_CE, 0f);
        // The random seed travels in every visual packet for this shrine, so each resend describes
        // the same shrine.
        Shrine shrine = new Shrine(player.position(), shrineRadius(player),
                now + LIFETIME_TICKS, now + ACTIVATE_DELAY_TICKS, player.getRandom().nextLong());
        ACTIVE.put(player.getUUID(), shrine);
        sendVisual(player, shrine, true, true);
        InfiniteVoid.requestBarrierlessDomain(player);
        // The cooldown starts at opening, so it runs concurrently with the 60-second lifetime.
        READY.put(player.getUUID(), now + COOLDOWN_TICKS);
        player.sendOverlayMessage(Component.literal("Malevolent Shrine: Open Domain"));
        return true;
    }

    static int shrineRadius(ServerPlayer player) {
        return DEFAULT_RADIUS;
    }

    public static void resumeAfterClash(ServerPlayer owner, long now) {
        Shrine shrine = ACTIVE.get(owner.getUUID());
        if (shrine == null) return;
        // Activate right away and keep it alive for at least a full lifetime from now.
        shrine.activateTick = now;
        shrine.expireTick = Math.max(
                shrine.expireTick, now + LIFETIME_TICKS);
    }

    /**
     * Drops the shrine without a collapse visual or message, like forget.
     */
    public static void cancelAfterClash(UUID owner) { ACTIVE.remove(owner); }

    /** Drops the shrine without sending a collapse visual. */
    public static void forget(UUID owner) {
        ACTIVE.remove(owner);
    }

    /** Read-only views of the shrine state. */
    public static boolean isActive(UUID owner) { return ACTIVE.containsKey(owner); }
    /**
     * These getters return 0 for owners without a live shrine, so callers cannot tell a missing
     * shrine from a fresh one.
     */
    public static int destructionCount(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0 : shrine.destructionCount;
    }
    public static int destructionRadius(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0 : shrine.destructionRadius;
    }
    public static int cursor(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0 : shrine.cursor;
    }
    public static int damagePulseIndex(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0 : shrine.damagePulseIndex;
    }
    public static long activateTick(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0L : shrine.activateTick;
    }
    public static long expireTick(UUID owner) {
        Shrine shrine = ACTIVE.get(owner);
        return shrine == null ? 0L : shrine.expireTick;
    }
    public static long readyTick(UUID owner) {
        return READY.getOrDefault(owner, 0L);
    }

    /**
     * Per-player step, called once per server tick for each online player. Players without a
     * shrine, or not in a ServerLevel, are skipped.
     */
    static void tick(ServerPlayer player) {
        Shrine shrine = ACTIVE.get(player.getUUID());
        if (shrine == null || !(player.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        // A non-positive expireTick disables expiry.
        if (shrine.expireTick > 0L && now >= shrine.expireTick) {
            ACTIVE.remove(player.getUUID());
            sendVisual(player, shrine, false, false);
            player.sendOverlayMessage(Component.literal("Malevolent Shrine collapsed"));
            return;
        }
        // Runs on game-time multiples of 20, before and after activation alike, so the ring and
        // resync show even during the opening delay.
        if (now % VISUAL_EVERY_TICKS == 0L) {
            renderRing(level, shrine.center, shrine.radius);
            // Periodic resync packet; no per-tick traffic.
            sendVisual(player, shrine, false, true);
        }
        boolean openClash = InfiniteVoid.isOpenWorldClashParticipant(player.getUUID());
        // Nothing happens before activation unless the caster is in an open-world clash.
        if (!openClash && now < shrine.activateTick) return;
        // Seeding pulseTick with PULSE_TICKS makes the increment below reach 6 ≥ 5, so the first
        // pulse fires on the first active tick.
        if (!shrine.started) { shrine.started = true; shrine.pulseTick = PULSE_TICKS; }

        shrine.pulseTick++;
        if (shrine.pulseTick < PULSE_TICKS) return;
        shrine.pulseTick = 0;
        int radius = shrine.radius;
        // A ring in progress keeps its target radius until it is finished.
        int previous = shrine.destructionRadius;
        // Example: radius 100 gives ceil(5) = 5, max(2, 5) = 5, times 4 = 20 blocks per ring step.
        // Radius 25 gives ceil(1.25) = 2, so 8.
        int perPulse = Math.max(2, Mth.ceil(radius / 20f)) * 4;
        // Once carving reaches the full radius, each new ring spans 0 to radius. The whole disk is
        // swept again repeatedly rather than stopping. For radius 100 the rings grow 0→20, 20→40
        // and so on up to 80→100, then repeat 0→100.
        boolean finished = previous >= radius;
        int nextRadius = finished ? radius : Math.min(radius, previous + perPulse);
        int innerRadius = finished ? 0 : previous;
        // A target of 0 means no ring is in progress, so a new ring
        // starts at column 0. Otherwise the stored target is kept so the cursor still matches the
        // grid it was computed for.
        if (shrine.targetRadius == 0) {
            shrine.targetRadius = nextRadius;
            shrine.cursor = 0;
        } else {
            nextRadius = shrine.targetRadius;
        }
        // The index advances even on clash pulses, so the alternation holds when a clash ends.
        int damageIndex = shrine.damagePulseIndex++;
        // Living targets are hit on every other pulse, never during an open-world clash.
        boolean damage = !openClash && damageIndex % 2 == 0;
        pulse(level, player, shrine, radius, innerRadius, nextRadius, damage);
    }

    private static void pulse(ServerLevel level, ServerPlayer caster, Shrine shrine,
                              int radius, int innerRadius, int nextRadius, boolean damage) {
        // Damage uses the full shrine radius, not the carved radius.
        if (damage) damageVictims(level, caster, shrine.center, radius);
        ShrineDestructionBatch batch = destroyOpenShrineBlocks(
                level, shrine.center, innerRadius, nextRadius, shrine.cursor,
                BLOCK_LIMIT_PER_PULSE);
        if (batch.removed() > 0) {
            // Clamped to DESTRUCTION_FULL_BLOCKS; the sum is taken before clamping, so it cannot
            // overflow for any realistic batch.
            shrine.destructionCount = Math.min(DESTRUCTION_FULL_BLOCKS,
                    shrine.destructionCount + batch.removed());
        }
        // A complete batch clears targetRadius, so the next tick picks a fresh ring from
        // destructionRadius.
        if (batch.complete()) {
            // A finished ring becomes the new destruction radius.
            shrine.destructionRadius = nextRadius;
            shrine.targetRadius = 0;
            shrine.cursor = 0;
        } else {
            // Continue the ring from this column on the next pulse.
            shrine.cursor = batch.nextCursor();
        }
    }

    private static void damageVictims(ServerLevel level, ServerPlayer caster,
                                      Vec3 center, int radius) {
        long now = level.getGameTime();
        // Example: radius 100 gives 1.0; radius 50 gives 2.0; radius 25 gives 4.0, clamped to 2.5.
        float scale = Mth.clamp(DEFAULT_RADIUS / (float) radius, 1f, MAX_DAMAGE_SCALE);
        float raw = LimitlessOutput.outputDamage(BASE_DAMAGE * scale, caster, now, false);
        // Covers the whole dome: 2·radius wide horizontally, from two blocks below the center up
        // to radius above it. The exact shape test follows per victim.
        AABB box = new AABB(center.x - radius, center.y - 2, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        int cuts = 0;
        List<LivingEntity> victims = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class, box,
                v -> canShrineDamage(caster, v)));
        for (LivingEntity victim : victims) {
            // Players with Simple Domain active take no damage and produce no cut particles.
            if (victim instanceof ServerPlayer hit
                    && GojoTechniques.isSimpleDomainActive(hit)) {
                continue;
            }
            // Targets count inside a dome above the center, down to two blocks below it.
            Vec3 delta = victim.position().subtract(center);
            // Below the center, only horizontal distance counts. Example: a victim at dy −1 and dx
            // 99 tests 9801 ≤ 10000 and is hit.
            double verticalUp = Math.max(0.0, delta.y);
            if (delta.y < -2.0
                    || delta.x * delta.x + verticalUp * verticalUp
                    + delta.z * delta.z > (double) radius * radius) continue;
            float dealt = dealtTo(victim, raw);
            hurt(level, caster, victim, dealt);
            // Bounded sweep particles, only shown near players.
            cuts = standInCuts(level, victim, cuts);
        }
    }

    /**
     * Scales the shrine damage for a player, depending on whether Falling
     * Blossom is active.
     */
    public static float dealtTo(LivingEntity victim, float raw) {
        if (victim instanceof ServerPlayer player) {
            return raw * GojoTechniques.shrineDamageFactor(GojoTechniques.isFallingBlossomActive(player));
        }
        return raw;
    }

    /**
     * Emits one to three sweep particles at the victim's mid-height. It returns the updated count
     * and emits nothing once the cap is reached or no living player is within 40 blocks.
     */
    private static int standInCuts(ServerLevel level, LivingEntity victim, int cuts) {
        if (cuts >= CUT_LIMIT_PER_PULSE || !hasNearbyPlayer(level, victim.position(), NEARBY_PLAYER_RADIUS)) return cuts;
        int particles = 1 + level.getRandom().nextInt(3);
        for (int i = 0; i < particles && cuts < CUT_LIMIT_PER_PULSE; i++, cuts++) {
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, victim.getX(), victim.getY(0.5),
                    victim.getZ(), 1, 0, 0, 0, 0);
        }
        return cuts;
    }

    static boolean canShrineDamage(ServerPlayer caster, LivingEntity victim) {
        // Widening to Object lets instanceof test these entity classes without a compile-time
        // check against LivingEntity.
        Object entity = victim;
        // Excludes the caster, dead entities and the listed technique entities.
        return victim != caster && victim.isAlive()
                && !(entity instanceof DismantleEntity || entity instanceof OpenEntity
                || entity instanceof DomainExpansionEntity || entity instanceof LapseBlueEntity
                || entity instanceof ReversalRedEntity || entity instanceof HollowPurpleEntity);
    }

    /**
     * Damage is magic-typed and attributed to the caster, routed through
     * Infinity.hurtThroughInfinity. Clash damage is recorded only when the hit applied.
     */
    private static void hurt(ServerLevel level, ServerPlayer caster, LivingEntity victim, float amount) {
        // Clear the hurt cooldown so every pulse can land.
        ((LivingEntityHurtCooldownAccessor) victim).ouka$setDamageCooldownTime(0);
        boolean applied = Infinity.hurtThroughInfinity(victim, level,
                level.damageSources().source(DamageTypes.MAGIC, caster, caster), amount);
        if (!applied) return;
        // Clear it again so this hit does not block the next pulse.
        ((LivingEntityHurtCooldownAccessor) victim).ouka$setDamageCooldownTime(0);
        InfiniteVoid.recordClashDamage(victim.getUUID(), caster.getUUID(), amount);
    }

    static boolean hasNearbyPlayer(ServerLevel level, Vec3 at, double radius) {
        // Compares squared distances; the bound is inclusive.
        double radiusSq = radius * radius;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && player.distanceToSqr(at) <= radiusSq) return true;
        }
        return false;
    }

    private static final double NEARBY_PLAYER_RADIUS = 40.0;
    /**
     * Cast to int when computing the lowest carved Y, so carving stops two blocks below
     * floor(center.y).
     */
    private static final double BELOW_LIMIT = -2.0;
    private static final int SILENT_FLAGS = 18;

    /**
     * Carves the columns between the inner and target radius, from the surface
     * down to two blocks below the center, starting at the cursor. Stops early
     * at the column limit or the block limit and reports where to resume.
     */
    static ShrineDestructionBatch destroyOpenShrineBlocks(
            ServerLevel level, Vec3 center, int previousRadius, int nextRadius,
            int startCursor, int blockLimit) {
        if (nextRadius <= 0 || previousRadius >= nextRadius) {
            return new ShrineDestructionBatch(0, true, 0);
        }
        int side = nextRadius * 2 + 1;
        double outerSquared = (double) nextRadius * nextRadius;
        double innerSquared = (double) previousRadius * previousRadius;
        int columns = side * side;
        // Keeps a stale cursor inside the grid; a cursor equal to the column count finishes at
        // once as complete.
        int cursor = Mth.clamp(startCursor, 0, columns);
        int total = 0;
        int visitedColumns = 0;
        for (int offset = cursor; offset < columns; offset++) {
            if (visitedColumns >= COLUMN_LIMIT_PER_PULSE) {
                // Returns the unvisited offset, so the next call resumes exactly there.
                return new ShrineDestructionBatch(offset, false, total);
            }
            visitedColumns++;
            int dx = offset % side - nextRadius;
            int dz = offset / side - nextRadius;
            double horizontalSquared = (double) dx * dx + (double) dz * dz;
            // The inner bound is exclusive, so columns exactly at the previous radius are carved
            // again.
            if (horizontalSquared < innerSquared || horizontalSquared > outerSquared) continue;
            int x = Mth.floor(center.x) + dx;
            int z = Mth.floor(center.z) + dz;
            // The floor is clamped into the world's height range; if the surface is lower than it,
            // the loop below does nothing.
            int low = Mth.clamp(Mth.floor(center.y) + (int) BELOW_LIMIT,
                    level.getMinY(), level.getMaxY() - 1);
            int high = Math.min(level.getMaxY() - 1,
                    level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1);
            for (int y = high; y >= low; y--) {
                if (removeShrineBlock(level, new BlockPos(x, y, z)) && ++total >= blockLimit) {
                    // Returns the current offset, not the next one. The column is rescanned next
                    // pulse; already-removed blocks are now air and are skipped.
                    return new ShrineDestructionBatch(offset, false, total);
                }
            }
        }
        return new ShrineDestructionBatch(0, true, total);
    }

    /**
     * Returns true only when something was cleared. Any water or lava fluid state is replaced with
     * air using SILENT_FLAGS, whatever block holds it. Air and blocks with a negative destroy
     * speed are left alone.
     */
    static boolean removeShrineBlock(ServerLevel level, BlockPos pos) {
        FluidState fluid = level.getFluidState(pos);
        if (fluid.is(FluidTags.WATER) || fluid.is(FluidTags.LAVA)) {
            // Water and lava are cleared silently and count as removed.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), SILENT_FLAGS);
            return true;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0f) return false;
        return level.removeBlock(pos, false);
    }

    private static void renderRing(ServerLevel level, Vec3 center, int radius) {
        // Thirty-two portal particles evenly spaced on the circle, one block above the center. At
        // radius 100 they sit about 19.6 blocks apart.
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0 * i / 32.0;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.PORTAL, x, center.y + 1.0, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Only logs the reason and returns false; unlike the CE case, the player gets no overlay
     * message.
     */
    private static boolean refuse(ServerPlayer player, String why) {
        OukaMod.LOGGER.info("OUKA Limitless from {} refused Malevolent Shrine: {}",
                player.nameAndId().name(), why);
        return false;
    }

    private static void sendVisual(
            ServerPlayer owner, Shrine shrine, boolean popup, boolean active) {
        ServerLevel level = owner.level();
        // Example: radius 100 gives max(128, 148) = 148 blocks. Only players in the owner's level
        // within this distance of the center receive the packet.
        double range = Math.max(128.0, shrine.radius + 48.0);
        SukunaShrineVisualPayload packet = new SukunaShrineVisualPayload(
                owner.getUUID(), active, popup, shrine.center,
                shrine.radius, owner.getYRot(), shrine.visualSeed);
        for (ServerPlayer tracker : level.players()) {
            if (tracker.position().distanceToSqr(shrine.center) >= range * range) continue;
            BiConsumer<ServerPlayer, SukunaShrineVisualPayload> capture =
                    visualCapture;
            // The hook sees each packet even when the client cannot receive this payload type.
            if (capture != null) capture.accept(tracker, packet);
            if (ServerPlayNetworking.canSend(tracker, SukunaShrineVisualPayload.TYPE)) {
                ServerPlayNetworking.send(tracker, packet);
            }
        }
    }

    /**
     * Sends every live shrine within range to a viewer, e.g. one that just
     * joined.
     */
    public static void syncVisualsTo(ServerPlayer viewer) {
        ServerLevel level = viewer.level();
        for (ServerPlayer owner : level.players()) {
            Shrine shrine = ACTIVE.get(owner.getUUID());
            if (shrine == null || (shrine.expireTick > 0L
                    && level.getGameTime() >= shrine.expireTick)) continue;
            double range = Math.max(128.0, shrine.radius + 48.0);
            if (viewer.position().distanceToSqr(shrine.center) >= range * range) continue;
            boolean openingPop = level.getGameTime() < shrine.activateTick;
            SukunaShrineVisualPayload packet = new SukunaShrineVisualPayload(
                    owner.getUUID(), true, openingPop, shrine.center,
                    shrine.radius, owner.getYRot(), shrine.visualSeed);
            BiConsumer<ServerPlayer, SukunaShrineVisualPayload> capture = visualCapture;
            if (capture != null) capture.accept(viewer, packet);
            if (ServerPlayNetworking.canSend(viewer, SukunaShrineVisualPayload.TYPE)) {
                ServerPlayNetworking.send(viewer, packet);
            }
        }
    }

    /**
     * nextCursor is the column offset to resume from; removed counts the blocks actually cleared.
     */
    public record ShrineDestructionBatch(int nextCursor, boolean complete, int removed) {}

    /**
     * Mutable per-owner state, updated only by tick(), pulse() and resumeAfterClash.
     */
    private static final class Shrine {
        final Vec3 center;
        final int radius;
        final long visualSeed;
        long expireTick;
        long activateTick;
        boolean started;
        int pulseTick;
        int damagePulseIndex;
        /**
         * Outer radius of the last completed ring; tick() derives the next ring from it.
         */
        int destructionRadius;
        /**
         * Zero when no ring is in progress; otherwise the ring's fixed outer radius, which the
         * cursor was computed against.
         */
        int targetRadius;
        /**
         * Row-major column offset into the current ring's grid.
         */
        int cursor;
        int destructionCount;

        Shrine(Vec3 center, int radius, long expireTick, long activateTick,
                long visualSeed) {
            this.center = center;
            this.radius = radius;
            this.expireTick = expireTick;
            this.activateTick = activateTick;
            this.visualSeed = visualSeed;
        }
    }
}
