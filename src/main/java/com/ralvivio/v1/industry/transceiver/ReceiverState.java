package com.ralvivio.v1.industry.transceiver;

/**
 * What a sender last saw at one of its receivers. Synced by ordinal and read back with
 * {@link #byId}, so the order must not change.
 */
public enum ReceiverState {
    /** Linked back, with storage that takes what is sent. */
    READY,
    /** Its storage took nothing in the last round. */
    FULL,
    /** Its chunk is not loaded. */
    UNLOADED,
    /** Nothing attached takes items or fluids. */
    NO_STORAGE,
    /** No transceiver there links back to the sender. */
    UNLINKED,
    /** It shares its storage with the sender. */
    SOURCE;

    /**
     * values() returns a new array on each call, so it is read once here.
     */
    private static final ReceiverState[] VALUES = values();

    /** The state with this ordinal; READY for an unknown one. */
    public static ReceiverState byId(int id) {
        // Any id outside the range, negative ones included, gives READY rather than an error.
        return id >= 0 && id < VALUES.length ? VALUES[id] : READY;
    }
}
