package com.ralvivio.v1.washitsu.furnishing;

import net.minecraft.network.chat.Component;

/** The {@code ouka.washitsu.hint.*} translation keys for the G1 furnishings. */
public final class FurnishingHints {

    private FurnishingHints() {}

    /**
     * These are keys only; text for each one comes from the language files.
     */
    public static final Component YUKIMI = Component.translatable("ouka.washitsu.hint.yukimi");

    public static final Component TAIKO = Component.translatable("ouka.washitsu.hint.taiko");

    public static final Component AMADO = Component.translatable("ouka.washitsu.hint.amado");

    public static final Component LATTICE_DOOR = Component.translatable("ouka.washitsu.hint.lattice_door");

    public static final Component WINDOW = Component.translatable("ouka.washitsu.hint.window");

    public static final Component ROUND_WINDOW = Component.translatable("ouka.washitsu.hint.round_window");

    public static final Component TSUITATE = Component.translatable("ouka.washitsu.hint.tsuitate");
}
