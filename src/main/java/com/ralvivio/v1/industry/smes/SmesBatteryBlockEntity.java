package com.ralvivio.v1.industry.smes;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.component.MachineEnergyComponent;
import com.ralvivio.v1.common.component.OukaDataComponents;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaItems;
import com.ralvivio.v1.common.registry.OukaSounds;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.pylon.TeslaPylonBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One SMES cell. Energy lives on the cell: it exchanges through the grid like any other
 * {@link GridParticipant.Cell}, its fill level is exposed through {@link #permille()}, and
 * the coil animation runs off {@link #flowStrength()}.
 *
 * <p>{@link #toItem} carries the energy inside {@link OukaDataComponents#MACHINE_ENERGY}.
 */
public class SmesBatteryBlockEntity extends BlockEntity implements GridParticipant, GridParticipant.Cell, GeoBlockEntity {

    // GeckoLib animations.
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.smes_battery.idle");
    public static final RawAnimation CHARGING = RawAnimation.begin().thenLoop("animation.smes_battery.charging");
    public static final RawAnimation DISCHARGING = RawAnimation.begin().thenLoop("animation.smes_battery.discharging");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final CellBanks banks = new CellBanks(this);

    private long stored;
    /**
     * Sum of every stored change since the last server tick; serverTick turns it into flow and
     * resets it.
     */
    private long settledDelta;
    /**
     * True once any setStored call happened since the last tick, even one that changed nothing.
     */
    private boolean settled;
    private long flow;
    private boolean online;

    // Rounded views of the authoritative state. The client only ever reads these: comparing the raw
    // energy would set off a block update every tick a flow is running.
    private int shownPermille = -1;
    private int shownFlowStrength;
    private boolean shownOnline;

    /**
     * Half of Long.MIN_VALUE keeps gameTime minus lastSync from overflowing while still being far
     * in the past.
     */
    private long lastSync = Long.MIN_VALUE / 2;

    /** Set when removing the block should not drop the cell as an item. */
    private boolean dropSuppressed;

    public SmesBatteryBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.SMES_BATTERY, pos, state);
    }

    public SmesTier tier() {
        // Falls back to STANDARD while the block state is not a SMES block, so capacity and rates
        // stay defined.
        return this.getBlockState().getBlock() instanceof SmesBatteryBlock block ? block.tier() : SmesTier.STANDARD;
    }

    /** Fill level in thousandths; on the client the last synced value, never negative. */
    public int permille() {
        // The client value is clamped because shownPermille can still be the -1 sentinel before
        // the first sync.
        return this.level != null && this.level.isClientSide() ? Math.max(0, this.shownPermille) : this.permilleOf(this.stored);
    }

    /** Signed strength of the flow: positive charging, negative discharging, zero idle. */
    public int flowStrength() {
        return this.level != null && this.level.isClientSide() ? this.shownFlowStrength : signedStrength(this.flow);
    }

    /** Something exchanged with this cell during the last settled tick. */
    public boolean online() {
        return this.level != null && this.level.isClientSide() ? this.shownOnline : this.online;
    }

    public int permilleOf(long stored) {
        return SmesTier.permille(stored, this.tier().capacity());
    }

    static int signedStrength(long flow) {
        return Long.signum(flow) * TeslaPylonBlockEntity.strengthOf(Math.abs(flow));
    }

    /** Comparator output: 0 when empty, otherwise 1 to 15 by fill level. */
    public int comparatorSignal() {
        return this.comparatorSignalOf(this.stored);
    }

    // ---- GridParticipant ----

    @Override
    public BlockPos gridPos() {
        return this.worldPosition;
    }

    @Override
    public GridParticipant.Cell storage() {
        return this;
    }

    @Override
    public long stored() {
        return this.stored;
    }

    @Override
    public long capacity() {
        return this.tier().capacity();
    }

    @Override
    public long maxCharge() {
        return this.tier().chargeRate();
    }

    @Override
    public long maxDischarge() {
        return this.tier().dischargeRate();
    }

    @Override
    public void setStored(long joules) {
        long before = this.stored;
        long capacity = this.capacity();

        this.stored = Math.max(0, Math.min(capacity, joules));
        // Accumulate rather than overwrite: a cell split into bank views reports once per view.
        this.settledDelta += this.stored - before;
        this.settled = true;

        // The delta and the settled flag are recorded before this check, so a call that hits a
        // bound still marks the cell online.
        if (this.stored == before) {
            return;
        }

        this.setChanged();

        // Sounds when a bound is reached, and a comparator update when the signal changes.
        if (this.level instanceof ServerLevel server) {
            // Played only on the transition into a bound, since an unchanged value returned above.
            if (this.stored == capacity) {
                server.playSound(null, this.worldPosition, OukaSounds.SMES_FULL, SoundSource.BLOCKS, 0.8F, 1.0F);
            } else if (this.stored == 0) {
                server.playSound(null, this.worldPosition, OukaSounds.SMES_DEPLETED, SoundSource.BLOCKS, 0.8F, 1.0F);
            }

            if (this.comparatorSignalOf(before) != this.comparatorSignal()) {
                server.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
            }
        }
    }

    int comparatorSignalOf(long stored) {
        long capacity = this.capacity();

        // A non-empty cell always reads at least 1; a full cell gives 1 + 14 = 15.
        return stored > 0 && capacity > 0 ? 1 + (int) SmesTier.scaled(Math.min(stored, capacity), capacity, 14) : 0;
    }

    // ---- ticking ----

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmesBatteryBlockEntity cell) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }

        // Snapshot and reset in that order, so flow and online describe the exchanges since the
        // previous tick.
        cell.flow = cell.settledDelta;
        cell.online = cell.settled;
        cell.settledDelta = 0;
        cell.settled = false;

        // Rebuilt each tick from the current stored total, so bank shares never drift from the
        // cell.
        cell.banks.slice(pos, cell.capacity(), cell.stored, cell.maxCharge(), cell.maxDischarge());
        if (cell.banks.isBanked()) {
            cell.banks.offerAll(server);
        } else {
            GridService.offer(server, cell);
        }

        // Sync the rounded views only when they change, at most once per SYNC_INTERVAL ticks.
        int permille = cell.permilleOf(cell.stored);
        int strength = signedStrength(cell.flow);

        // A change seen while the interval has not elapsed waits for a later tick; it is not lost,
        // since the shown values stay stale until then.
        if ((permille != cell.shownPermille || strength != cell.shownFlowStrength || cell.online != cell.shownOnline)
            && server.getGameTime() - cell.lastSync >= SYNC_INTERVAL) {
            cell.shownPermille = permille;
            cell.shownFlowStrength = strength;
            cell.shownOnline = cell.online;
            cell.lastSync = server.getGameTime();

            server.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** Skip the item drop when this block is removed. */
    void suppressDrop() {
        this.dropSuppressed = true;
    }

    public static final int SYNC_INTERVAL = 10;

    public ItemStack toItem() {
        ItemStack stack = new ItemStack(OukaItems.smesBattery(this.tier()));
        stack.applyComponents(this.collectComponents());

        return stack;
    }

    /** Drops the cell as an item carrying its stored energy, unless the drop was suppressed. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);

        // Also requires a server level, so the client side never spawns the item.
        if (this.level instanceof ServerLevel server && !this.dropSuppressed) {
            Block.popResource(server, pos, this.toItem());
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);

        MachineEnergyComponent energy = components.get(OukaDataComponents.MACHINE_ENERGY);
        if (energy != null) {
            // Clamped to this tier's capacity in case the item carries more than the block can
            // hold.
            this.stored = Math.min(this.capacity(), energy.stored());
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Written only when non-empty.
        if (this.stored > 0) {
            components.set(OukaDataComponents.MACHINE_ENERGY, new MachineEnergyComponent(this.stored));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        super.removeComponentsFromTag(output);
        // Keeps the energy in the item component only, not duplicated in the block entity tag.
        output.discard(TAG_ENERGY);
    }

    // ---- persistence and client sync ----

    private static final String TAG_ENERGY = "energy";
    private static final String TAG_PERMILLE = "permille";
    private static final String TAG_FLOW = "flow";
    private static final String TAG_ONLINE = "online";

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong(TAG_ENERGY, this.stored);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.stored = Math.max(0, Math.min(this.capacity(), input.getLongOr(TAG_ENERGY, 0)));

        // -1 when absent, so the first server tick after loading always syncs.
        this.shownPermille = input.getIntOr(TAG_PERMILLE, -1);
        this.shownFlowStrength = input.getIntOr(TAG_FLOW, 0);
        this.shownOnline = input.getBooleanOr(TAG_ONLINE, false);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        this.saveAdditional(output);
        // Sends the current rounded values, not the shown ones, so a chunk sent to a client is up
        // to date even between syncs.
        output.putInt(TAG_PERMILLE, this.permilleOf(this.stored));
        output.putInt(TAG_FLOW, signedStrength(this.flow));
        output.putBoolean(TAG_ONLINE, this.online);

        return output.buildResult();
    }

    // ---- GeckoLib ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Runs on the client, so flowStrength returns the synced value there.
        controllers.add(new AnimationController<>("coil", 8, test -> {
            int f = this.flowStrength();

            return test.setAndContinue(f > 0 ? CHARGING : f < 0 ? DISCHARGING : IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
