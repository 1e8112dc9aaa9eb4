/** Stand-in for Fabric's storage view (not the real class): one resource and amount held by a storage. */
package net.fabricmc.fabric.api.transfer.v1.storage;

import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

/** Stand-in for Fabric's storage view (not the real class): one resource and amount held by a storage. */
public interface StorageView<T> {
    /** Extracts up to {@code maxAmount} of the resource from this view; returns how much was extracted. */
    long extract(T resource, long maxAmount, TransactionContext transaction);

    /** Whether the view holds nothing. */
    boolean isResourceBlank();

    /** The resource held. */
    T getResource();

    /** The amount held. */
    long getAmount();

    /** The most this view can hold. */
    long getCapacity();
}
