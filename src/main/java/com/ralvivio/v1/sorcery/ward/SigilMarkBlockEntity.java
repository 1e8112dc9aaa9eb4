package com.ralvivio.v1.sorcery.ward;

import com.ralvivio.v1.common.projectile.Targets;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.sorcery.SorceryDamageTypes;
import com.ralvivio.v1.sorcery.data.SorceryData;
import com.ralvivio.v1.sorcery.data.WardRules;
import com.ralvivio.v1.sorcery.vein.GainKind;
import com.ralvivio.v1.sorcery.vein.SorceryService;
import com.ralvivio.v1.sorcery.ward.net.WardSigilPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The living ward. Every ward's whole nature is decided here, by which {@link WardType} it wears.
 */
public class SigilMarkBlockEntity extends BlockEntity {

    /** A hard ceiling on trusted names per ward. */
    public static final int TRUSTED_MAX = 8;

    /**
     * Interval between upkeep charges, and also the wake retry spacing and the steady broadcast's
     * refresh period.
     */
    public static final long UPKEEP_TICKS = 20L;
    /** Spacing of the bulwark's repel sound and flash. */
    public static final long REPEL_TICKS = 4L;
    /** How long a transient flash holds off the steady broadcast. */
    public static final long FLASH_HOLD_TICKS = 8L;

    /**
     * Save keys; renaming one orphans the value already written under the old key.
     */
    static final String TAG_OWNER = "owner";
    static final String TAG_TRUSTED = "trusted";
    static final String TAG_RADIUS = "radius";
    /** The tank's content. */
    static final String TAG_TANK = "tank";

    /**
     * Null until placed; an ownerless ward never tries to wake.
     */
    @Nullable
    private UUID owner;

    /** Insertion order is the order the carver learned them. */
    private final List<UUID> trusted = new ArrayList<>(TRUSTED_MAX);

    /** An index into the rules' radius ladder, not a distance. */
    private int radiusIndex;

    /** The tank's content, spent by upkeep and by bulwark strikes. */
    private double tank;

    /** Live containment. Everything below runs only while this is true. */
    private boolean active;
    /** Set when a wake was refused because the owner is over the cap or the chunk already has a ward. */
    private boolean dormant;

    /** Whether the next successful wake plays the raise sound. */
    private boolean announce;

    /** Earliest tick of the next wake attempt while inactive. */
    private long nextWake;
    /**
     * Absolute game ticks; zero means due on the next tick.
     */
    private long nextUpkeep;
    private long nextScan;
    private long nextPulse;
    private long nextRepel;
    /** Suppresses steady evidence while a flash plays, so a pulse is one clean event, not two. */
    private long quietUntil;

    /**
     * Starts far in the past so the first steady broadcast is never held back, and a quarter of
     * the minimum keeps now minus it from overflowing.
     */
    private long lastBroadcast = Long.MIN_VALUE / 4;
    /**
     * Minus one matches no real state, so the next tick always broadcasts.
     */
    private int lastState = -1;

    /** Double-buffered so the scan allocates nothing per tick. */
    private int[] crowd = new int[WardCrossing.MAX];
    private int[] crowdPrevious = new int[WardCrossing.MAX];
    /**
     * Where each counted invader sits against the ward's centre, captured the same tick they are counted
     * and compacted the same way, so the overlay can name a bearing back to them. Only an alarm scans, so
     * these stay zero on every SIPHON and BULWARK ward.
     */
    private final double[] crowdDx = new double[WardCrossing.MAX];
    private final double[] crowdDz = new double[WardCrossing.MAX];
    /**
     * How many leading entries of crowdPrevious are valid; zero makes every current entity count
     * as new.
     */
    private int crowdPreviousCount;

    /** Allocated once so every scan reuses the same predicate. */
    private final Predicate<LivingEntity> watched = this::watches;

    /** This ward's own siphon budget. */
    private final WardBudget.Meter siphonMeter = new WardBudget.Meter();
    /**
     * Running total actually credited to the owner, after the budgets and the gain call.
     */
    private double siphoned;
    private int alarms;

    public SigilMarkBlockEntity(BlockPos pos, BlockState state) {
        super(WardBlockEntities.SIGIL_MARK, pos, state);
    }

    public @Nullable UUID owner() {
        return owner;
    }

    public boolean isOwner(Player player) {
        return owner != null && owner.equals(player.getUUID());
    }

    /** Stamps a fresh placement: owned, waiting to be answered, and announcing its own waking. */
    public void placedBy(UUID id) {
        this.owner = id;
        this.announce = true;
        setChanged();
    }

    public int radiusIndex() {
        return radiusIndex;
    }

    public void setRadiusIndex(int index) {
        // Clamped to the three ladder steps 0 to 2, so 5 becomes 2 and -1 becomes 0.
        this.radiusIndex = Math.max(0, Math.min(2, index));
        restartWatch();
        setChanged();
    }

    /**
     * The ward's nature changed in place, so whatever it was doing no longer applies: an alarm's
     * population must not survive refitting it into a siphon.
     */
    public void typeChanged() {
        restartWatch();
    }

    private void restartWatch() {
        // Forgetting the previous scan makes everyone currently inside count as a fresh arrival.
        this.crowdPreviousCount = 0;
        this.nextScan = 0L;
        this.nextPulse = 0L;
        // Force one broadcast so the overlay and its index stop describing a ward that is gone.
        this.lastState = -1;
        this.quietUntil = 0L;
    }

    public double tank() {
        return tank;
    }

    public boolean active() {
        return active;
    }

    /** Waiting on the cap or the chunk, rather than cold for lack of a tank. */
    public boolean dormant() {
        return dormant;
    }

    public double siphoned() {
        return siphoned;
    }

    public int alarms() {
        return alarms;
    }

    public boolean isTrusted(UUID id) {
        return trusted.contains(id);
    }

    public int trustedCount() {
        return trusted.size();
    }

    /** {@code false} when the name already carries a voice, or the ward has no room to learn another. */
    public boolean trust(UUID id, int limit) {
        // The effective limit is the smaller of the caller's and TRUSTED_MAX, so a limit of 20
        // still stops at 8; a duplicate is refused without touching the list.
        if (trusted.contains(id) || trusted.size() >= Math.min(limit, TRUSTED_MAX)) {
            return false;
        }
        trusted.add(id);
        setChanged();
        return true;
    }

    public void clearTrusted() {
        trusted.clear();
        setChanged();
    }

    /** Fills the tank up to {@code limit} and wakes the ward on its next tick. */
    public void pour(double amount, double limit) {
        // A negative pour adds nothing, and the result is capped at limit, not merely raised by
        // amount.
        this.tank = Math.min(limit, tank + Math.max(0.0D, amount));
        // Try waking on the next tick rather than waiting out the probe interval.
        this.nextWake = 0L;
        // Clearing dormant lets a refused wake report itself again on the next try.
        this.dormant = false;
        this.announce = true;
        setChanged();
    }

    /** Reads the tank, never drains it. */
    public boolean affords(double amount) {
        return active && tank >= amount;
    }

    /**
     * Meters a bulwark strike out of the tank.
     */
    public boolean absorb(ServerLevel level, double amount) {
        if (!active) {
            return false;
        }
        // A short tank is drained to zero rather than partly spending the strike, so the next
        // upkeep tick collapses the ward.
        if (tank < amount) {
            // Not enough left: the tank empties and the strike is not absorbed.
            this.tank = 0.0D;
            setChanged();
            return false;
        }
        // A negative amount charges nothing.
        this.tank = tank - Math.max(0.0D, amount);
        setChanged();

        long now = level.getGameTime();
        // Repel sound and flash are throttled to one per REPEL_TICKS however many strikes land.
        if (now >= nextRepel) {
            nextRepel = now + REPEL_TICKS;
            BlockPos pos = getBlockPos();
            level.playSound(null, pos, OukaSounds.SORCERY_WARD_REPEL, SoundSource.BLOCKS, 0.8F, 1.0F);
            flash(level, pos, 3, SorceryData.current().wards(), now);
        }
        return true;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // No owner key is written for an unowned ward, so loading reads it back as null.
        if (owner != null) {
            output.store(TAG_OWNER, UUIDUtil.CODEC, owner);
        }
        output.store(TAG_TRUSTED, UUIDUtil.CODEC.listOf(), trusted);
        output.putInt(TAG_RADIUS, radiusIndex);
        output.putDouble(TAG_TANK, tank);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.owner = input.read(TAG_OWNER, UUIDUtil.CODEC).orElse(null);
        trusted.clear();
        // Deduplicated and capped on load, so a hand-edited list cannot exceed TRUSTED_MAX.
        for (UUID id : input.read(TAG_TRUSTED, UUIDUtil.CODEC.listOf()).orElse(List.of())) {
            if (trusted.size() < TRUSTED_MAX && !trusted.contains(id)) {
                trusted.add(id);
            }
        }
        // A radius read from disk is clamped like one set in play.
        this.radiusIndex = Math.max(0, Math.min(2, input.getIntOr(TAG_RADIUS, 0)));
        double saved = input.getDoubleOr(TAG_TANK, 0.0D);
        // NaN or infinity reads as an empty tank, and a negative value as zero.
        this.tank = Double.isFinite(saved) ? Math.max(0.0D, saved) : 0.0D;
        // Nothing live is restored; a loaded ward must pass tryWake again, re-checking cap and
        // chunk.
        this.active = false;
        this.dormant = false;
        this.announce = false;
        this.nextWake = 0L;
        this.lastState = -1;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SigilMarkBlockEntity mark) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        mark.tick(server, pos, state);
    }

    void tick(ServerLevel level, BlockPos pos, BlockState state) {
        long now = level.getGameTime();
        WardRules rules = SorceryData.current().wards();

        if (!active) {
            // Retried at most once per UPKEEP_TICKS while cold, and only with fuel and an owner.
            if (tank > 0.0D && owner != null && now >= nextWake) {
                nextWake = now + UPKEEP_TICKS;
                tryWake(level, pos, state, rules, now);
            }
            // Rechecked because tryWake may just have set it.
            if (!active) {
                if (state.getValue(SigilMarkBlock.LIT)) {
                    SigilMarkBlock.restate(level, pos, state.setValue(SigilMarkBlock.LIT, false));
                }
                return;
            }
        }

        WardType type = state.getValue(SigilMarkBlock.TYPE);
        if (now >= nextUpkeep) {
            nextUpkeep = now + UPKEEP_TICKS;
            // Upkeep is charged before the empty check, so the interval that drains the tank is
            // the one that collapses it.
            tank -= upkeep(rules, type);
            setChanged();
        }
        if (tank <= 0.0D) {
            collapse(level, pos, rules, now);
            return;
        }

        // Keeps this ward's field registered for the current tick.
        WardFields.report(level, pos.asLong(), type.ordinal(), radius(rules), owner, now);

        // Steady state 1 is resent when the last state differed or a full interval has passed,
        // unless a flash is holding it off.
        if (now >= quietUntil && (lastState != 1 || now - lastBroadcast >= UPKEEP_TICKS)) {
            broadcast(level, pos, 1, rules, now);
        }

        if (type == WardType.ALARM) {
            if (now >= nextScan) {
                nextScan = now + rules.alarmScanTicks();
                scanAlarm(level, pos, rules, now);
            }
        } else if (type == WardType.SIPHON && now >= nextPulse) {
            nextPulse = now + rules.siphonPulseTicks();
            pulse(level, pos, rules, now);
        }
    }

    private void tryWake(ServerLevel level, BlockPos pos, BlockState state, WardRules rules, long now) {
        ServerPlayer ownerPlayer = Wards.online(level.getServer(), owner);
        // An offline owner is judged at tier 0.
        int tier = ownerPlayer == null ? 0 : SorceryService.tier(ownerPlayer);
        boolean capped = !WardFields.underCap(level.getServer(), owner, tier);
        if (capped || WardFields.chunkTaken(level, pos.asLong())) {
            // The dormant message and broadcast go out once per refusal streak, not every retry.
            if (!dormant) {
                dormant = true;
                broadcast(level, pos, 4, rules, now);
                // Only the owner is told, mirroring the raise and collapse overlays.
                if (ownerPlayer != null) {
                    ownerPlayer.sendOverlayMessage(Component.translatable(
                            capped ? "ouka.sorcery.ward.dormant" : "ouka.sorcery.ward.chunk"));
                }
            }
            return;
        }
        dormant = false;
        active = true;
        // Upkeep starts a full interval after waking.
        nextUpkeep = now + UPKEEP_TICKS;
        // The watch starts from an empty yard rather than from whatever the previous life counted.
        restartWatch();
        SigilMarkBlock.restate(level, pos, state.setValue(SigilMarkBlock.LIT, true));
        if (announce) {
            announce = false;
            level.playSound(null, pos, OukaSounds.SORCERY_WARD_RAISE, SoundSource.BLOCKS, 0.8F, 1.0F);
        }
    }

    /**
     * Zeroes the tank, unregisters the field and tells both watchers and owner; state 0 is the
     * cold broadcast.
     */
    private void collapse(ServerLevel level, BlockPos pos, WardRules rules, long now) {
        active = false;
        tank = 0.0;
        setChanged();
        WardFields.forget(level, pos.asLong());
        BlockState state = level.getBlockState(pos);
        // The block may already be gone or replaced, so LIT is only set on a sigil mark.
        if (state.getBlock() instanceof SigilMarkBlock) {
            SigilMarkBlock.restate(level, pos, state.setValue(SigilMarkBlock.LIT, false));
        }
        // The rest of the world sees the same cold table the owner does.
        broadcast(level, pos, 0, rules, now);
        level.playSound(null, pos, OukaSounds.SORCERY_WARD_COLLAPSE, SoundSource.BLOCKS, 0.9F, 1.0F);
        ServerPlayer ownerPlayer = Wards.online(level.getServer(), owner);
        if (ownerPlayer != null) {
            ownerPlayer.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.collapsed"));
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Runs only server side, where the field registry and broadcasts live.
        if (level instanceof ServerLevel server) {
            // Unregister the field and tell watchers the ward is gone.
            active = false;
            WardFields.forget(server, pos.asLong());
            broadcast(server, pos, 5, SorceryData.current().wards(), server.getGameTime());
        }
    }

    /** Edge trigger: only entities that were not inside at the previous scan raise the alarm. */
    private void scanAlarm(ServerLevel level, BlockPos pos, WardRules rules, long now) {
        double r = radius(rules);
        double cx = pos.getX() + 0.5D;
        double cy = pos.getY();
        double cz = pos.getZ() + 0.5D;

        // Keyed by entity id and kept in this reused buffer, so a mob already inside is not counted again.
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r), watched);
        int count = 0;
        // At most MAX entities are recorded; any beyond are neither counted nor remembered.
        for (int i = 0; i < near.size() && count < WardCrossing.MAX; i++) {
            LivingEntity entity = near.get(i);
            double dx = entity.getX() - cx;
            double dz = entity.getZ() - cz;
            // The box query is a cube; this keeps only those inside the ward's own shape.
            if (WardGeometry.inside(dx, entity.getY() - cy, dz, r)) {
                crowd[count] = entity.getId();
                crowdDx[count] = dx;
                crowdDz[count] = dz;
                count++;
            }
        }
        int entered = WardCrossing.entered(crowdPrevious, crowdPreviousCount, crowd, count);
        if (entered > 0) {
            // The summed offsets of the new arrivals give the bearing named to the owner.
            double sumX = 0.0D;
            double sumZ = 0.0D;
            // Only new arrivals contribute, so a crowd already inside does not skew the bearing.
            for (int i = 0; i < count; i++) {
                if (WardCrossing.isNew(crowdPrevious, crowdPreviousCount, crowd[i])) {
                    sumX += crowdDx[i];
                    sumZ += crowdDz[i];
                }
            }
            alarms++;
            flash(level, pos, 2, rules, now);
            ServerPlayer ownerPlayer = Wards.online(level.getServer(), owner);
            if (ownerPlayer != null) {
                ownerPlayer.sendOverlayMessage(Component.translatable("ouka.sorcery.ward.alarm",
                        entered, Component.translatable(WardDirections.key(sumX, sumZ))));
                OukaSounds.toPlayer(ownerPlayer, OukaSounds.SORCERY_WARD_ALARM, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }
        // The swap makes this scan the previous one without copying or allocating.
        int[] swap = crowdPrevious;
        crowdPrevious = crowd;
        crowd = swap;
        crowdPreviousCount = count;
    }

    /** Counts hostile mobs and every player except the owner and the trusted. */
    private boolean watches(LivingEntity entity) {
        if (!entity.isAlive() || entity.isSpectator()) {
            return false;
        }
        if (entity instanceof Player player) {
            return !isOwner(player) && !isTrusted(player.getUUID());
        }
        return entity instanceof Enemy;
    }

    /** Finds every drainable traveller inside the shell, then taxes only the nearest handful. */
    private void pulse(ServerLevel level, BlockPos pos, WardRules rules, long now) {
        ServerPlayer ownerPlayer = Wards.online(level.getServer(), owner);
        if (ownerPlayer == null) {
            return;
        }
        double r = radius(rules);
        double cx = pos.getX() + 0.5D;
        double cy = pos.getY();
        double cz = pos.getZ() + 0.5D;

        // Predicate first, then drop the outer volume's mobs whose own square lies outside the sphere.
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r),
                entity -> drains(entity, ownerPlayer)
                        && WardGeometry.inside(entity.getX() - cx, entity.getY() - cy, entity.getZ() - cz, r));
        List<LivingEntity> targets = new ArrayList<>(near);
        // Squared distance only: the sort never takes a root per comparison.
        targets.sort((a, b) -> Double.compare(square(a, cx, cy, cz), square(b, cx, cy, cz)));

        // Only the nearest siphonTargets are taxed; the rest of the sorted list is ignored.
        int limit = Math.min(rules.siphonTargets(), targets.size());
        boolean drained = false;
        for (int i = 0; i < limit; i++) {
            LivingEntity target = targets.get(i);
            // A player is never drained below one health; other targets take the full amount.
            float amount = target instanceof Player ? Math.min(rules.siphonHealth(), target.getHealth() - 1.0F)
                    : rules.siphonHealth();
            if (amount <= 0.0F) {
                continue;
            }
            // The grant is computed only when damage actually landed, so blocked hits earn
            // nothing.
            if (target.hurtServer(level, SorceryDamageTypes.wardDrain(level, ownerPlayer), amount)) {
                drained = true;
                // Both the ward's and the owner's budgets must allow the grant.
                double granted = WardBudget.takeBoth(siphonMeter, rules.siphonPerWard(),
                        WardFields.ownerMeter(ownerPlayer.getUUID()), rules.siphonPerOwner(), now,
                        (double) amount * rules.spiritPerHealth());
                if (granted > 0.0D) {
                    siphoned += SorceryService.gain(ownerPlayer, granted, GainKind.SIPHON);
                }
            }
        }
        if (drained) {
            level.playSound(null, pos, OukaSounds.SORCERY_WARD_SIPHON, SoundSource.BLOCKS, 0.7F, 1.0F);
        }
    }

    private boolean drains(LivingEntity entity, ServerPlayer ownerPlayer) {
        if (!entity.isAlive() || entity.isInvulnerable() || entity.isSpectator()) {
            return false;
        }
        if (entity instanceof Player player) {
            // The owner and trusted players are spared.
            return player != ownerPlayer && !isTrusted(player.getUUID());
        }
        // Bosses and named mobs are never drained.
        return Targets.isEnemy(ownerPlayer, entity) && !Targets.isBoss(entity) && !entity.hasCustomName();
    }

    private static double square(LivingEntity entity, double cx, double cy, double cz) {
        double dx = entity.getX() - cx;
        double dy = entity.getY() - cy;
        double dz = entity.getZ() - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    private int radius(WardRules rules) {
        List<Integer> ladder = rules.radii();
        // An index beyond the configured ladder falls to its last step; an empty ladder would
        // throw.
        return ladder.get(Math.min(radiusIndex, ladder.size() - 1));
    }

    private static double upkeep(WardRules rules, WardType type) {
        return switch (type) {
            case ALARM -> rules.upkeepAlarm();
            case SIPHON -> rules.upkeepSiphon();
            case BULWARK -> rules.upkeepBulwark();
        };
    }

    /** Shared path for transient flashes; quietUntil holds off the steady broadcast while one plays. */
    private void flash(ServerLevel level, BlockPos pos, int state, WardRules rules, long now) {
        broadcast(level, pos, state, rules, now);
        quietUntil = now + FLASH_HOLD_TICKS;
    }

    /** Sends the ward's state, radius and fill to every player tracking it. */
    private void broadcast(ServerLevel level, BlockPos pos, int state, WardRules rules, long now) {
        this.lastState = state;
        this.lastBroadcast = now;
        // Fill in thousandths, clamped to 0 to 1000; with tank 30 of 120 this is 250.
        int permille = (int) Math.max(0L, Math.min(1000L, Math.round(tank / rules.tank() * 1000.0D)));
        BlockState block = getBlockState();
        // Falls back to kind 0 when the block no longer carries TYPE, as during removal.
        int kind = block.hasProperty(SigilMarkBlock.TYPE)
                ? block.getValue(SigilMarkBlock.TYPE).ordinal() : 0;
        WardSigilPayload payload = new WardSigilPayload(pos.asLong(), kind, radius(rules), state, permille);
        for (ServerPlayer watcher : PlayerLookup.tracking(level, pos)) {
            ServerPlayNetworking.send(watcher, payload);
        }
    }
}
