package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** {@code ouka.washitsu.hint.*} translation keys for the G3 garden furnishings. */
public final class FurnishingHintsG3 {

    private FurnishingHintsG3() {}

    /**
     * Renaming any key here also needs the language entries with that key renamed.
     */
    public static final Component RAKED_GRAVEL = Component.translatable("ouka.washitsu.hint.raked_gravel");

    public static final Component GRAVEL_CURB = Component.translatable("ouka.washitsu.hint.gravel_curb");

    public static final Component TRIAD = Component.translatable("ouka.washitsu.hint.triad");

    public static final Component TALL_STONE = Component.translatable("ouka.washitsu.hint.tall_stone");

    public static final Component TOBI = Component.translatable("ouka.washitsu.hint.tobi");

    public static final Component SHIKI = Component.translatable("ouka.washitsu.hint.shiki");

    public static final Component MOUND = Component.translatable("ouka.washitsu.hint.mound");

    public static final Component BAMBOO_CLOSE = Component.translatable("ouka.washitsu.hint.bamboo_close");

    public static final Component BAMBOO_OPEN = Component.translatable("ouka.washitsu.hint.bamboo_open");
}
