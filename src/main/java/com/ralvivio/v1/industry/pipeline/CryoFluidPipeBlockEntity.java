/*
 * Block entity that holds a pipe's carried fluid, an active flag, the face the flow came from, and
 * the tick and position of the last carry. Sources call carry and release; the carry timestamp
 * lets release ignore a source that lets go in the same tick in which a different source carried.
 * Only the fluid is written to saved data. The update tag sent to clients also carries active and
 * upstream, and loadAdditional reads all three, so after loading saved data active is false and
 * upstream is null.
 */
package com.ralvivio.v1.industry.pipeline;

import com.ralvivio.v1.common.registry.OukaBlockEntities;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A pipe's memory: the fluid it carries, whether it is currently carrying it, and the face it arrived from.
 */
public class CryoFluidPipeBlockEntity extends BlockEntity {
    private static final String TAG_FLUID = "fluid";
    private static final String TAG_ACTIVE = "active";
    private static final String TAG_UPSTREAM = "upstream";

    private FluidVariant fluid = FluidVariant.blank();
    private boolean active;
    private @Nullable Direction upstream;
    // Game time and source of the most recent carry.
    private long carriedAt;
    private @Nullable BlockPos carrier;

    public CryoFluidPipeBlockEntity(final BlockPos pos, final BlockState state) {
        super(OukaBlockEntities.CRYO_FLUID_PIPE, pos, state);
    }

    public FluidVariant fluid() {
        return this.fluid;
    }

    public boolean active() {
        return this.active;
    }

    public @Nullable Direction upstream() {
        return this.upstream;
    }

    /** Marks the pipe as carrying {@code kind} from {@code from}; syncs to clients only when something changed. */
    public void carry(final FluidVariant kind, final @Nullable Direction from, final long now, final BlockPos by) {
        // Recorded before the no-change check, so a repeated carry in a later tick still claims
        // the pipe for release.
        this.carriedAt = now;
        this.carrier = by;
        if (this.active && this.fluid.equals(kind) && this.upstream == from) {
            return;
        }
        // Only the fluid is saved, so setChanged runs only when the fluid changes.
        if (!this.fluid.equals(kind)) {
            this.fluid = kind;
            this.setChanged();
        }
        this.active = true;
        this.upstream = from;
        // A new flow direction, or a pipe turning active, is pushed to clients even when the fluid
        // stays the same.
        this.sync();
    }

    /**
     * Stops the pipe carrying, unless another source has already carried through it in this same tick.
     */
    public void release(final long now, final BlockPos by) {
        // Example: source A carries at tick 100. A release from B at tick 100 is ignored, while
        // one from A at tick 100, or from B at tick 101, clears the flag.
        if (this.active && (this.carriedAt != now || by.equals(this.carrier))) {
            this.active = false;
            this.sync();
        }
    }

    private void sync() {
        if (this.level instanceof ServerLevel server && !this.isRemoved()) {
            // Sending the same old and new state with UPDATE_CLIENTS makes the server send
            // getUpdatePacket to watching clients.
            server.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        // A blank fluid writes no key, and loading falls back to blank when the key is missing.
        if (!this.fluid.isBlank()) {
            output.store(TAG_FLUID, FluidVariant.CODEC, this.fluid);
        }
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        this.fluid = input.read(TAG_FLUID, FluidVariant.CODEC).orElse(FluidVariant.blank());
        this.active = input.getBooleanOr(TAG_ACTIVE, false);
        // Missing or out-of-range values, including the -1 that getUpdateTag writes for no
        // upstream, become null.
        final int from = input.getIntOr(TAG_UPSTREAM, -1);
        this.upstream = from >= 0 && from < 6 ? Direction.from3DDataValue(from) : null;
    }

    @Override
    public void removeComponentsFromTag(final ValueOutput output) {
        super.removeComponentsFromTag(output);
        // The fluid key is dropped from this output, so it carries no fluid.
        output.discard(TAG_FLUID);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        if (!this.fluid.isBlank()) {
            output.store(TAG_FLUID, FluidVariant.CODEC, this.fluid);
        }
        output.putBoolean(TAG_ACTIVE, this.active);
        // -1 stands for no upstream, which loadAdditional turns back into null.
        output.putInt(TAG_UPSTREAM, this.upstream == null ? -1 : this.upstream.get3DDataValue());
        return output.buildResult();
    }
}
