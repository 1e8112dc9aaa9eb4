/** Stand-in for Fabric's transfer variant (not the real class): an immutable kind of resource, e.g. */
package net.fabricmc.fabric.api.transfer.v1.storage;

/** Stand-in for Fabric's transfer variant (not the real class): an immutable kind of resource, e.g. an item kind. */
public interface TransferVariant<O> {
    /** Whether this is the empty kind. */
    boolean isBlank();

    /** The underlying object (item, fluid). */
    O getObject();
}
