/*
 * Server-side entity that runs one domain zone from start to teardown. begin records the original
 * blocks at the DomainGeometry.SAVED offsets and persists them as a DomainSnapshots entry. Each
 * server tick then grows the barrier wave, pulls tracked occupants back inside, applies periodic
 * sure-hit damage, and settles multi-caster clashes through InfiniteVoid. Clash state lives in
 * participants, shortCasters and damageByCaster, and is changed by beginClash, addClashDamage,
 * dropParticipant and resolveTo. finish restores the blocks, releases victims, moves occupants out
 * and drops the snapshot. The closed flag stops ticking and makes close, closeOnRemoval and
 * abandon return early.
 */
package com.ralvivio.v1.limitless.entity;

import com.ralvivio.v1.common.registry.OukaBlocks;
import com.ralvivio.v1.limitless.InfiniteVoid;
import com.ralvivio.v1.limitless.domain.DomainGeometry;
import com.ralvivio.v1.limitless.domain.DomainSnapshots;
import com.ralvivio.v1.limitless.domain.DomainVictims;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Domain Expansion zone. The barrier is built as a generating wave that
 * spreads over {@link #GENERATE_TICKS}.
 */
public class DomainExpansionEntity extends LimitlessMobEntity {

    /**
     * 1200 ticks, which is one minute at the standard 20 ticks per second.
     */
    public static final int DEFAULT_LIFETIME_TICKS = 20 * 60;

    /** Ticks over which the barrier grows from the domain core to full size. */
    public static final int GENERATE_TICKS = 60;

    /** Constant "sure hit" damage window once the domain expands. */
    private static final int SURE_HIT_WINDOW = 200;
    /**
     * Within the 200-tick window, hits land at sinceOpen 0, 10, …, 190, which is 20 applications
     * in all.
     */
    private static final int SURE_HIT_EVERY = 10;
    /**
     * The wave radius reaches this value once elapsed hits GENERATE_TICKS, so offsets farther than
     * 36 from the origin are never placed or cleared.
     */
    private static final double WAVE_RADIUS = 36.0;
    private static final double CONTAIN_SEARCH = 40.0;

    /** Horizontal radius an occupant who leaves the dome is clamped back to. */
    private static final double CONTAIN_RADIUS = 14.5;
    /** Distance from the centre that occupants are moved to when the zone closes. */
    private static final double EXIT_DISTANCE = 18.0;

    /**
     * Null until begin runs. While there are no clash participants, a null or offline owner closes
     * the zone on the next tick.
     */
    private UUID owner;
    private BlockPos origin = BlockPos.ZERO;
    /**
     * Absolute game time. The zone expires when game time reaches startTick + lifetimeTicks.
     */
    private long startTick;
    private int lifetimeTicks = DEFAULT_LIFETIME_TICKS;

    /** Original blocks of the saved region, captured once. */
    private final List<DomainSnapshots.Cell> savedCells = new ArrayList<>();
    /** Living entities currently trapped inside the bubble. */
    private final Set<UUID> occupants = new HashSet<>();

    /** Generation pointers into the pre-sorted offset lists. */
    private int shellNext;
    /**
     * These cursors only move forward, so each offset is handled at most once. They are not
     * persisted because shouldBeSaved is false.
     */
    private int floorNext;
    private int interiorNext;

    /**
     * Once true, tick does nothing and close, closeOnRemoval and abandon return early.
     */
    private boolean closed;
    private int finishes;
    /**
     * Order matters: beginClash makes the first entry the owner. More than one entry means an
     * unresolved clash, and an empty list means the owner is checked for presence instead.
     */
    private final List<UUID> participants = new ArrayList<>();
    private final Set<UUID> shortCasters = new HashSet<>();
    private final Map<UUID, Float> damageByCaster = new HashMap<>();
    private boolean shortDomain;
    /**
     * Synced so clients can read the start tick, the short flag and the participant count. All
     * three are written only by syncVisualState.
     */
    private static final EntityDataAccessor<Integer> VISUAL_START_TICK =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHORT_DOMAIN =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CLASH_PARTICIPANT_COUNT =
            SynchedEntityData.defineId(DomainExpansionEntity.class, EntityDataSerializers.INT);

    /**
     * No gravity, no AI and noPhysics keep the entity fixed where begin places it.
     */
    public DomainExpansionEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setNoAi(true);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Stays -1 until begin syncs the real start tick.
        builder.define(VISUAL_START_TICK, -1);
        builder.define(SHORT_DOMAIN, false);
        builder.define(CLASH_PARTICIPANT_COUNT, 0);
    }

    public int getVisualStartTick() {
        return this.entityData.get(VISUAL_START_TICK);
    }

    public boolean isShortDomain() {
        return this.entityData.get(SHORT_DOMAIN);
    }

    public int getClashParticipantCount() {
        return this.entityData.get(CLASH_PARTICIPANT_COUNT);
    }

    private void syncVisualState() {
        // The long game time is narrowed to int, so only its low 32 bits reach clients.
        this.entityData.set(VISUAL_START_TICK, (int) this.startTick);
        this.entityData.set(SHORT_DOMAIN, this.shortDomain);
        this.entityData.set(CLASH_PARTICIPANT_COUNT, this.participants.size());
    }

    /**
     * d holds {dx, dy, dz}. For example, origin (10, 64, 10) with d = {1, -2, 3} gives (11, 62,
     * 13).
     */
    private BlockPos at(int[] d) {
        return this.origin.offset(d[0], d[1], d[2]);
    }

    // --- accessors ---

    public Vec3 center() {
        // Adds 0.5 on each axis, so origin (10, 64, 10) gives (10.5, 64.5, 10.5).
        return Vec3.atCenterOf(this.origin);
    }

    public BlockPos origin() {
        return this.origin;
    }

    public UUID owner() {
        return this.owner;
    }

    public long startTick() {
        return this.startTick;
    }

    public int lifetimeTicks() {
        return this.lifetimeTicks;
    }

    public void setLifetimeTicks(int ticks) {
        this.lifetimeTicks = ticks;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * clashParticipants must be non-empty, because get(0) becomes the owner. The lists are filled
     * before begin so that begin's syncVisualState publishes the right participant count.
     */
    public void beginClash(ServerLevel level, List<UUID> clashParticipants, Set<UUID> shortCasterIds,
                           BlockPos clashOrigin, long clashStart) {
        this.participants.clear();
        this.participants.addAll(clashParticipants);
        this.shortCasters.clear();
        this.shortCasters.addAll(shortCasterIds);
        begin(level, clashParticipants.get(0), clashOrigin, clashStart);
    }

    public List<UUID> participants() {
        return List.copyOf(this.participants);
    }

    public Map<UUID, Float> damageByCaster() {
        return Map.copyOf(this.damageByCaster);
    }

    public boolean isShortCaster(UUID id) {
        return this.shortCasters.contains(id);
    }

    /**
     * Drops the caster's accumulated damage as well, and resyncs the participant count for
     * clients.
     */
    public void dropParticipant(UUID id) {
        this.participants.remove(id);
        this.damageByCaster.remove(id);
        syncVisualState();
    }

    public void addClashDamage(UUID attacker, float amount) {
        // Totals accumulate per attacker: hits of 4 and 6 from one caster store 10.
        this.damageByCaster.merge(attacker, amount, Float::sum);
    }

    /**
     * Lifetime is recomputed so expiry lands at now + 4 for a short winner or now + 1200
     * otherwise. For example, with startTick 1000 and now 1300, a short winner gives 304 (expiry
     * 1304) and a long winner gives 1500 (expiry 2500).
     */
    public void resolveTo(UUID winner, boolean shortWinner, long now) {
        this.participants.clear();
        this.participants.add(winner);
        this.damageByCaster.keySet().removeIf(id -> !id.equals(winner));
        this.shortDomain = shortWinner;
        this.owner = winner;
        this.lifetimeTicks = (int) ((now + (shortWinner ? 4 : DEFAULT_LIFETIME_TICKS)) - this.startTick);
        syncVisualState();
    }

    public int savedBlockCount() {
        return this.savedCells.size();
    }

    // --- lifecycle ---

    /**
     * Initialise the zone: records the saved blocks and persists a snapshot.
     * The barrier is not placed here; it generates over {@link #GENERATE_TICKS}
     * during ticking.
     */
    public void begin(ServerLevel level, UUID owner, BlockPos origin, long startTick) {
        this.owner = owner;
        this.origin = origin;
        this.startTick = startTick;

        var center = this.center();
        // X and Z use the block centre, but Y is the origin block's bottom face. center() still
        // reports y + 0.5.
        this.setPos(center.x, origin.getY(), center.z);
        syncVisualState();

        // Block states and block-entity data are captured before tick places any barrier, so
        // finish can put the original terrain back.
        for (int[] d : DomainGeometry.SAVED) {
            BlockPos p = at(d);
            BlockState state = level.getBlockState(p);
            BlockEntity be = level.getBlockEntity(p);
            CompoundTag blockData = be == null ? null : be.saveWithFullMetadata(level.registryAccess());
            this.savedCells.add(new DomainSnapshots.Cell(p, state, Optional.ofNullable(blockData)));
        }
        DomainSnapshots data = DomainSnapshots.get(level);
        data.put(new DomainSnapshots.Snapshot(this.getUUID(), owner, origin,
                startTick, this.lifetimeTicks, List.copyOf(this.savedCells), List.of()));
        // Writes the data storage immediately, so the snapshot exists on disk before any block is
        // altered.
        level.getDataStorage().saveAndJoin();
    }

    @Override
    public void tick() {
        super.tick();
        // Runs only on the server and only while open.
        if (this.closed || !(this.level() instanceof ServerLevel serverLevel)) return;

        // The owner-presence check applies only outside a clash. With participants present, dead
        // casters are handled by handleDeadParticipants instead.
        if (this.participants.isEmpty()) {
            ServerPlayer owningPlayer = this.owner == null
                    ? null
                    : serverLevel.getServer().getPlayerList().getPlayer(this.owner);
            if (owningPlayer == null || !owningPlayer.isAlive()) {
                // Caster lost or died: dismantle the zone to restore terrain.
                close(serverLevel);
                return;
            }
        }

        long now = serverLevel.getGameTime();
        if (now >= this.startTick + this.lifetimeTicks) {
            close(serverLevel);
            return;
        }

        long elapsed = now - this.startTick;
        // The barrier grows and escapees are clamped before dead participants are handled. If
        // handleDeadParticipants returns true, the rest of the tick is skipped.
        buildBarrier(serverLevel, elapsed);
        contain(serverLevel);
        if (InfiniteVoid.handleDeadParticipants(serverLevel, this)) {
            return;
        }

        // Negative while the barrier is still generating. At elapsed 60, sinceOpen is 0 and the
        // first sure hit lands.
        long sinceOpen = elapsed - GENERATE_TICKS;
        // A clash is decided only after the sure-hit window ends. decideClash may close this zone,
        // which ends the tick.
        if (this.participants.size() > 1 && sinceOpen >= SURE_HIT_WINDOW) {
            InfiniteVoid.decideClash(serverLevel, this);
            if (this.closed) {
                return;
            }
        }

        if (sinceOpen >= 0 && sinceOpen < SURE_HIT_WINDOW && sinceOpen % SURE_HIT_EVERY == 0) {
            DomainVictims.applyDomainSureHit(
                    serverLevel,
                    this.getUUID(),
                    this.participants,
                    this.occupantsInside(serverLevel)
            );
        }
        // Runs every open tick, inside or outside the sure-hit window.
        DomainVictims.holdLocked(serverLevel, this.getUUID());

    }

    /**
     * Grow the barrier over {@link #GENERATE_TICKS}: shell and floor barriers are
     * placed and the interior is cleared as the wave radius reaches them.
     */
    private void buildBarrier(ServerLevel level, long elapsed) {
        // Smoothstep eases the start and end of the wave. At elapsed 15, t = 0.25 and u = 0.15625,
        // giving radius 5.625. At elapsed 30, u = 0.5, giving radius 18.
        double t = Math.min(1.0, (double) elapsed / GENERATE_TICKS);
        double u = t * t * (3.0 - 2.0 * t); // smoothstep

        double waveRadius = WAVE_RADIUS * u;
        Block barrier = OukaBlocks.DOMAIN_BARRIER;

        BlockState barrierState = barrier.defaultBlockState();
        // Each loop stops at the first offset beyond the wave, which works only because the lists
        // are sorted by ascending distance.
        while (this.shellNext < DomainGeometry.SHELL.size()
                && DomainGeometry.distance(DomainGeometry.SHELL.get(this.shellNext)) <= waveRadius) {
            placeBarrier(level, at(DomainGeometry.SHELL.get(this.shellNext++)), barrierState);
        }
        while (this.floorNext < DomainGeometry.FLOOR.size()
                && DomainGeometry.distance(DomainGeometry.FLOOR.get(this.floorNext)) <= waveRadius) {
            placeBarrier(level, at(DomainGeometry.FLOOR.get(this.floorNext++)), barrierState);
        }
        while (this.interiorNext < DomainGeometry.INTERIOR.size()
                && DomainGeometry.distance(DomainGeometry.INTERIOR.get(this.interiorNext)) <= waveRadius) {
            BlockPos pos = at(DomainGeometry.INTERIOR.get(this.interiorNext++));
            // Blocks that are already air are skipped, so no redundant block updates are sent.
            if (!level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static void placeBarrier(ServerLevel level, BlockPos pos, BlockState barrierState) {
        // Positions that already hold the barrier block are not set again.
        if (!level.getBlockState(pos).is(barrierState.getBlock())) {
            level.setBlock(pos, barrierState, Block.UPDATE_ALL);
        }
    }

    private List<LivingEntity> occupantsInside(ServerLevel level) {
        Vec3 c = this.center();
        // A 30-block cube around the centre. An entity outside this box is never counted, even if
        // isInside would accept its offset.
        AABB box = new AABB(c.x, c.y, c.z, c.x, c.y, c.z).inflate(15.0);
        List<LivingEntity> inside = new ArrayList<>();
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive())) {
            Vec3 rel = living.position().subtract(c);
            if (!DomainGeometry.isInside(rel.x, rel.y, rel.z)) continue;
            inside.add(living);
        }
        return inside;
    }

    /**
     * Tracks living entities inside the dome; any tracked one that has left it
     * is pulled back inside. Dead or missing entities stop being tracked.
     */
    private void contain(ServerLevel level) {
        Vec3 c = this.center();

        // The set ignores duplicates, so re-adding an occupant found each tick is harmless.
        for (LivingEntity living : occupantsInside(level)) {
            this.occupants.add(living.getUUID());
        }
        Iterator<UUID> ids = this.occupants.iterator();
        while (ids.hasNext()) {
            Entity entity = level.getEntity(ids.next());
            // Removal goes through the iterator so the set can change during the loop. Unloaded,
            // dead or non-living entries stop being tracked.
            if (!(entity instanceof LivingEntity living) || !living.isAlive() || living == this) {
                ids.remove();
                continue;
            }
            Vec3 rel = living.position().subtract(c);
            if (DomainGeometry.isInside(rel.x, rel.y, rel.z)) {
                continue;
            }
            // Escapee: clamp back within the horizontal radius and the vertical span.
            double dist = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
            double scale = dist > CONTAIN_RADIUS ? CONTAIN_RADIUS / dist : 1.0;
            double ny = Math.max(-1.0, Math.min(15.5, rel.y));
            DomainVictims.teleport(living, c.x + rel.x * scale, c.y + ny, c.z + rel.z * scale, living.getYRot(), living.getXRot());
        }
    }

    /**
     * Close the zone: run the finish sequence and discard the entity.
     */
    public void close(ServerLevel level) {
        if (this.closed) {
            return;
        }
        // The finish work runs before the entity is discarded.
        finish(level);
        this.discard();
    }

    /**
     * Mark the zone closed and hand the finish over to {@link InfiniteVoid}
     * to run later.
     */
    public void closeOnRemoval(ServerLevel level) {
        if (this.closed) {
            return;
        }
        // Setting closed stops ticking right away, while the restore work waits for InfiniteVoid
        // to call finishDeferred.
        this.closed = true;
        InfiniteVoid.deferClose(this);
    }

    /** Times the finish sequence has run. */
    public int finishCount() {
        return this.finishes;
    }

    /** Deferred finish entry point. */
    public void finishDeferred(ServerLevel level) {
        // Does not check closed, so each call runs finish again and increments finishCount.
        finish(level);
    }

    /**
     * Discard the zone without restoring terrain or removing its persisted
     * snapshot.
     */
    public void abandon() {
        // The saved cells and the stored snapshot are left untouched.
        if (this.closed) {
            return;
        }
        this.closed = true;
        InfiniteVoid.forget(this);
        this.discard();
    }

    /**
     * Tear the zone down: restore the saved blocks, release victims, move
     * occupants out, start the caster's cooldown and drop the snapshot.
     */
    private void finish(ServerLevel level) {
        // Set first, so a close or tick during teardown is a no-op.
        this.closed = true;
        this.finishes++;

        // Clearing after the restore means a repeated finish restores nothing.
        DomainSnapshots.restore(level, this.savedCells);
        this.savedCells.clear();
        DomainVictims.unlockDomainVictims(this.getUUID(), level);
        moveOccupantsOut(level);

        ServerPlayer ownerPlayer = this.owner == null
                ? null
                : level.getServer().getPlayerList().getPlayer(this.owner);
        // ownerPlayer is null when the owner is unset or offline, and it is passed on as is.
        InfiniteVoid.startCooldown(ownerPlayer, level.getGameTime());

        DomainSnapshots.removeBarrier(level, this.origin);
        InfiniteVoid.forget(this);

        DomainSnapshots data = DomainSnapshots.get(level);
        // The snapshot is removed and saved last, after every other teardown step.
        data.remove(this.getUUID());
        level.getDataStorage().saveAndJoin();
    }

    /**
     * Before the zone dissolves, move anyone still tracked inside the bubble to
     * a ground-level spot {@link #EXIT_DISTANCE} from the centre.
     */
    private void moveOccupantsOut(ServerLevel level) {
        Vec3 c = this.center();
        double x = c.x + EXIT_DISTANCE;
        double z = c.z;
        // Occupants all go to one spot 18 blocks along +x, at the heightmap top of that column.
        // For example, centre x 10.5 gives x 28.5 and column 28.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
        for (UUID id : this.occupants) {
            Entity entity = level.getEntity(id);
            if (entity instanceof LivingEntity living && living.isAlive()) {
                DomainVictims.teleport(living, x, y, z, living.getYRot(), living.getXRot());
            }
        }
        // Clearing the set means a later finish teleports no one.
        this.occupants.clear();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Always true, so nothing can damage the zone entity.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return true;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
