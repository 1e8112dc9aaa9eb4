package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** {@code ouka.washitsu.hint.*} translation keys for the G5 room pieces. */
public final class FurnishingHintsG5 {

    private FurnishingHintsG5() {}

    /**
     * TAIKO uses the key taiko_drum, which differs from FurnishingHints.TAIKO.
     */
    public static final Component CHOCHIN = Component.translatable("ouka.washitsu.hint.chochin");

    public static final Component GLASS_FURIN = Component.translatable("ouka.washitsu.hint.glass_furin");

    public static final Component TAIKO = Component.translatable("ouka.washitsu.hint.taiko_drum");

    public static final Component KOTO = Component.translatable("ouka.washitsu.hint.koto");

    public static final Component DARUMA = Component.translatable("ouka.washitsu.hint.daruma");

    public static final Component KOINOBORI = Component.translatable("ouka.washitsu.hint.koinobori");

    public static final Component BONSAI = Component.translatable("ouka.washitsu.hint.bonsai");

    public static final Component FUTON = Component.translatable("ouka.washitsu.hint.futon");
}
