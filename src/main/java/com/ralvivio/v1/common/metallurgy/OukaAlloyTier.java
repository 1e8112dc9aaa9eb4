package com.ralvivio.v1.common.metallurgy;

import java.util.Locale;

/**
 * The twelve Ouka-Alloy tiers, from Lite through Mythos. Each tier carries its own
 * {@linkplain #primaryRgb() colour trio} along with its block's hardness/resistance,
 * light level and fireproofing.
 */
public enum OukaAlloyTier {
    /**
     * Constants are declared weakest to strongest; isFireproof and rarityBand both read
     * declaration order, so reordering or inserting a tier shifts their results.
     */
    LITE("lite", "Lite", 0x4A5568, 0xCBD5E0, 0x2D3748, 5.0F, 6.0F, 0),
    /**
     * The base tier has an empty suffix and word, so ingotId and blockId fall back to the
     * unsuffixed paths.
     */
    STANDARD("", "", 0xC87D55, 0xF6AD55, 0x7B341E, 6.0F, 8.0F, 0),
    PLUS("plus", "Plus", 0x2B6CB0, 0x63B3ED, 0x1A365D, 8.0F, 12.0F, 0),
    SUPER("super", "Super", 0x276749, 0x68D391, 0x1C4532, 10.0F, 18.0F, 2),
    MAX("max", "Max", 0xD69E2E, 0xF6E05E, 0x744210, 15.0F, 30.0F, 3),
    ULTRA("ultra", "Ultra", 0x6B46C1, 0xB794F4, 0x322659, 22.0F, 60.0F, 5),
    ULTRAFAST("ultrafast", "UltraFast", 0x0BC5EA, 0xEBF8FF, 0x065666, 30.0F, 120.0F, 7),
    ULTRACORE("ultracore", "Ultracore", 0xC53030, 0xFEB2B2, 0x63171B, 40.0F, 300.0F, 9),
    ULTIMATE("ultimate", "Ultimate", 0x97266D, 0xFBB6CE, 0x4A154B, 50.0F, 600.0F, 11),
    WONDER_FULL("wonder_full", "Wonder Full", 0x319795, 0xE6FFFA, 0x1D4044, 60.0F, 1200.0F, 12),
    PREMIUM("premium", "Premium", 0xB7791F, 0xF7FAFC, 0x5F370E, 75.0F, 1800.0F, 14),
    MYTHOS("mythos", "Mythos", 0x0D0D11, 0xED64A6, 0x2D122B, 100.0F, 3600.0F, 15);

    /**
     * Empty only for STANDARD; the ingotId and blockId branches test for exactly that.
     */
    private final String suffix;
    private final String word;
    private final int primaryRgb;
    private final int specularRgb;
    private final int shadowRgb;
    private final float hardness;
    private final float blastResistance;
    private final int luminance;

    OukaAlloyTier(String suffix, String word, int primaryRgb, int specularRgb, int shadowRgb, float hardness,
            float blastResistance, int luminance) {
        this.suffix = suffix;
        this.word = word;
        this.primaryRgb = primaryRgb;
        this.specularRgb = specularRgb;
        this.shadowRgb = shadowRgb;
        this.hardness = hardness;
        this.blastResistance = blastResistance;
        this.luminance = luminance;
    }

    /** Registry-path suffix appended to {@code ouka_alloy_ingot}; empty for the base tier. */
    public String suffix() {
        return suffix;
    }

    /** Capitalised word form of the tier; empty for the base tier. */
    public String word() {
        return word;
    }

    /** Registry path of this tier's ingot, e.g. {@code ouka_alloy_ingot_max}. */
    public String ingotId() {
        return suffix.isEmpty() ? "ouka_alloy_ingot" : "ouka_alloy_ingot_" + suffix;
    }

    /** Registry path of this tier's block, e.g. {@code ouka_alloy_block_max}. */
    public String blockId() {
        return suffix.isEmpty() ? "ouka_alloy_block" : "ouka_alloy_block_" + suffix;
    }

    /** Lower-case constant name of this tier, e.g. {@code max}. */
    public String nameKey() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Primary tint colour — the metal's main hue. */
    public int primaryRgb() {
        return primaryRgb;
    }

    /** Specular tint colour — the highlight hue. */
    public int specularRgb() {
        return specularRgb;
    }

    /** Shadow tint colour — recesses and creases. */
    public int shadowRgb() {
        return shadowRgb;
    }

    /**
     * Block hardness; rises with every tier, from 5 for Lite to 100 for Mythos.
     */
    public float hardness() {
        return hardness;
    }

    /**
     * Blast resistance; rises with every tier, from 6 for Lite to 3600 for Mythos.
     */
    public float blastResistance() {
        return blastResistance;
    }

    /**
     * Light level the block emits, from 0 to 15; the three lowest tiers give none.
     */
    public int luminance() {
        return luminance;
    }

    /** Whether this tier's block is fireproof: {@link #MAX} and every tier above it. */
    public boolean isFireproof() {
        // Uses ordinal order, so MAX, ULTRA, ULTRAFAST, ULTRACORE, ULTIMATE, WONDER_FULL, PREMIUM
        // and MYTHOS are fireproof.
        return this.compareTo(MAX) >= 0;
    }

    /**
     * The item rarity band for this tier, from 0 to 3:
     * <ul>
     *   <li>0: Lite</li>
     *   <li>1: Standard, Plus, Super</li>
     *   <li>2: Max, Ultra, UltraFast, Ultracore</li>
     *   <li>3: Ultimate, Wonder Full, Premium, Mythos</li>
     * </ul>
     */
    public int rarityBand() {
        // STANDARD sits at ordinal 1, which the ordinal ranges below would put in band 0, so it is
        // special-cased into band 1.
        if (this == STANDARD)
            return 1;
        // One-based position: LITE is 1, PLUS 3, MAX 5, ULTRACORE 8, ULTIMATE 9. For example SUPER
        // is 4, which gives band 1.
        int i = ordinal() + 1;
        if (i <= 2)
            return 0;
        if (i <= 4)
            return 1;
        if (i <= 8)
            return 2;
        return 3;
    }
}
