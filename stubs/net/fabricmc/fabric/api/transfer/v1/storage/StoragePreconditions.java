/** Stand-in for Fabric's storage argument checks (not the real class). */
package net.fabricmc.fabric.api.transfer.v1.storage;

/** Stand-in for Fabric's storage argument checks (not the real class). */
public final class StoragePreconditions {
    private StoragePreconditions() {
    }

    /** Throws when the variant is blank or the amount negative. */
    public static void notBlankNotNegative(TransferVariant<?> variant, long amount) {
        if (variant.isBlank()) {
            throw new IllegalArgumentException("resource may not be blank");
        }
        if (amount < 0) {
            throw new IllegalArgumentException("amount may not be negative, but it is: " + amount);
        }
    }
}
