package com.ralvivio.v1.industry.accelerator;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.ralvivio.v1.common.registry.OukaBlockEntities;
import com.ralvivio.v1.common.registry.OukaParticles;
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
import net.minecraft.util.RandomSource;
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

/**
 * A block entity that boosts the machine it faces, drawing grid energy each tick while it holds
 * that machine's single boost lease.
 */
public class TachyonAcceleratorBlockEntity extends BlockEntity implements GridParticipant,
        GeoBlockEntity, ExtendedMenuProvider<BlockPos>, BoostSource {

    public static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.tachyon_accelerator.idle");
    public static final RawAnimation ACTIVE =
            RawAnimation.begin().thenLoop("animation.tachyon_accelerator.active");

    private static final String TAG_PERCENT = "percent";
    private static final String TAG_ENERGY = "energy";
    private static final String TAG_STATE = "state";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The draw is set again in the constructor from the real percent, so the value passed here is
     * only the starting draw.
     */
    private final MachineCore core = new MachineCore(AcceleratorLevels.draw(1000));

    /**
     * The default percent, also used by loadAdditional when the tag is absent.
     */
    private int percent = 200;
    private AcceleratorState state = AcceleratorState.NO_MACHINE;
    /** The base this accelerator currently boosts. Not persisted. */
    private @Nullable BlockPos leasedBase;
    /**
     * Set when state or percent change; serverTick sends one block update and clears it, so
     * several changes in a tick cost one packet.
     */
    private boolean dirty;

    public TachyonAcceleratorBlockEntity(BlockPos pos, BlockState state) {
        super(OukaBlockEntities.TACHYON_ACCELERATOR, pos, state);
        core.setDrawPerTick(AcceleratorLevels.draw(percent));
    }

    /** The base this accelerator is looking at, and its funnel at that moment. */
    record Target(BlockPos base, Overclock.Holder holder) {}

    public Direction facing() {
        return getBlockState().getValue(TachyonAcceleratorBlock.FACING);
    }

    public AcceleratorState state() {
        return state;
    }

    public int percent() {
        return percent;
    }

    @Override
    public @Nullable BlockPos leasedBase() {
        return leasedBase;
    }

    public long stored() {
        return core.stored();
    }

    public long capacity() {
        return core.capacity();
    }

    /** The draw this level costs while the machine below is working. */
    public long drawPerTick() {
        return core.drawPerTick();
    }

    /** Sets the percent, clamped to the allowed levels. The draw follows at once. */
    public void setPercent(int next) {
        // Clamping first means an out-of-range request that lands on the current level changes
        // nothing and sends nothing.
        int p = AcceleratorLevels.clamp(next);
        if (p == percent) {
            return;
        }
        percent = p;
        core.setDrawPerTick(AcceleratorLevels.draw(p));
        setChanged();
        dirty = true;
        sync();
    }

    /** Steps to the next level. */
    public void cycle() {
        setPercent(AcceleratorLevels.next(percent));
    }

    /** Pushes the new values to watching clients right away. */
    private void sync() {
        // On the client, or after removal, there is no one to notify, so the call is a no-op.
        if (!(level instanceof ServerLevel server) || isRemoved()) {
            return;
        }
        server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public BlockPos gridPos() {
        return worldPosition;
    }

    @Override
    public long demand() {
        // Only a boosting or unpowered accelerator asks the grid for energy.
        return state == AcceleratorState.BOOSTING || state == AcceleratorState.UNPOWERED
                ? core.demand() : 0;
    }

    @Override
    public void receive(long joules) {
        core.receive(joules);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState blockState,
                                  TachyonAcceleratorBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The grid is offered this unit before drive runs, so energy received this tick is already
        // stored when core.work is checked.
        GridService.offer(server, be);
        be.drive(server);
        if (be.dirty) {
            be.dirty = false;
            server.sendBlockUpdated(pos, blockState, blockState, Block.UPDATE_CLIENTS);
        }
    }

    /** The funnel this unit faces, and the controller that owns it. */
    @Nullable Target target(ServerLevel level) {
        // The support block may be any part of a multiblock; basePos maps it to the controller
        // that holds the Overclock.
        BlockPos support = worldPosition.relative(facing());
        if (!level.isLoaded(support)) {
            return null;
        }
        BlockState supportState = level.getBlockState(support);
        BlockPos base = MachineParts.basePos(support, supportState).immutable();
        // A base in an unloaded chunk counts as no target rather than forcing a load; the support
        // itself was already checked.
        if (!base.equals(support) && !level.isLoaded(base)) {
            return null;
        }
        return level.getBlockEntity(base) instanceof Overclock.Holder holder ? new Target(base, holder) : null;
    }

    /**
     * One server tick: find the target, settle who holds its boost slot, draw energy and
     * take or keep the lease.
     */
    private void drive(ServerLevel level) {
        Target target = target(level);
        // The old lease is dropped before anything else when the target is gone or moved, so one
        // unit never holds boosts on two bases.
        if (leasedBase != null && (target == null || !target.base().equals(leasedBase))) {
            release(level);
        }
        if (target == null) {
            core.idle();
            setState(AcceleratorState.NO_MACHINE);
            return;
        }
        Overclock overclock = target.holder().overclock();
        Object owner = overclock.boostOwner();
        // Someone else holds the slot: wait, unless that lease is stale, in which case clear it.
        if (owner != null && !owner.equals(worldPosition)) {
            // Only a stale owner is evicted; a live owner in another position keeps the slot and
            // this unit idles without drawing energy.
            if (!staleOwner(level, owner, target.base())) {
                core.idle();
                setState(AcceleratorState.SHARED);
                return;
            }
            // overclockChanged is called only if the release actually removed something, so the
            // base is not recalculated needlessly.
            if (overclock.releaseBoost(owner)) {
                target.holder().overclockChanged();
            }
        }
        // Without energy the lease is given up, so an unpowered unit never leaves a boost on the
        // base.
        if (!core.work()) {
            release(level);
            setState(AcceleratorState.UNPOWERED);
            return;
        }
        Overclock.Holder holder = target.holder();
        // Leasing every tick keeps the grant current: a percent change alters the quarters asked
        // for without an explicit release.
        Overclock.Lease lease = overclock.leaseBoost(worldPosition, AcceleratorLevels.boostQuarters(percent),
                holder::overclockChanged);
        if (lease == Overclock.Lease.REFUSED) {
            // The slot is occupied; nothing was granted.
            setState(AcceleratorState.SHARED);
            return;
        }
        if (lease == Overclock.Lease.TAKEN) {
            // The grant changed the base's speed, so tell it.
            holder.overclockChanged();
        }
        // Recorded only after a granted or kept lease, so staleOwner on other units sees this base
        // as held.
        leasedBase = target.base();
        setState(AcceleratorState.BOOSTING);
    }

    /** Whether `owner` no longer really holds the boost on `base`. An owner that is not a
     *  position counts as stale; one in an unloaded chunk does not. */
    private boolean staleOwner(ServerLevel level, Object owner, BlockPos base) {
        // A non-position owner cannot be checked for a live block entity, so it is always cleared.
        if (!(owner instanceof BlockPos other)) {
            return true;
        }
        // An owner in an unloaded chunk may still be valid, so its lease is kept until it loads.
        if (!level.isLoaded(other)) {
            return false;
        }
        // The owner is stale when it is gone, is no BoostSource, or now reports a different base.
        return !(level.getBlockEntity(other) instanceof BoostSource source)
                || !base.equals(source.leasedBase());
    }

    /** Revokes any boost this unit holds on the base it last faced. */
    private void release(ServerLevel level) {
        BlockPos base = leasedBase;
        if (base == null) {
            return;
        }
        // Cleared before touching the base, so the lease is forgotten even when the base is
        // unloaded or missing.
        leasedBase = null;
        if (level.isLoaded(base)
                && level.getBlockEntity(base) instanceof Overclock.Holder holder
                && holder.overclock().releaseBoost(worldPosition)) {
            holder.overclockChanged();
        }
    }

    /**
     * Marks dirty only on a real change, so a steady state sends no updates.
     */
    private void setState(AcceleratorState next) {
        if (next != state) {
            state = next;
            dirty = true;
        }
    }

    // --- Client-only visuals: coil sparks while boosting ---
    public static void clientTick(Level level, BlockPos pos, BlockState blockState,
                                  TachyonAcceleratorBlockEntity be) {
        if (be.state != AcceleratorState.BOOSTING) {
            return;
        }
        RandomSource random = level.getRandom();
        // The rate grows with the level index; each loop pass spends one whole unit, so a rate of
        // 1.7 gives one sure spark and one with 0.7 chance.
        float rate = 0.3f + 0.2f * AcceleratorLevels.index(be.percent);
        Direction facing = blockState.getValue(TachyonAcceleratorBlock.FACING);
        // Sparks are scattered over most of the front face.
        for (; rate > 0; rate -= 1f) {
            if (random.nextFloat() < rate) {
                double u = (random.nextDouble() - 0.5) * 0.9;
                double v = (random.nextDouble() - 0.5) * 0.9;
                // Each coordinate sits 0.45 out along the facing axis and takes a random offset
                // only on the two axes across the face.
                double x = pos.getX() + 0.5 + facing.getStepX() * 0.45
                        + (facing.getAxis() == Direction.Axis.X ? 0 : u);
                double y = pos.getY() + 0.5 + facing.getStepY() * 0.45
                        + (facing.getAxis() == Direction.Axis.Y ? 0 : (facing.getAxis() == Direction.Axis.X ? u : v));
                double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.45
                        + (facing.getAxis() == Direction.Axis.Z ? 0 : v);
                // Each spark drifts back from the face and outward from the block's centre.
                double speed = 0.02 + 0.01 * random.nextDouble();
                double spread = 0.04;
                level.addParticle(OukaParticles.TACHYON_SPARK, x, y, z,
                        -facing.getStepX() * speed + (x - pos.getX() - 0.5) * spread,
                        -facing.getStepY() * speed + (y - pos.getY() - 0.5) * spread,
                        -facing.getStepZ() * speed + (z - pos.getZ() - 0.5) * spread);
            }
        }
    }

    @Override
    public BlockPos getScreenOpeningData(ServerPlayer player) {
        return worldPosition;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.ouka.tachyon_accelerator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return AcceleratorMenu.server(containerId, inventory, this);
    }

    /**
     * The quarters currently granted on the target and its rate in sixteenths, or zero and
     * zero when there is no target.
     */
    int[] machineSpeed(ServerLevel level) {
        Target target = target(level);
        if (target == null) {
            return new int[] { 0, 0 };
        }
        Overclock overclock = target.holder().overclock();
        return new int[] { overclock.quarters(), overclock.rateSixteenths() };
    }

    /** The status line: state, percent, draw and stored energy. */
    public Component status() {
        return Component.translatable("ouka.tachyon_accelerator.status",
                Component.translatable(state.key()), percent,
                EnergyFormat.watts(core.drawPerTick()), EnergyFormat.joules(core.stored()));
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState blockState) {
        super.preRemoveSideEffects(pos, blockState);
        // A removed accelerator gives up its boost.
        if (level instanceof ServerLevel server) {
            release(server);
        }
    }

    // --- Persistence: the percent, the energy, the state for the client ---
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(TAG_PERCENT, percent);
        output.putLong(TAG_ENERGY, core.stored());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        percent = AcceleratorLevels.clamp(input.getIntOr(TAG_PERCENT, 200));
        // The draw is derived from the percent, so it is rebuilt here.
        core.setDrawPerTick(AcceleratorLevels.draw(percent));
        core.setStored(input.getLongOr(TAG_ENERGY, 0L));
        // TAG_STATE is written only by getUpdateTag, so on the server this falls back to
        // NO_MACHINE and the next tick recomputes it.
        state = AcceleratorState.byId(input.getIntOr(TAG_STATE, AcceleratorState.NO_MACHINE.ordinal()));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries only percent and state, which is all the client visuals and
        // status read.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        output.putInt(TAG_PERCENT, percent);
        output.putInt(TAG_STATE, state.ordinal());
        return output.buildResult();
    }

    // --- GeckoLib: attached coil, idle vs. active ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The second argument is the transition length in ticks between idle and active loops.
        controllers.add(new AnimationController<>("coil", 4,
                test -> test.setAndContinue(coilAnimation(state))));
    }

    /** The coil's loop for a state: active only while boosting. */
    public static RawAnimation coilAnimation(AcceleratorState state) {
        return state == AcceleratorState.BOOSTING ? ACTIVE : IDLE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
