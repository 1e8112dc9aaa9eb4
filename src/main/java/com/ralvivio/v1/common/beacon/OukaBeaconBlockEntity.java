package com.ralvivio.v1.common.beacon;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.BeaconKind;
import com.ralvivio.v1.common.component.BeaconTuningComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.common.registry.OukaTags;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.SectionPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Block entity of the beacon: holds its tuning, owner and placement time,
 * rescans the pedestal periodically and keeps the beacon ledger up to date.
 */
public class OukaBeaconBlockEntity extends BlockEntity implements GeoBlockEntity {
    /** How often the pedestal is counted again, in ticks. */
    public static final int SCAN_INTERVAL = 80;

    /** How often an active beacon plays its ambient sound, in ticks. */
    public static final int AMBIENT_INTERVAL = 240;

    /** How long the beacon spends opening after it is placed, in ticks. */
    public static final int UNFOLD_TICKS = 40;
    public static final RawAnimation UNFOLD_THEN_ACTIVE = RawAnimation.begin()
            .thenPlay("animation.ouka_beacon.unfold").thenLoop("animation.ouka_beacon.active");
    public static final RawAnimation UNFOLD_THEN_OFFLINE = RawAnimation.begin()
            .thenPlay("animation.ouka_beacon.unfold").thenLoop("animation.ouka_beacon.offline");
    public static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("animation.ouka_beacon.active");
    public static final RawAnimation OFFLINE = RawAnimation.begin().thenLoop("animation.ouka_beacon.offline");

    public static final RawAnimation HALO_UNFOLD_THEN_ACTIVE = RawAnimation.begin()
            .thenPlay("animation.halo_beacon.unfold").thenLoop("animation.halo_beacon.active");
    public static final RawAnimation HALO_UNFOLD_THEN_OFFLINE = RawAnimation.begin()
            .thenPlay("animation.halo_beacon.unfold").thenLoop("animation.halo_beacon.offline");
    public static final RawAnimation HALO_ACTIVE = RawAnimation.begin().thenLoop("animation.halo_beacon.active");
    public static final RawAnimation HALO_OFFLINE = RawAnimation.begin().thenLoop("animation.halo_beacon.offline");

    private static final String TAG_TUNING = "tuning";
    private static final String TAG_OWNER = "owner";
    private static final String TAG_PLACED_AT = "placed_at";
    private static final long NEVER = Long.MIN_VALUE;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** The beacon's kind, fixed at construction. */
    private final BeaconKind kind;

    private BeaconTuningComponent tuning;
    private Optional<UUID> owner = Optional.empty();

    /** {@code game_time} at assembly, or {@link #NEVER}. Drives the unfold animation. */
    private long placedAt = NEVER;

    /**
     * Whether this instance has scanned the pedestal since it was loaded;
     * until then the next server tick scans regardless of the interval.
     */
    private boolean scannedSinceLoad;

    /** Set when the beacon is removed without dropping its item. */
    private boolean dropSuppressed;

    public OukaBeaconBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, BeaconKind.OUKA);
    }

    /** Picks the block entity type by kind. */
    public OukaBeaconBlockEntity(BlockPos pos, BlockState state, BeaconKind kind) {
        super(kind == BeaconKind.HALO ? OukaBlockEntities.HALO_BEACON : OukaBlockEntities.OUKA_BEACON, pos, state);
        this.kind = kind;
        this.tuning = BeaconTuningComponent.off(kind);
    }

    // --- Access ---

    public BeaconTuningComponent tuning() {
        return tuning;
    }

    public BeaconKind kind() {
        return kind;
    }

    public Optional<UUID> owner() {
        return owner;
    }

    public long placedAt() {
        return placedAt;
    }

    /** How many ticks until this beacon next scans its pedestal. */
    public int ticksToNextRecount() {
        // Same phase as serverTick's check: the result is 0 exactly on ticks where (gameTime +
        // posHash) is a multiple of SCAN_INTERVAL. floorMod keeps it in 0..79 even when the hash
        // or the sum is negative; e.g. gameTime 1000, hash 5 gives floorMod(-1005, 80) = 35.
        return level == null ? 0 : Math.floorMod(-(level.getGameTime() + worldPosition.hashCode()), SCAN_INTERVAL);
    }

    /** The ledger entry this beacon would write, as a value. */
    public BeaconLedger.Entry ledgerEntry() {
        return new BeaconLedger.Entry(worldPosition, tuning, owner);
    }

    // --- Lifecycle ---

    /** See {@link #dropSuppressed}. */
    void suppressDrop() {
        this.dropSuppressed = true;
    }

    /** Records the placer and placement time, scans the pedestal and plays the placement sounds. */
    void assembled(ServerLevel level, @Nullable UUID placer) {
        this.owner = Optional.ofNullable(placer);
        this.placedAt = level.getGameTime();
        // Set so the next server tick doesn't rescan at once, since this call already scanned.
        this.scannedSinceLoad = true;

        PedestalScan.Result result = scan(level);
        this.tuning =
                tuning.withStructure(result.active(), result.complete() ? result.counted() : 0);

        changed(level);
        level.playSound(null, worldPosition, OukaSounds.BEACON_PLACE, SoundSource.BLOCKS, 1.0F, 1.0F);
        if (tuning.isActive()) {
            level.playSound(null, worldPosition, OukaSounds.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OukaBeaconBlockEntity beacon) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Scan on the first tick after loading, then once per SCAN_INTERVAL.
        if (beacon.scannedSinceLoad && Math.floorMod(serverLevel.getGameTime() + pos.hashCode(), SCAN_INTERVAL) != 0) {
            return;
        }
        beacon.scannedSinceLoad = true;

        if (!OukaBeaconBlock.isWhole(serverLevel, pos, beacon.kind)) {
            // The false flag skips the move-by-piston/drop path of removeBlock;
            // preRemoveSideEffects still runs and decides the drop from dropSuppressed.
            serverLevel.removeBlock(pos, false);
            return;
        }

        // Keep the lower durability if the ledger holds one.
        BeaconLedger.get(serverLevel)
                .at(pos)
                .ifPresent(entry -> {
                    // Durability only ever moves down here: a ledger entry with less durability
                    // wins, and a higher ledger value is ignored so a repair on this instance
                    // isn't undone.
                    if (entry.tuning().durability() < beacon.tuning.durability()) {
                        beacon.tuning = beacon.tuning.withDurability(entry.tuning().durability());
                    }
                });

        PedestalScan.Result result = beacon.scan(serverLevel);
        // An incomplete scan must not be read as a broken pedestal, or a beacon at a chunk edge
        // would switch off whenever a neighbour chunk unloads.
        if (!result.complete()) {
            // Part of the pedestal is in an unloaded chunk: keep the last known structure.
        } else {
            BeaconTuningComponent rescanned =
                    beacon.tuning.withStructure(result.active(), result.counted());
            if (!rescanned.equals(beacon.tuning)) {
                boolean wasActive = beacon.tuning.isActive();
                beacon.tuning = rescanned;
                beacon.changed(serverLevel);
                if (rescanned.isActive() != wasActive) {
                    serverLevel.playSound(
                            null,
                            pos,
                            rescanned.isActive() ? OukaSounds.BEACON_ACTIVATE : OukaSounds.BEACON_DEACTIVATE,
                            SoundSource.BLOCKS,
                            1.0F,
                            1.0F);
                }
                // changed() has already written the ledger, so the trailing ledger put is skipped.
                // The ambient sound is also skipped on this tick.
                return;
            }
        }

        if (beacon.tuning.isActive() && Math.floorMod(serverLevel.getGameTime() + pos.hashCode(), AMBIENT_INTERVAL) == 0) {
            serverLevel.playSound(null, pos, OukaSounds.BEACON_AMBIENT, SoundSource.BLOCKS, 0.6F, 1.0F);
        }
        // Keep the ledger up to date.
        BeaconLedger.get(serverLevel).put(beacon.ledgerEntry());
    }

    /**
     * Counts the base blocks of the pedestal. Cells in chunks that are not
     * loaded make the result incomplete instead of counting as missing.
     */
    private PedestalScan.Result scan(ServerLevel level) {
        // 13 is passed to bottomCentre together with the block position to locate the pedestal's
        // bottom centre.
        BlockPos base = BeaconGeometry.bottomCentre(worldPosition, 13);
        TagKey<Block> accepted =
                kind == BeaconKind.HALO ? OukaTags.HALO_BEACON_BASE_BLOCKS : OukaTags.BEACON_BASE_BLOCKS;
        // getChunkNow only returns loaded chunks and never forces a load, so an unloaded cell
        // reads as UNKNOWN instead of loading terrain.
        return PedestalScan.scan(base, pos -> {
            LevelChunk chunk = level.getChunkSource()
                    .getChunkNow(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
            if (chunk == null) {
                return PedestalScan.Cell.UNKNOWN;
            }
            return chunk.getBlockState(pos).is(accepted)
                    ? PedestalScan.Cell.COUNTED
                    : PedestalScan.Cell.NOT_COUNTED;
        });
    }

    /**
     * Marks the entity for saving, pushes the new data to clients (see getUpdateTag) and mirrors
     * it into the ledger. Order matters little, but all three must happen on every tuning change.
     */
    private void changed(ServerLevel level) {
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        BeaconLedger.get(level).put(ledgerEntry());
    }

    // --- Wrench: set levels ---

    /**
     * Takes the effect levels from {@code levels}; the structure fields and
     * durability stay this beacon's.
     */
    public void retune(BeaconTuningComponent levels) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // active and tierBlocksCount are kept from this beacon, so a wrench can't set them.
        BeaconTuningComponent updated = new BeaconTuningComponent(
                levels.effectLevels(), tuning.active(), tuning.tierBlocksCount(), tuning.durability(), kind);
        if (updated.equals(tuning)) {
            return;
        }
        this.tuning = updated;
        changed(serverLevel);
    }

    // --- Durability ---

    public int durability() {
        return tuning.durability();
    }

    /**
     * Sets the durability, and plays the deactivate sound if that switched the
     * beacon off.
     */
    public void applyWear(int durability) {
        // Skipping unchanged values avoids a needless save, client update and ledger write.
        if (!(level instanceof ServerLevel serverLevel) || durability == this.tuning.durability()) {
            return;
        }
        boolean wasActive = tuning.isActive();
        this.tuning = tuning.withDurability(durability);
        changed(serverLevel);
        if (wasActive && !tuning.isActive()) {
            serverLevel.playSound(null, worldPosition, OukaSounds.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /** Restores the full durability of this kind. */
    public void repair() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        this.tuning = tuning.withDurability(kind.maxDurability());
        changed(serverLevel);
    }

    // --- Drop ---

    /** The item this beacon becomes when dismantled, carrying its implicit components. */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(kind == BeaconKind.HALO ? OukaItems.HALO_BEACON : OukaItems.OUKA_BEACON);
        stack.applyComponents(collectComponents());
        return stack;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Removed before the drop so the ledger never keeps an entry for a beacon that is gone.
        BeaconLedger.get(serverLevel).remove(pos);

        if (!dropSuppressed) {
            Block.popResource(serverLevel, pos, toItem());
        }

        serverLevel.sendParticles(
                ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 48, 1.0, 1.0, 1.0, 0.04);
        serverLevel.sendParticles(
                ParticleTypes.CHERRY_LEAVES, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 32, 1.2, 1.2, 1.2, 0.0);
        serverLevel.playSound(null, pos, OukaSounds.BEACON_DISMANTLE, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    // --- NBT ---

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store(TAG_TUNING, BeaconTuningComponent.CODEC, tuning);
        owner.ifPresent(value -> output.store(TAG_OWNER, UUIDUtil.CODEC, value));
        if (placedAt != NEVER) {
            output.putLong(TAG_PLACED_AT, placedAt);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.tuning = input.read(TAG_TUNING, BeaconTuningComponent.CODEC).orElse(BeaconTuningComponent.off(kind));
        this.owner = input.read(TAG_OWNER, UUIDUtil.CODEC);
        this.placedAt = input.getLongOr(TAG_PLACED_AT, NEVER);
        // Cleared so the first server tick after loading scans at once, whatever the phase.
        this.scannedSinceLoad = false;
    }

    // --- Item component plumbing ---

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Effect levels and durability come from the item; the structure fields stay as scanned.
        BeaconTuningComponent carried = components.get(OukaDataComponents.BEACON_TUNING);
        if (carried != null) {
            this.tuning = new BeaconTuningComponent(
                    carried.effectLevels(),
                    tuning.active(),
                    tuning.tierBlocksCount(),
                    carried.durability(),
                    kind);
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only carried when it differs from a fresh beacon; the structure fields are cleared.
        if (!tuning.effectLevels().isEmpty() || tuning.durability() < kind.maxDurability()) {
            components.set(
                    OukaDataComponents.BEACON_TUNING,
                    tuning.withStructure(false, 0));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The tuning travels as an item component, so it is not duplicated in the item's block
        // entity data.
        output.discard(TAG_TUNING);
    }

    // --- Client sync ---

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only this class's custom fields (tuning, owner, placedAt), which the client needs
        // for the animation state.
        return saveCustomOnly(registries);
    }

    // --- GeckoLib ---

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        boolean halo = kind == BeaconKind.HALO;
        controllers.add(new AnimationController<>("sphere", 10, test -> {
            Level lvl = getLevel();
            // With no level or no placement time, age is treated as UNFOLD_TICKS, so the unfold is
            // skipped and the loop plays directly.
            long age = lvl == null || placedAt == NEVER ? UNFOLD_TICKS : lvl.getGameTime() - placedAt;
            RawAnimation unfolding;
            if (halo) {
                unfolding = tuning.isActive() ? HALO_UNFOLD_THEN_ACTIVE : HALO_UNFOLD_THEN_OFFLINE;
            } else {
                unfolding = tuning.isActive() ? UNFOLD_THEN_ACTIVE : UNFOLD_THEN_OFFLINE;
            }
            // age < 0 would mean a placement time ahead of the clock; such a value is treated as
            // already unfolded.
            if (age >= 0 && age < UNFOLD_TICKS) {
                if (!test.isCurrentAnimation(unfolding)) {
                    test.setAnimation(unfolding);
                    // Seeks into the unfold by the ticks already elapsed, so a client that arrives
                    // mid-unfold stays in step with the server.
                    test.controller().setAnimationTime(age);
                }
                return PlayState.CONTINUE;
            }
            if (test.isCurrentAnimation(unfolding)) {
                // Let the running unfold play on into its loop.
                return PlayState.CONTINUE;
            }
            if (halo) {
                return test.setAndContinue(tuning.isActive() ? HALO_ACTIVE : HALO_OFFLINE);
            }
            return test.setAndContinue(tuning.isActive() ? ACTIVE : OFFLINE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
