/*
 * Buffers one item per transaction as a pending stack and adds it to the lane only on the final
 * commit. insert records a snapshot before changing pending, so an aborted transaction restores
 * the earlier, empty pending stack.
 */
package com.ralvivio.v1.industry.conveyor;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.base.InsertionOnlyStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.item.ItemStack;

/**
 * レーンへの挿入専用ストレージ。1 トランザクションにつき 1 個を受け付け、確定時にレーンへ加える。
 */
final class ConveyorInsertStorage extends SnapshotParticipant<ItemStack> implements InsertionOnlyStorage<ItemVariant> {
    private final ConveyorLane<ItemStack> lane;
    private final Runnable changed;
    private final Consumer<ItemStack> overflow;
    private ItemStack pending = ItemStack.EMPTY;

    ConveyorInsertStorage(ConveyorLane<ItemStack> lane, Runnable changed, Consumer<ItemStack> overflow) {
        this.lane = lane;
        this.changed = changed;
        this.overflow = overflow;
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // A blank resource, a non-positive amount, an item already pending or a lane that cannot
        // take one at position 0 all yield 0, so at most one item enters per transaction.
        if (resource.isBlank() || maxAmount <= 0 || !pending.isEmpty() || !lane.canAccept()) {
            return 0;
        }
        updateSnapshots(transaction);
        pending = resource.toStack(1);
        return 1;
    }

    @Override
    protected ItemStack createSnapshot() {
        return pending;
    }

    @Override
    protected void readSnapshot(ItemStack snapshot) {
        pending = snapshot;
    }

    @Override
    protected void onFinalCommit() {
        if (!pending.isEmpty()) {
            // The lane can change between insert and commit, so accept is tried again here, and a
            // refusal sends the item to the overflow callback.
            if (lane.accept(pending)) {
                changed.run();
            } else {
                // 確定時にレーンが受け付けなければ放出する。
                overflow.accept(pending);
            }
        }
        // Reset so the next transaction can insert again.
        pending = ItemStack.EMPTY;
    }
}
