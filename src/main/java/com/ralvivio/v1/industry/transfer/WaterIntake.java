package com.ralvivio.v1.industry.transfer;

import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.level.material.Fluids;

/**
 * Insert-only storage that accepts water in whole millibuckets, up to the room the owner reports,
 * and hands the accepted amount to the owner when the transaction finally commits.
 */
public final class WaterIntake extends SnapshotParticipant<Long> implements InsertionOnlyStorage<FluidVariant> {
    /** 1 mB = 81 droplets. */
    public static final long DROPLETS_PER_MB = 81L;

    private final LongSupplier room;
    private final LongConsumer accept;
    private long pending;

    public WaterIntake(LongSupplier room, LongConsumer accept) {
        this.room = room;
        this.accept = accept;
    }

    /**
     * Whole millibuckets contained in {@code maxDroplets}, capped at {@code roomMb}; a sub-millibucket
     * remainder is refused, and the result is never negative.
     */
    public static long acceptedMillibuckets(long maxDroplets, long roomMb) {
        // Example: 200 droplets gives 2 mB (162 droplets) and 38 droplets are refused. Negative
        // room or input gives 0.
        return Math.max(0L, Math.min(Math.max(0L, maxDroplets) / DROPLETS_PER_MB, roomMb));
    }

    @Override
    public long insert(FluidVariant resource, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(resource, maxAmount);
        // Other fluids are refused before any snapshot is taken.
        if (!resource.isOf(Fluids.WATER)) return 0L;
        // Subtracting pending keeps several inserts in one transaction from exceeding the reported
        // room.
        var mb = acceptedMillibuckets(maxAmount, room.getAsLong() - pending);
        if (mb <= 0L) return 0L;
        // Snapshot before mutating so a rollback restores pending.
        updateSnapshots(transaction);
        pending += mb;
        // Always a multiple of 81, possibly less than maxAmount.
        return mb * DROPLETS_PER_MB;
    }

    @Override
    protected Long createSnapshot() {
        return pending;
    }

    @Override
    protected void readSnapshot(Long snapshot) {
        pending = snapshot;
    }

    @Override
    protected void onFinalCommit() {
        // Pending is cleared before the callback. The owner receives the total of every insert
        // kept by the outermost commit.
        long mb = pending;
        pending = 0L;
        if (mb > 0L) accept.accept(mb);
    }
}
