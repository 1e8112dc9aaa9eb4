/*
 * Holds shared translatable chat components for the garden furnishing hints, each built once at
 * class load from a full ouka.washitsu.hint. key, with the text taken from the language files when
 * shown.
 */
package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** {@code ouka.washitsu.hint.*} translation keys for the garden furnishings. */
public final class GardenHints {

    /**
     * Static constants only; never instantiated.
     */
    private GardenHints() {}

    public static final Component SHIORI_GATE = Component.translatable("ouka.washitsu.hint.shiori_gate");

    public static final Component TSUKUBAI = Component.translatable("ouka.washitsu.hint.tsukubai");

    public static final Component KAKEI = Component.translatable("ouka.washitsu.hint.kakei");

    public static final Component SUIKINKUTSU = Component.translatable("ouka.washitsu.hint.suikinkutsu");

    public static final Component RAILING = Component.translatable("ouka.washitsu.hint.railing");

    public static final Component IZUTSU_WELL = Component.translatable("ouka.washitsu.hint.izutsu_well");

    public static final Component KADOMATSU = Component.translatable("ouka.washitsu.hint.kadomatsu");

    public static final Component SHIKII_SILL = Component.translatable("ouka.washitsu.hint.shikii_sill");
}
