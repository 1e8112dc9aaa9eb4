/*
 * Defines the matter transceiver tiers as one enum whose constants hold reach, maximum transfer
 * rate and an ARGB colour palette, with capability checks derived from declaration order. Links
 * are fitted to a tier through clamp, which bounds the rate and replaces colours outside the
 * palette. Fluid rates follow from the item rate, and colourSlug turns a colour back into a name.
 */
package com.ralvivio.v1.industry.transceiver;

import com.ralvivio.v1.common.component.TransceiverLinkComponent;

import java.util.List;
import java.util.Locale;

/**
 * Matter transceiver tiers: reach, transfer rate limit and colour palette per tier. ULTRA and above
 * are fire resistant, ULTIMATE and above get the nether link, WONDER_FULL and above link across
 * dimensions.
 */
public enum TransceiverTier {
    /**
     * NORMAL and MAX pass 0 for primary, glow and shadow.
     */
    NORMAL(32, 64, -32856, List.of(-32856, -12592897), 0, 0, 0),
    MAX(256, 256, -6464257, List.of(-32856, -12592897, -6464257), 0, 0, 0),
    ULTRA(2048, 512, -4745996, withGlow(-4745996), -9746751, -4745996, -13490599),
    ULTRAFAST(8192, 1024, -1312513, withGlow(-1312513), -16005654, -1312513, -16361882),
    ULTRACORE(32768, 2048, -85326, withGlow(-85326), -3854288, -85326, -10283237),
    /**
     * From ULTIMATE on, range is Integer.MAX_VALUE, so unlimited() is true and pairRange is set by
     * the other tier.
     */
    ULTIMATE(Integer.MAX_VALUE, 4096, -280882, withGlow(-280882), -6871443, -280882, -11922101),
    WONDER_FULL(Integer.MAX_VALUE, 8192, -1638406, withGlow(-1638406), -13527147, -1638406, -14860220),
    PREMIUM(Integer.MAX_VALUE, 16384, -525572, withGlow(-525572), -4753121, -525572, -10537202),
    MYTHOS(Integer.MAX_VALUE, 65536, -1219418, withGlow(-1219418), -15921903, -1219418, -13823445);

    private final int range, maxRate, defaultColour;
    private final List<Integer> colours;
    private final int primary, glow, shadow;

    TransceiverTier(int range, int maxRate, int defaultColour, List<Integer> colours, int primary, int glow, int shadow) {
        this.range = range;
        this.maxRate = maxRate;
        this.defaultColour = defaultColour;
        this.colours = colours;
        this.primary = primary;
        this.glow = glow;
        this.shadow = shadow;
    }
    /**
     * Each tier built with this gets MAX's three colours plus its own glow, which is also its
     * default colour.
     */
    private static List<Integer> withGlow(int glow) {
        return List.of(-32856, -12592897, -6464257, glow);
    }
    public int range() { return range; }

    public int maxRate() { return maxRate; }

    public int defaultColour() { return defaultColour; }

    public List<Integer> colours() { return colours; }

    public int primary() { return primary; }

    public int glow() { return glow; }

    public int shadow() { return shadow; }

    public boolean unlimited() { return range == Integer.MAX_VALUE; }

    /**
     * These checks compare ordinals, so reordering constants changes which tiers qualify.
     */
    public boolean netherLink() { return compareTo(ULTIMATE) >= 0; }

    public boolean crossDimension() { return compareTo(WONDER_FULL) >= 0; }

    public boolean fireResistant() { return compareTo(ULTRA) >= 0; }

    public String blockId() { return this == NORMAL ? "matter_transceiver" : "matter_transceiver_" + slug(); }

    public String slug() { return name().toLowerCase(Locale.ROOT); }

    /** Fluid transfer rate in buckets per tick: one bucket per {@link #FLUID_BASE_RATE} of item rate, at least one. */
    public int fluidUnits() { return Math.max(1, maxRate / FLUID_BASE_RATE); }

    /** Fluid transfer rate per tick in droplets (81000 droplets per bucket). */
    public long fluidPerTick() { return fluidUnits() * 81000L; }

    /** The shorter reach of the two tiers. */
    public static int pairRange(TransceiverTier a, TransceiverTier b) { return Math.min(a.range, b.range); }

    /**
     * NORMAL gives 64 / 64 = 1 bucket, i.e. 81000 droplets per tick; MYTHOS gives 65536 / 64 =
     * 1024 buckets.
     */
    public static final int FLUID_BASE_RATE = 64;

    public static String colourSlug(int argb) {
        if (argb == -12592897) return "cyan";
        if (argb == -6464257) return "purple";
        // NORMAL and MAX are skipped because their glow is 0, so argb 0 falls through to "sakura".
        for (var tier : values()) if (tier.glow == argb && tier != NORMAL && tier != MAX) return tier.slug();
        return "sakura";
    }

    public TransceiverLinkComponent clamp(TransceiverLinkComponent link) {
        // On NORMAL, a rate of 0 becomes 1 and a rate of 100 becomes 64.
        int rate = Math.clamp(link.transferRate(), 1, maxRate);
        int colour = colours.contains(link.colour()) ? link.colour() : defaultColour;
        // Returns the same instance when nothing changes, avoiding a rebuild.
        if (rate == link.transferRate() && colour == link.colour()) return link;
        return link.withRate(rate).withColour(colour);
    }

    public TransceiverLinkComponent defaultLink() { return TransceiverLinkComponent.DEFAULT.withColour(defaultColour); }
}
