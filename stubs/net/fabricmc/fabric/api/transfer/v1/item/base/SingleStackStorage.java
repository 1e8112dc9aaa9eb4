/**
 * Stand-in for Fabric's single-stack storage (not the real class): a storage over one item stack that the subclass
 * gets and sets; holds up to the stack size of the item.
 */
package net.fabricmc.fabric.api.transfer.v1.item.base;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Fabric's single-stack storage (not the real class): a storage over one item stack that the subclass
 * gets and sets; holds up to the stack size of the item. Changes are rolled back through snapshots (copies).
 */
public abstract class SingleStackStorage extends SnapshotParticipant<ItemStack> implements SingleSlotStorage<ItemVariant> {
    /** The stack held now. */
    protected abstract ItemStack getStack();

    /** Replaces the stack held. */
    protected abstract void setStack(ItemStack stack);

    /** Whether the variant may be inserted. */
    protected boolean canInsert(ItemVariant itemVariant) {
        return true;
    }

    /** Whether the variant may be extracted. */
    protected boolean canExtract(ItemVariant itemVariant) {
        return true;
    }

    /** How many of the variant the stack can hold: the item's stack size. */
    protected int getCapacity(ItemVariant itemVariant) {
        return itemVariant.toStack().getMaxStackSize();
    }

    @Override
    public long insert(ItemVariant insertedVariant, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(insertedVariant, maxAmount);
        ItemStack current = getStack();
        if ((current.isEmpty() || insertedVariant.matches(current)) && canInsert(insertedVariant)) {
            int inserted = (int) Math.min(maxAmount, getCapacity(insertedVariant) - current.getCount());
            if (inserted > 0) {
                updateSnapshots(transaction);
                // A new stack is set here, and the same happens on extract. Fabric changes the
                // held stack in place before setting it, so a kept reference to the old stack sees
                // no change in this stub.
                setStack(current.isEmpty() ? insertedVariant.toStack(inserted)
                        : current.copyWithCount(current.getCount() + inserted));
                return inserted;
            }
        }
        return 0;
    }

    @Override
    public long extract(ItemVariant variant, long maxAmount, TransactionContext transaction) {
        StoragePreconditions.notBlankNotNegative(variant, maxAmount);
        ItemStack current = getStack();
        if (variant.matches(current) && canExtract(variant)) {
            int extracted = (int) Math.min(maxAmount, current.getCount());
            if (extracted > 0) {
                updateSnapshots(transaction);
                int left = current.getCount() - extracted;
                setStack(left == 0 ? ItemStack.EMPTY : current.copyWithCount(left));
                return extracted;
            }
        }
        return 0;
    }

    @Override
    public boolean isResourceBlank() {
        return getStack().isEmpty();
    }

    @Override
    public ItemVariant getResource() {
        return ItemVariant.of(getStack());
    }

    @Override
    public long getAmount() {
        return getStack().getCount();
    }

    @Override
    public long getCapacity() {
        return getCapacity(getResource());
    }

    @Override
    protected ItemStack createSnapshot() {
        return getStack().copy();
    }

    @Override
    protected void readSnapshot(ItemStack snapshot) {
        setStack(snapshot);
    }
}
