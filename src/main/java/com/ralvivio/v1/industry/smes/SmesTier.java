package com.ralvivio.v1.industry.smes;

import com.mojang.serialization.Codec;

import java.util.Locale;

/**
 * SMES battery tiers: block id, capacity in joules, and primary and accent colours.
 */
public enum SmesTier {
    LITE("smes_battery_lite", 200_000_000L, 4871528, 13358560),
    STANDARD("smes_battery", 400_000_000L, 13139285, 16166229),
    PLUS("smes_battery_plus", 800_000_000L, 2845872, 6534125),
    SUPER("smes_battery_super", 1_600_000_000L, 2582345, 6869905),
    MAX("smes_battery_max", 3_200_000_000L, 14065198, 16179294),
    ULTRA("smes_battery_ultra", 6_400_000_000L, 7030465, 12031220),
    ULTRAFAST("smes_battery_ultrafast", 12_800_000_000L, 771562, 15464703),
    ULTRACORE("smes_battery_ultracore", 25_600_000_000L, 12922928, 16691890),
    ULTIMATE("smes_battery_ultimate", 51_200_000_000L, 9905773, 16496334),
    WONDER_FULL("smes_battery_wonder_full", 102_400_000_000L, 3250069, 15138810),
    PREMIUM("smes_battery_premium", 204_800_000_000L, 12024095, 16251644),
    /**
     * MYTHOS is the only tier above 2^40 J? No tier here reaches it: MYTHOS at 2.048e12 J is still
     * above 1.0995e12 J, so it is the one that gets split into two banks.
     */
    MYTHOS("smes_battery_mythos", 2_048_000_000_000L, 855313, 15557798);

    /** The charge rate is the capacity divided by this. */
    public static final long RATE_DIVISOR = 4_000L;

    private final String id;
    private final long capacity;
    private final int primaryRgb;
    private final int accentRgb;

    SmesTier(String id, long capacity, int primaryRgb, int accentRgb) {
        this.id = id;
        this.capacity = capacity;
        this.primaryRgb = primaryRgb;
        this.accentRgb = accentRgb;
    }

    /**
     * Unknown ids decode as STANDARD instead of failing.
     */
    public static final Codec<SmesTier> CODEC = Codec.STRING.xmap(SmesTier::byId, SmesTier::id);

    public String id() {
        return this.id;
    }

    public String nameKey() {
        return "ouka.smes.tier." + this.name().toLowerCase(Locale.ROOT);
    }

    /** Joules. */
    public long capacity() {
        return this.capacity;
    }

    /** Watts. */
    public long chargeRate() {
        // Integer division; LITE gives 200,000,000 / 4,000 = 50,000 W.
        return this.capacity / RATE_DIVISOR;
    }

    /** Same as the charge rate, except ULTRAFAST, which discharges four times faster. */
    public long dischargeRate() {
        return this == ULTRAFAST ? 4 * this.chargeRate() : this.chargeRate();
    }

    public int primaryRgb() {
        return this.primaryRgb;
    }

    public int accentRgb() {
        return this.accentRgb;
    }

    /** Fill level in thousandths, clamped to 0..1000; 0 when the capacity isn't positive. */
    public static int permille(long stored, long capacity) {
        if (capacity <= 0) {
            return 0;
        }

        return (int) Math.min(1000L, scaled(Math.max(0L, stored), capacity, 1000L));
    }

    /** {@code floor(part * times / whole)}, split so the multiply doesn't overflow for large parts. */
    public static long scaled(long part, long whole, long times) {
        // Splitting off the whole multiples keeps r * times below whole * times; with whole =
        // 2.048e12 and times = 1000 that is about 2e15, well inside a long.
        long q = part / whole;
        long r = part % whole;

        return q * times + (r * times) / whole;
    }

    public static SmesTier byId(String id) {
        for (SmesTier tier : values()) {
            if (tier.id.equals(id)) {
                return tier;
            }
        }

        // Fallback for unknown or renamed ids, matching the block entity's default tier.
        return STANDARD;
    }
}
