/**
 * Stand-in for Fabric's single-variant storage (not the real class): one slot holding an amount of one variant, up
 * to a capacity per variant; blank with amount 0 when empty.
 */
package net.fabricmc.fabric.api.transfer.v1.storage.base;

import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.TransferVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;

/**
 * Stand-in for Fabric's single-variant storage (not the real class): one slot holding an amount of one variant, up
 * to a capacity per variant; blank with amount 0 when empty. Changes are rolled back through snapshots.
 */
public abstract class SingleVariantStorage<T extends TransferVariant<?>> extends SnapshotParticipant<ResourceAmount<T>>
        implements SingleSlotStorage<T> {
    /** The variant held (blank when empty). */
    public T variant = getBlankVariant();
    /** The amount held. */
    public long amount = 0;

    /** The blank variant of the resource type. */
    protected abstract T getBlankVariant();

    /** How much of the variant the slot can hold. */
    protected abstract long getCapacity(T variant);

    /** Whether the variant may be inserted. */
    protected boolean canInsert(T variant) {
        return true;
    }

    /** Whether the variant may be extracted. */
    protected boolean canExtract(T variant) {
        return true;
    }

    @Override
    public long insert(T insertedVariant, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(insertedVariant, maxAmount);
        if ((variant.isBlank() || variant.equals(insertedVariant)) && canInsert(insertedVariant)) {
            long inserted = Math.min(maxAmount, getCapacity(insertedVariant) - amount);
            if (inserted > 0) {
                updateSnapshots(transaction);
                if (variant.isBlank()) {
                    variant = insertedVariant;
                    amount = inserted;
                } else {
                    amount += inserted;
                }
                return inserted;
            }
        }
        return 0;
    }

    @Override
    public long extract(T extractedVariant, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(extractedVariant, maxAmount);
        if (extractedVariant.equals(variant) && canExtract(extractedVariant)) {
            long extracted = Math.min(maxAmount, amount);
            if (extracted > 0) {
                updateSnapshots(transaction);
                amount -= extracted;
                if (amount == 0) {
                    variant = getBlankVariant();
                }
                return extracted;
            }
        }
        return 0;
    }

    @Override
    public boolean isResourceBlank() {
        return variant.isBlank();
    }

    @Override
    public T getResource() {
        return variant;
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public long getCapacity() {
        return getCapacity(variant);
    }

    @Override
    protected ResourceAmount<T> createSnapshot() {
        return new ResourceAmount<>(variant, amount);
    }

    @Override
    protected void readSnapshot(ResourceAmount<T> snapshot) {
        variant = snapshot.resource();
        amount = snapshot.amount();
    }
}
