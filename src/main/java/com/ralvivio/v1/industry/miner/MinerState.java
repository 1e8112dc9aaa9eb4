package com.ralvivio.v1.industry.miner;

/// What the miner is doing this instant, each state with the translation key shown
/// on its panel.
public enum MinerState {
    WORKING("ouka.resonant_miner.state.working"),
    IDLE("ouka.resonant_miner.state.idle"),
    NO_TOOL("ouka.resonant_miner.state.no_tool"),
    UNPOWERED("ouka.resonant_miner.state.unpowered"),
    BLOCKED("ouka.resonant_miner.state.blocked");

    private static final MinerState[] VALUES = values();

    private final String key;

    MinerState(String key) { this.key = key; }

    public String key() { return key; }

    public static MinerState byId(int id) {
        // Unknown ids fall back to IDLE and never fail. The ids are the declaration order, so
        // reordering the constants changes what stored ids mean.
        return id >= 0 && id < VALUES.length ? VALUES[id] : IDLE;
    }

    /// Whether the machine is stopped by something it lacks (a tool, power or
    /// room), as opposed to working or idle.
    public boolean blocked() {
        // IDLE is excluded, so a machine with nothing to dig does not count as blocked.
        return this == BLOCKED || this == NO_TOOL || this == UNPOWERED;
    }
}
