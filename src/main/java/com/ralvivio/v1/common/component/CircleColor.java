package com.ralvivio.v1.common.component;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * A Circle's hue. {@link #PRISMATIC_CHROMA} is the dynamic one: it cycles through
 * every other colour.
 */
public enum CircleColor implements StringRepresentable {
    SAKURA_PINK("sakura_pink", 0xFFB7C5),
    CELESTIAL_WHITE("celestial_white", 0xFFFFFF),
    CRIMSON_BLOOM("crimson_bloom", 0xFF1E44),
    SOLAR_AMBER("solar_amber", 0xFFB300),
    VOID_VIOLET("void_violet", 0x8A2BE2),
    ABYSSAL_AZURE("abyssal_azure", 0x0055FF),
    EMERALD_RADIANCE("emerald_radiance", 0x00E676),
    HYPER_CYAN("hyper_cyan", 0x00E5FF),
    ECLIPSE_OBSIDIAN("eclipse_obsidian", 0x1A1A24),
    ROSE_QUARTZ("rose_quartz", 0xFF66B2),
    AURORAL_LIME("auroral_lime", 0x76FF03),
    /** Negative RGB is the dynamic marker — no literal 24-bit value reaches 0xFF000000. */
    PRISMATIC_CHROMA("prismatic_chroma", -1);

    public static final Codec<CircleColor> CODEC = StringRepresentable.fromEnum(CircleColor::values);
    /**
     * Must equal the number of constants; byIndex and CircleProjectileComponent bound indices with
     * it.
     */
    public static final int COUNT = 12;
    /** How long {@link #PRISMATIC_CHROMA} sits on one colour before sliding to the next, in ticks. */
    public static final float PRISMATIC_TICKS_PER_COLOR = 6.0F;
    /** The glow used for {@link #ECLIPSE_OBSIDIAN}, whose own hue is near black. */
    public static final int ECLIPSE_GLOW = 0x7B3FE4;

    private final String name;
    private final int rgb;

    CircleColor(String name, int rgb) {
        this.name = name;
        this.rgb = rgb;
    }

    /** The hue itself. Dynamic colours return their negative marker here; use {@link #glowRgbAt} to draw them animated. */
    public int rgb() {
        return this.rgb;
    }

    /** The colour a Circle glows: {@link #ECLIPSE_GLOW} for {@link #ECLIPSE_OBSIDIAN}, {@link #SAKURA_PINK} for the dynamic colour, the base hue everywhere else. */
    public int glowRgb() {
        if (this == ECLIPSE_OBSIDIAN) {
            return ECLIPSE_GLOW;
        }
        return isDynamic() ? SAKURA_PINK.rgb : rgb;
    }

    /** {@link #glowRgb}, animated: {@link #PRISMATIC_CHROMA} glides continuously through every other colour as {@code ageTicks} advances. */
    public int glowRgbAt(float ageTicks) {
        if (!isDynamic()) {
            return glowRgb();
        }
        // PRISMATIC_CHROMA has to stay the last constant: its ordinal is the count of colours it
        // cycles through.
        int gradients = PRISMATIC_CHROMA.ordinal();
        // For example, at ageTicks 15 the phase is 2.5, halfway between CRIMSON_BLOOM and
        // SOLAR_AMBER. The blend wraps from AURORAL_LIME back to SAKURA_PINK.
        float phase = (ageTicks / PRISMATIC_TICKS_PER_COLOR) % gradients;
        // The remainder is negative for a negative age, so the phase is shifted back into
        // 0..gradients.
        if (phase < 0.0F) {
            phase += gradients;
        }
        int from = (int) phase % gradients;
        // Smoothstep the mix so each segment eases in and out instead of blending linearly.
        float t = phase - (int) phase;
        t = t * t * (3.0F - 2.0F * t);
        // glowRgb is used so the cycle passes through ECLIPSE_GLOW rather than near-black.
        return mix(VALUES[from].glowRgb(), VALUES[(from + 1) % gradients].glowRgb(), t);
    }

    private static int mix(int from, int to, float t) {
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        // The result has no alpha byte.
        return (r << 16) | (g << 8) | b;
    }

    public String translationKey() {
        return switch (this) {
            case SAKURA_PINK -> "ouka.circle.color.sakura_pink";
            case CELESTIAL_WHITE -> "ouka.circle.color.celestial_white";
            case CRIMSON_BLOOM -> "ouka.circle.color.crimson_bloom";
            case SOLAR_AMBER -> "ouka.circle.color.solar_amber";
            case VOID_VIOLET -> "ouka.circle.color.void_violet";
            case ABYSSAL_AZURE -> "ouka.circle.color.abyssal_azure";
            case EMERALD_RADIANCE -> "ouka.circle.color.emerald_radiance";
            case HYPER_CYAN -> "ouka.circle.color.hyper_cyan";
            case ECLIPSE_OBSIDIAN -> "ouka.circle.color.eclipse_obsidian";
            case ROSE_QUARTZ -> "ouka.circle.color.rose_quartz";
            case AURORAL_LIME -> "ouka.circle.color.auroral_lime";
            case PRISMATIC_CHROMA -> "ouka.circle.color.prismatic_chroma";
        };
    }

    public boolean isDynamic() {
        return this.rgb < 0;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }

    /**
     * values() is cloned on each call, so a cached array is used in the hot animation path.
     */
    private static final CircleColor[] VALUES = values();

    public static CircleColor byIndex(int index) {
        // Out-of-range indices fall back to SAKURA_PINK instead of throwing.
        return index >= 0 && index < COUNT ? VALUES[index] : SAKURA_PINK;
    }
}
