package com.ralvivio.v1.industry.overdrive;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.energy.GridParticipant;
import com.ralvivio.v1.industry.energy.GridService;
import com.ralvivio.v1.industry.machine.BoostSource;
import com.ralvivio.v1.industry.machine.MachineCore;
import com.ralvivio.v1.industry.machine.MachineParts;
import com.ralvivio.v1.industry.machine.Overclock;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/// The Tachyon Overdrive: its own [MachineCore] energy buffer, fed from the grid via
/// [GridParticipant], plus the boost it leases to the machine it faces. Each tick it resolves the
/// holder one block out the front, pays its draw from the buffer and keeps the boost lease on that
/// holder; when the target goes away or the buffer runs dry, the lease is released.
public class TachyonOverdriveBlockEntity extends BlockEntity
        implements GridParticipant, GeoBlockEntity, ExtendedMenuProvider<BlockPos>, BoostSource {

    private static final String TAG_PERCENT = "percent";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_STATE = "state";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Buffer sized for the highest setting's draw.
    private final MachineCore core = new MachineCore(TachyonOverdriveTuning.draw(TachyonOverdriveTuning.MAX_PERCENT));

    private int percent = TachyonOverdriveTuning.DEFAULT_PERCENT;

    private OverdriveState state = OverdriveState.NO_MACHINE;

    /// Base of the machine currently holding our boost lease, or null when no lease is held.
    private @Nullable BlockPos leasedBase;

    private boolean dirty;

    public TachyonOverdriveBlockEntity(final BlockPos pos, final BlockState state) {
        super(OukaBlockEntities.TACHYON_OVERDRIVE, pos, state);
        this.core.setDrawPerTick(TachyonOverdriveTuning.draw(this.percent));
    }

    /// The machine the overdrive faces, with its base position and holder both resolved.
    record Target(BlockPos base, Overclock.Holder holder) {
    }

    public Direction facing() {
        return this.getBlockState().getValue(TachyonOverdriveBlock.FACING);
    }

    public OverdriveState state() {
        return this.state;
    }

    public int percent() {
        return this.percent;
    }

    @Override
    public @Nullable BlockPos leasedBase() {
        return this.leasedBase;
    }

    public long stored() {
        return this.core.stored();
    }

    public long capacity() {
        return this.core.capacity();
    }

    public long drawPerTick() {
        return this.core.drawPerTick();
    }

    /// Set the strength, snapped through [TachyonOverdriveTuning#snap], and adjust the draw to
    /// match. The stored energy is left as it is.
    public void setPercent(final int next) {
        final int p = TachyonOverdriveTuning.snap(next);
        if (p == this.percent) {
            return;
        }
        this.percent = p;
        this.core.setDrawPerTick(TachyonOverdriveTuning.draw(p));
        this.setChanged();
        this.dirty = true;
        this.sync();
    }

    /// Push the current state out to tracking clients right away.
    private void sync() {
        if (this.level instanceof ServerLevel server && !this.isRemoved()) {
            server.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public BlockPos gridPos() {
        return this.worldPosition;
    }

    @Override
    public long demand() {
        // Fed only while there is a target to feed, so an idle overdrive does not pull from the grid.
        return switch (this.state) {
            case RUNNING, NO_POWER -> this.core.demand();
            default -> 0L;
        };
    }

    @Override
    public void receive(final long joules) {
        this.core.receive(joules);
    }

    // ======== tick ========

    public static void serverTick(final Level level, final BlockPos pos, final BlockState blockState,
            final TachyonOverdriveBlockEntity be) {
        // Only the server side ticks the overdrive; a client level returns before touching the
        // grid or any lease.
        if (!(level instanceof ServerLevel server)) return;
        // The grid offer comes before drive, so energy received this tick can already pay this
        // tick's draw.
        GridService.offer(server, be);
        be.drive(server);
        // State changes during drive only set the flag, so several changes in one tick cost a
        // single block update.
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    /// The holder one block out the front, resolved to its base, or null if there is none or the
    /// positions involved are not loaded.
    @Nullable Target target(final ServerLevel level) {
        final BlockPos support = this.worldPosition.relative(this.facing());
        if (!level.isLoaded(support)) {
            return null;
        }
        final BlockState supportState = level.getBlockState(support);
        final BlockPos base = MachineParts.basePos(support, supportState).immutable();
        // A multiblock part can resolve to a base in a chunk that is not loaded yet.
        if (!base.equals(support) && !level.isLoaded(base)) {
            return null;
        }
        return level.getBlockEntity(base) instanceof Overclock.Holder holder ? new Target(base, holder) : null;
    }

    private void drive(final ServerLevel level) {
        final Target target = this.target(level);
        // The target changing under a live lease ends the lease.
        if (this.leasedBase != null && (target == null || !target.base().equals(this.leasedBase))) {
            this.release(level);
        }
        if (target == null) {
            // Idling the core with no target stops the draw, which also matches demand() returning
            // zero outside RUNNING and NO_POWER.
            this.core.idle();
            this.setState(OverdriveState.NO_MACHINE);
            return;
        }
        final Overclock overclock = target.holder().overclock();
        // Another source already boosts this machine: stand down, unless that owner is stale,
        // in which case its boost is released before we take ours.
        final Object owner = overclock.boostOwner();
        // Our own position as owner means the lease is already ours and is simply renewed below.
        if (owner != null && !owner.equals(this.worldPosition)) {
            if (!this.staleOwner(level, owner, target.base())) {
                this.core.idle();
                this.setState(OverdriveState.SHARED);
                return;
            }
            // Only a successful release notifies the holder, so a no-op release causes no extra
            // recalculation.
            if (overclock.releaseBoost(owner)) {
                target.holder().overclockChanged();
            }
        }
        // Work is paid before the lease is taken, so a machine is never boosted on a tick the
        // buffer could not cover.
        if (!this.core.work()) {
            this.release(level);
            this.setState(OverdriveState.NO_POWER);
            return;
        }
        // The strength is read fresh every tick, so a change from the screen applies within a tick.
        final Overclock.Holder holder = target.holder();
        // Leasing every tick refreshes the strength; the holder callback lets the overclock report
        // later changes itself.
        final Overclock.Lease lease = overclock.leaseBoost(this.worldPosition,
                TachyonOverdriveTuning.boostQuarters(this.percent), holder::overclockChanged);
        // REFUSED leaves leasedBase untouched, so a lease lost this way is not released again on
        // later ticks.
        if (lease == Overclock.Lease.REFUSED) {
            this.setState(OverdriveState.SHARED);
            return;
        }
        // Only a newly taken lease notifies the holder; a renewed one that was already held needs
        // no recalculation.
        if (lease == Overclock.Lease.TAKEN) {
            holder.overclockChanged();
        }
        this.leasedBase = target.base();
        this.setState(OverdriveState.RUNNING);
    }

    /// Whether the current boost owner no longer holds its lease. A position owner in an unloaded
    /// chunk counts as alive; a loaded one is alive only if it is a [BoostSource] still leasing
    /// this base. Any other kind of owner counts as stale.
    private boolean staleOwner(final ServerLevel level, final Object owner, final BlockPos base) {
        // Only position owners can be checked against a block entity, so any other owner type is
        // treated as stale and replaced.
        if (!(owner instanceof BlockPos overdrive)) {
            return true;
        }
        // An owner in an unloaded chunk cannot be checked, so it is kept rather than risk evicting
        // a live lease.
        if (!level.isLoaded(overdrive)) {
            return false;
        }
        return !(level.getBlockEntity(overdrive) instanceof BoostSource source && base.equals(source.leasedBase()));
    }

    /// Release the boost held on the leased base, looked up by base position since the block in
    /// front may already have changed.
    private void release(final ServerLevel level) {
        final BlockPos base = this.leasedBase;
        if (base == null) {
            return;
        }
        // Clearing the field first keeps a later call a no-op even if the holder is gone or its
        // chunk is unloaded.
        this.leasedBase = null;
        // The holder is looked up by base rather than through target(), because the block in front
        // may already have changed.
        if (level.isLoaded(base) && level.getBlockEntity(base) instanceof Overclock.Holder holder
                && holder.overclock().releaseBoost(this.worldPosition)) {
            holder.overclockChanged();
        }
    }

    private void setState(final OverdriveState next) {
        if (next != this.state) {
            this.state = next;
            this.dirty = true;
        }
    }

    // ======== menu ========

    @Override
    public BlockPos getScreenOpeningData(final ServerPlayer player) {
        return this.worldPosition;
    }

    public Component getDisplayName() {
        return Component.translatable("container.ouka.tachyon_overdrive");
    }

    public AbstractContainerMenu createMenu(final int containerId, final Inventory inventory, final Player player) {
        return OverdriveMenu.server(containerId, inventory, this);
    }

    /// Speed of the faced machine for the menu's server half: `{quarters, rateSixteenths}`, or
    /// zeros when there is no target.
    int[] machineSpeed(final ServerLevel level) {
        // Uses the same resolution as drive, so the menu shows the machine that would actually be
        // boosted.
        final Target target = this.target(level);
        if (target == null) {
            return new int[] {0, 0};
        }
        final Overclock overclock = target.holder().overclock();
        return new int[] {overclock.quarters(), overclock.rateSixteenths()};
    }

    // ======== presentation ========

    public Component status() {
        return Component.translatable(
                "ouka.tachyon_overdrive.status",
                Component.translatable(this.state.key()),
                this.percent,
                EnergyFormat.watts(this.core.drawPerTick()),
                EnergyFormat.joules(this.core.stored())
        );
    }

    // ======== removal & persistence ========

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        // A boost must not outlive its source.
        if (this.level instanceof ServerLevel server) {
            this.release(server);
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(TAG_PERCENT, this.percent);
        output.putLong(TAG_ENERGY, this.core.stored());
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // Snapping on load brings an out-of-range or off-step saved percent back onto a valid
        // setting.
        this.percent = TachyonOverdriveTuning.snap(input.getIntOr(TAG_PERCENT, TachyonOverdriveTuning.DEFAULT_PERCENT));
        // The draw must be set before the stored energy so the core's buffer reflects the loaded
        // strength.
        this.core.setDrawPerTick(TachyonOverdriveTuning.draw(this.percent));
        this.core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // The state is not written by saveAdditional, so a saved world normally falls back to
        // NO_MACHINE until the next tick resolves it.
        this.state = OverdriveState.byId(input.getIntOr(TAG_STATE, OverdriveState.NO_MACHINE.ordinal()));
    }

    // ======== client sync ========

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The update tag carries only what the client shows, percent and state; stored energy is
        // left out.
        final TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_PERCENT, this.percent);
        output.putInt(TAG_STATE, this.state.ordinal());
        return output.buildResult();
    }

    // ======== GeoBlockEntity ========

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
