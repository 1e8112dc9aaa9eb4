package com.ralvivio.v1.industry.heavy;

import com.ralvivio.v1.industry.energy.EnergyFormat;
import com.ralvivio.v1.industry.transfer.WaterIntake;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A process block that provides a {@link Utility} to other machines instead of
 * running recipes. Users lease it through {@link UtilityLease}; while at least
 * one lease is active it works, drawing power and water every tick.
 *
 * <p>{@link UtilityProvider#lease lending} only records the lease; whether the
 * provider is actually {@link UtilityProvider#delivering() delivering} is a
 * separate question, answered by pause, water and stored power.
 */
public abstract class HeavyProviderBlockEntity extends HeavyMachineBlockEntity implements UtilityProvider {
    /** How many ticks of water draw the tank buffers. */
    private static final int WATER_BUFFER_TICKS = HeavyWaterTank.GRID_INTAKE_TICKS;

    /**
     * Key under which the buffered water is saved and loaded; renaming it would drop the water of
     * saved worlds.
     */
    private static final String TAG_WATER = "water";

    private final UtilityLease lease = new UtilityLease();
    private final Utility utility;

    private long water;

    /** Fills the water buffer from outside. */
    private final WaterIntake waterPort = new WaterIntake(
            this::waterRoom,
            millibuckets -> {
                // Clamped to the tank size, so a fill larger than the free room never overfills;
                // the excess is simply dropped here.
                water = Math.min(waterBuffer(), water + millibuckets);
                setChanged();
            });

    protected HeavyProviderBlockEntity(final BlockEntityType<?> type, final ProcessSpec spec,
                                       final BlockPos pos, final BlockState blockState) {
        super(type, spec, pos, blockState);
        // The spec must name a provided utility; a spec that names none is a processor and is
        // rejected here.
        final var provided = Utility.byBit(spec.provides());
        if (provided == null) {
            throw new IllegalArgumentException(spec.id() + " is a processor, not a provider");
        }
        this.utility = provided;
    }

    /** The water tank, for the port this block exposes. */
    public Storage<FluidVariant> waterPort() {
        return this.waterPort;
    }

    /** Buffered water, in millibuckets. */
    public long water() {
        return this.water;
    }

    /** Sets the buffered water, clamped to the tank. */
    public void setWater(final long millibuckets) {
        // Clamped at both ends, so a negative value empties the tank and an oversized one fills it
        // exactly.
        this.water = Math.clamp(millibuckets, 0, this.waterBuffer());
        this.setChanged();
    }

    /** Tank size: {@link #WATER_BUFFER_TICKS} ticks' worth of water draw. */
    public long waterBuffer() {
        // Example: 5 millibuckets per tick times 20 buffer ticks gives a 100 millibucket tank.
        return this.spec().waterPerTick() * WATER_BUFFER_TICKS;
    }

    /** The leases users hold against this provider. */
    public UtilityLease leases() {
        return this.lease;
    }

    private long waterRoom() {
        // Never negative, even if water was loaded before the spec shrank the tank.
        return Math.max(0, this.waterBuffer() - this.water);
    }

    private boolean lacksWater() {
        return this.water < this.spec().waterPerTick();
    }

    // ----- UtilityProvider -----

    @Override
    public Utility provides() {
        return this.utility;
    }

    @Override
    public boolean lease(final long consumerKey, final long now) {
        // The lease is recorded even when the provider cannot deliver; the return value reports
        // that separately.
        this.lease.lease(consumerKey, now);
        return this.delivering();
    }

    @Override
    public boolean delivering() {
        // Mirrors the checks in work(): pause, one tick of water and one tick of stored power.
        // Lease activity is not part of this answer.
        return !this.paused && !this.lacksWater() && this.core.stored() >= this.core.drawPerTick();
    }

    @Override
    public int served(final long now) {
        return this.lease.served(now);
    }

    @Override
    public long demandWater() {
        // A paused provider keeps filling.
        return this.waterRoom();
    }

    @Override
    public void receiveWater(final long millibuckets) {
        // Negative deliveries count as zero, and the result is clamped to the tank.
        this.water = Math.min(this.waterBuffer(), this.water + Math.max(0, millibuckets));
    }

    // ----- the work -----

    @Override
    protected void work(final ServerLevel level, final long now) {
        // Pause wins over everything; without an active lease there is nothing to serve.
        if (this.paused) {
            this.core.idle();
            this.setState(HeavyState.PAUSED);
            return;
        }
        // Idling the core here keeps a provider without users from drawing power.
        if (!this.lease.active(now)) {
            this.core.idle();
            this.setState(HeavyState.STANDBY);
            return;
        }
        // Serving costs one tick of water and one tick of power.
        if (this.water < this.spec().waterPerTick()) {
            this.core.idle();
            this.setState(HeavyState.NO_WATER);
            return;
        }
        // Water is deducted only after the core has worked, so an unpowered tick costs no water.
        if (!this.core.work()) {
            this.setState(HeavyState.UNPOWERED);
            return;
        }
        // Safe from going negative because the check above ensured at least one tick of water.
        this.water -= this.spec().waterPerTick();
        this.setState(HeavyState.WORKING);
    }

    @Override
    protected void onStateChanged(final HeavyState before, final HeavyState next) {
        // Cues sound only on direct STANDBY to WORKING switches and back; transitions through
        // other states stay silent.
        if (before == HeavyState.STANDBY && next == HeavyState.WORKING) {
            this.playCue(CUE_START, this.spec().cues().start(), 40, 0.5F, 0.95F);
        } else if (before == HeavyState.WORKING && next == HeavyState.STANDBY) {
            this.playCue(CUE_STOP, this.spec().cues().stop(), 40, 0.5F, 0.95F);
        }
    }

    // ----- status -----

    @Override
    public Component status(final ServerLevel level) {
        return Component.translatable("ouka.heavy.status.provider",
                this.getBlockState().getBlock().getName(),
                this.stateText(),
                this.lease.served(level.getGameTime()),
                EnergyFormat.joules(this.core.stored()));
    }

    // ----- plumbing -----

    @Override
    protected void addContents(final List<ItemStack> drops) {
        // Nothing to drop.
    }

    @Override
    protected void saveAdditional(final ValueOutput out) {
        super.saveAdditional(out);
        out.putLong(TAG_WATER, this.water);
    }

    @Override
    protected void loadAdditional(final ValueInput in) {
        super.loadAdditional(in);
        // Falls back to the current amount when the tag is absent, and clamps in case the tank
        // size changed since saving.
        this.water = Math.clamp(in.getLongOr(TAG_WATER, this.water), 0, this.waterBuffer());
    }
}
