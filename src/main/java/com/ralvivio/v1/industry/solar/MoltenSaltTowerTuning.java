package com.ralvivio.v1.industry.solar;

/// Tuning of the molten-salt solar tower.
public final class MoltenSaltTowerTuning {
    /// The turbine's rated output.
    public static final long RATED = 80_000L;

    /// Heat the salt tank holds at most.
    public static final double TANK = 2.8E09;

    /// Fraction of the stored heat turned into output.
    public static final double EFFICIENCY = 0.5;

    /// Most mirrors one tower claims.
    public static final int MAX_MIRRORS = 96;

    /// Horizontal radius and height band, in blocks, within which a tower claims mirrors.
    public static final int MIRROR_RADIUS = 32;

    /// Heat a plain heliostat adds at full sun.
    public static final double PLAIN_MIRROR_HEAT = 4000;

    /// Heat a tracking heliostat adds at full sun.
    public static final double TRACKING_MIRROR_HEAT = 8000;

    /// Most the turbine output may change in one step.
    public static final long TURBINE_RAMP = 4_000L;   // 4000W

    /// Ticks between mirror scans.
    public static final int SCAN_EVERY = 100;

    /**
     * This class holds constants only and is never instantiated.
     */
    private MoltenSaltTowerTuning() {
    }
}
