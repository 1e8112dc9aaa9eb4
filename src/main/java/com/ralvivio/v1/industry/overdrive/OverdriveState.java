package com.ralvivio.v1.industry.overdrive;

/**
 * The tachyon overdrive's status, each with the translation key the screen shows.
 */
public enum OverdriveState {
    /**
     * Ordinals are sent as synced data, so reordering these changes what clients decode.
     */
    RUNNING("ouka.tachyon_overdrive.state.running"),
    NO_MACHINE("ouka.tachyon_overdrive.state.no_machine"),
    SHARED("ouka.tachyon_overdrive.state.shared"),
    NO_POWER("ouka.tachyon_overdrive.state.no_power");

    /**
     * Cached so byId does not copy the array on each call.
     */
    private static final OverdriveState[] VALUES = values();

    private final String key;

    OverdriveState(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /// Out-of-range ids fall back to {@link #NO_MACHINE}.
    public static OverdriveState byId(int id) {
        // Accepts ids from 0 to the count minus 1.
        return id >= 0 && id < VALUES.length ? VALUES[id] : NO_MACHINE;
    }
}
