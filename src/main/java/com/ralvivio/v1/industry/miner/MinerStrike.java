package com.ralvivio.v1.industry.miner;

/// The gate on when a miner may strike again.
public final class MinerStrike {

    /// The last strike time of a miner that has not struck yet; `due` always
    /// passes for it.
    public static final long NEVER = Long.MIN_VALUE;

    private MinerStrike() {}

    /// Whether at least `need` ticks have passed since `last`.
    public static boolean due(long last, long now, int need) {
        // NEVER is checked by equality first. Otherwise now - Long.MIN_VALUE would overflow to a
        // negative number and fail the test.
        return last == NEVER || now - last >= need;
    }
}
