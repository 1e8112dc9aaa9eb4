package com.ralvivio.v1.industry.thermal;

/**
 * Balance tables for the cryo thermal core, free of Minecraft types.
 *
 * <p>Output model: {@code cold} is the tier's cold point in Kelvin; the heat sensor reports
 * the hottest adjacent source (lava 1300 / fire 1100 / magma 1000 K / nothing = 0), with a
 * 900 K ambient in the Nether. Output ramps linearly from the tier minimum at the magma
 * temperature to the tier maximum at the lava temperature, clamped outside.
 */
public final class CryoThermalTuning {

    public enum Tier {
        /** Plain ices: 270 K, 160..640 MJ/t. */
        STANDARD(270, 160, 640),
        /** Deuterium/superionic ice: 20 K, 2560..10240 MJ/t. */
        SUPER(20, 2560, 10_240),
        /** BEC/sakura ice: 2 K, 40960..163840 MJ/t. */
        ULTRA(2, 40_960, 163_840);

        private final int coldKelvin;
        private final long minMj;
        private final long maxMj;

        Tier(int coldKelvin, long minMj, long maxMj) {
            this.coldKelvin = coldKelvin;
            this.minMj = minMj;
            this.maxMj = maxMj;
        }

        public int cold() {
            return coldKelvin;
        }

        public long minMj() {
            return minMj;
        }

        public long maxMj() {
            return maxMj;
        }
    }

    public static final int HOT_MAGMA = 1000;
    public static final int HOT_FIRE = 1100;
    public static final int HOT_LAVA = 1300;

    /** Ambient temperature in the Nether. */
    public static final int NETHER_AMBIENT = 900;

    /** Non-sakura coolant loses one unit every this many output ticks. */
    public static final int SUBLIMATION_PERIOD = 200;

    /**
     * MJ/t for a tier at the given source temperature: 0 with no heat, otherwise a linear ramp
     * from {@code minMj} at {@link #HOT_MAGMA} to {@code maxMj} at {@link #HOT_LAVA}, clamped
     * outside that range.
     */
    public static long megajoulesPerTick(Tier tier, int hot) {
        // No heat gives zero output, even though the ramp would otherwise clamp to minMj.
        if (hot <= 0) {
            return 0;
        }
        // The cold point cancels out in the ratio, so t = (hot-1000)/300; e.g. fire at 1100 K for
        // STANDARD gives 160+480/3 = 320 MJ/t.
        double dt = hot - tier.cold();
        double lo = HOT_MAGMA - tier.cold();
        double hi = HOT_LAVA - tier.cold();
        double t = Math.clamp((dt - lo) / (hi - lo), 0.0, 1.0);
        return Math.round(tier.minMj() + (tier.maxMj() - tier.minMj()) * t);
    }

    /** Per-tick joules for the buffer. */
    public static long joulesPerTick(Tier tier, int hot) {
        // An ULTRA maximum of 163840 MJ gives 1.6e14 J, well within the range of a long.
        return megajoulesPerTick(tier, hot) * 1_000_000L;
    }

    /** Sensor heat for one position: lava outranks fire outranks magma. */
    public static int heatOf(boolean lava, boolean fire, boolean magma) {
        if (lava) {
            return HOT_LAVA;
        }
        if (fire) {
            return HOT_FIRE;
        }
        if (magma) {
            return HOT_MAGMA;
        }
        return 0;
    }

    /** The Nether ambient acts as a floor for the source temperature. */
    public static int hotTemperature(int adjacentHeat, boolean nether) {
        // In the Nether, a core with no adjacent source still sees 900 K. That is below magma
        // temperature, so it clamps to the tier minimum.
        return Math.max(adjacentHeat, nether ? NETHER_AMBIENT : 0);
    }

    /** Coolant item path → tier; {@code null} for items that are not coolants. */
    public static Tier tierOf(String itemId) {
        // Takes item paths without a namespace; callers strip the prefix first.
        return switch (itemId) {
            case "ice", "blue_ice", "packed_ice" -> Tier.STANDARD;
            case "deuterium_cryo_ice", "superionic_ice" -> Tier.SUPER;
            case "bec_cryo_ice", "sakura_chrono_ice" -> Tier.ULTRA;
            default -> null;
        };
    }
}
