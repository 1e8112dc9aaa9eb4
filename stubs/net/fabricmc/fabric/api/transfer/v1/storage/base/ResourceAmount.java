/** Stand-in for Fabric's resource-and-amount pair (not the real class). */
package net.fabricmc.fabric.api.transfer.v1.storage.base;

/** Stand-in for Fabric's resource-and-amount pair (not the real class). */
public record ResourceAmount<T>(T resource, long amount) {
}
