/** Stand-in for Minecraft's SyncedDataHolder (not the real class): what owns synced data and hears of its changes. */
package net.minecraft.network.syncher;

/** Told when one of its synced values changes. */
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
