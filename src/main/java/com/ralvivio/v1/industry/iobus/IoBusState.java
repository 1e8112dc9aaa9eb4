package com.ralvivio.v1.industry.iobus;

/**
 * What a bus is doing, for the status line. Each state carries the translation key of its text.
 */
public enum IoBusState {
    MOVING("ouka.vault_io_bus.state.moving"),
    IDLE("ouka.vault_io_bus.state.idle"),
    FULL("ouka.vault_io_bus.state.full"),
    NO_SILO("ouka.vault_io_bus.state.no_silo"),
    NO_TARGET("ouka.vault_io_bus.state.no_target"),
    WAITING("ouka.vault_io_bus.state.waiting");

    private static final IoBusState[] VALUES = values();

    private final String key;

    IoBusState(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public static IoBusState byId(int id) {
        // Unknown ids read as IDLE rather than failing, so a status line never ends up empty.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }
}
