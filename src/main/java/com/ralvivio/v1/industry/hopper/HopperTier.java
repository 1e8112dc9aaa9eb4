package com.ralvivio.v1.industry.hopper;

/**
 * A {@linkplain HyperImpulseHopperBlock Hyper Impulse Hopper} speed grade. Every tier runs the
 * same mechanism; only the number of items it can carry per tick differs.
 *
 * <p>Each tier also carries two packed {@code 0xRRGGBB} colours: {@link #primaryRgb} and
 * {@link #accentRgb}.
 *
 * <p>The {@link #id} is the registry path, so a tier can be resolved back from it with
 * {@link #byId}.
 */
public enum HopperTier {
    /** The plain grade. */
    BASE("hyper_impulse_hopper", 64, 0x9E9E9E, 0xDBDBDB),
    /**
     * Rates run 64 to 65536 per tick; every rate is a whole number of stacks, e.g. 256 is 4 stacks
     * and 65536 is 1024.
     */
    MAX("hyper_impulse_hopper_max", 256, 0xD69E2E, 0xF6E05E),
    ULTRA("hyper_impulse_hopper_ultra", 512, 0x6B46C1, 0xB794F4),
    ULTRAFAST("hyper_impulse_hopper_ultrafast", 1024, 0x0BC5EA, 0xEBF8FF),
    ULTRACORE("hyper_impulse_hopper_ultracore", 2048, 0xC53030, 0xFEB2B2),
    ULTIMATE("hyper_impulse_hopper_ultimate", 4096, 0x97266D, 0xFBB6CE),
    WONDER_FULL("hyper_impulse_hopper_wonder_full", 8192, 0x319795, 0xE6FFFA),
    PREMIUM("hyper_impulse_hopper_premium", 16384, 0xB7791F, 0xF7FAFC),
    MYTHOS("hyper_impulse_hopper_mythos", 65536, 0x0D0D11, 0xED64A6);

    /** One stack; the BASE grade moves exactly this much per tick. */
    public static final long STACK = 64L;

    private final String id;
    private final long rate;
    private final int primaryRgb;
    private final int accentRgb;

    HopperTier(String id, long rate, int primaryRgb, int accentRgb) {
        this.id = id;
        this.rate = rate;
        this.primaryRgb = primaryRgb;
        this.accentRgb = accentRgb;
    }

    /** The registry path, e.g. {@code hyper_impulse_hopper_ultra}. */
    public String id() {
        return id;
    }

    /** How many items this hopper moves per tick. */
    public long rate() {
        return rate;
    }

    /** How many stacks one tick's carry amounts to. */
    public long stacksPerTick() {
        // Integer division, exact for every tier because each rate is a multiple of STACK: 1024 /
        // 64 = 16 stacks.
        return rate / STACK;
    }

    /**
     * How large a single carry must be before the cylinder switches to its impulse loop: a
     * quarter of the rate, so the threshold scales with every tier.
     */
    public long impulseAbove() {
        // Integer quarter: 64 gives 16 and 4096 gives 1024. The impulse loop needs a carry
        // strictly above this.
        return rate / 4;
    }

    /**
     * The ticks needed to move {@code items}: the number of strokes, since each stroke carries
     * one rate-load.
     */
    public long ticksToMove(long items) {
        // Ceiling division without floating point: 130 items at rate 64 give (130 + 63) / 64 = 3
        // ticks. Zero or negative items cost no ticks, which also keeps the division away from
        // negative operands.
        return items <= 0 ? 0 : (items + rate - 1) / rate;
    }

    /** Whether this is the {@link #BASE} grade. */
    public boolean isBase() {
        return this == BASE;
    }

    /** The primary colour. */
    public int primaryRgb() {
        return primaryRgb;
    }

    /** The secondary, accent colour. */
    public int accentRgb() {
        return accentRgb;
    }

    /** The tier registered under {@code id}, or {@link #BASE} when the path is unknown. */
    public static HopperTier byId(String id) {
        // A linear scan over the constants; ids are unique, so the first match is the only one.
        for (HopperTier tier : values()) {
            if (tier.id.equals(id)) {
                return tier;
            }
        }
        // An unknown or null id falls back to BASE, so a lookup never yields null.
        return BASE;
    }

}
